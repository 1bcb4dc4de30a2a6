/*
 * Records one address's speed-test answer; once isSuccess and ipCostTime are set, setIpRank turns
 * them into ipRank.
 */
package com.ss.android.article.base.feature.video.cdn.data;

/** One address of a video CDN host, with how fast it answered the speed test. */
public class SSCdnIpItem {
    /** The rank of an address that did not answer: the speed test's time-out. */
    static final int FAILED_RANK = 3000;

    public String ipHostName;
    public String ipAddress;
    public String ipCdnUrl;
    public long ipCostTime;
    public boolean isSuccess = false;
    public int ipRank = FAILED_RANK;

    /** Ranks the address by its answer time; one that did not answer ranks last. */
    public void setIpRank() {
        // Capping the cost before the int cast keeps it from overflowing: cost 450 ranks 450, cost
        // 5000 ranks 3000, and a failure ranks 3000.
        ipRank = isSuccess ? (int) Math.min(ipCostTime, FAILED_RANK) : FAILED_RANK;
    }
}
