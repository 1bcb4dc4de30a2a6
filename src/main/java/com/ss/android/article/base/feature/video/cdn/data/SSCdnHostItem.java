/*
 * Holds one host's test results. parseCdnUrl sets the URL and domain, the address list holds
 * ranked SSCdnIpItem entries, and setHostRank then takes the lowest of their ranks.
 */
package com.ss.android.article.base.feature.video.cdn.data;

import android.net.Uri;

import java.util.ArrayList;

/** A video CDN host: a video URL on it, its addresses and its rank (lower is faster). */
public class SSCdnHostItem {
    public String cdnUrl;
    public String cdnDomain;
    public long cdnGetIPCostTime;
    public ArrayList<SSCdnIpItem> cdnIPArrayList;
    /**
     * Starts at the failed rank, so a host that was never ranked stays there.
     */
    public int cdnRank = SSCdnIpItem.FAILED_RANK;

    /** Takes the test URL and its host. */
    public void parseCdnUrl(String url) {
        cdnUrl = url;
        cdnDomain = url == null ? null : Uri.parse(url).getHost();
    }

    /** The host ranks as its fastest address. */
    public void setHostRank() {
        int rank = SSCdnIpItem.FAILED_RANK;
        if (cdnIPArrayList != null) {
            for (SSCdnIpItem ipItem : cdnIPArrayList) {
                // A null or empty list keeps FAILED_RANK; for example, ranks 120 and 3000 give
                // 120.
                rank = Math.min(rank, ipItem.ipRank);
            }
        }
        cdnRank = rank;
    }
}
