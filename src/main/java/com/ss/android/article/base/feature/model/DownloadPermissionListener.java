/*
 * Continues AppAdTypes.trackDownloadClick after storage permission is granted by starting the ad's
 * download. On a non-negative id with a listener, it saves a stay record, registers the listener,
 * logs click_start, may log feeds_download, and marks the download started for ads with alert
 * text. A negative id logs download_failed; denial does nothing.
 */
package com.ss.android.article.base.feature.model;

import android.content.Context;

import com.ss.android.common.util.AppHelpers;

import com.ss.android.article.base.feature.adstat.AdStayRecord;
import com.ss.android.common.ad.AdEventLogger;
import com.ss.android.common.app.permission.PermissionCallback;
import com.ss.android.common.download.DownloadListener;
import com.ss.android.common.download.DownloadManager;
import com.ss.android.newmedia.util.AdUrlHandler;

import org.json.JSONObject;

final class DownloadPermissionListener extends PermissionCallback {
    private AppAdTypes owner;
    private Context context;
    /**
     * As built by trackDownloadClick, this holds the download extra (label and ext_json) passed to
     * startDownload, while extJson holds the wrapped log extra used in events.
     */
    private JSONObject logExtra;
    private DownloadListener downloadListener;
    private int adType;
    private String label;
    private JSONObject extJson;
    /**
     * As built by trackDownloadClick, this holds that call's actionType, not an ad id; the
     * creative id is read from owner.
     */
    private long adId;
    private String feedLabel;

    DownloadPermissionListener(final AppAdTypes owner, final Context context, final JSONObject logExtra, final DownloadListener downloadListener, final int adType, final String label, final JSONObject extJson, final long adId, final String feedLabel) {
        this.owner = owner;
        this.context = context;
        this.logExtra = logExtra;
        this.downloadListener = downloadListener;
        this.adType = adType;
        this.label = label;
        this.extJson = extJson;
        this.adId = adId;
        this.feedLabel = feedLabel;
    }

    @Override
    public final void onPermissionGranted() {
        long extValue = AdUrlHandler.startDownload(owner.downloadUrl, owner.appName, context, logExtra);
        if (extValue >= 0 && downloadListener != null) {
            AppHelpers.saveAdStayRecord(new AdStayRecord(owner.creativeId, System.currentTimeMillis()), false);
            DownloadManager.getInstance().registerDownloadListener(context, extValue, downloadListener, String.valueOf(owner.creativeId), adType, owner.logExtra);
            AdEventLogger.logEvent(context, label, "click_start", owner.creativeId, 0, extJson, owner.logType);
            // Given the constructor mapping, this is the caller's check of actionType 2 and
            // buttonFrom 1.
            if (adId == 2 && adType == 1) {
                AdEventLogger.logEvent(context, feedLabel, "feeds_download", owner.creativeId, 0L, extJson, 2);
            }
            if (!AppHelpers.isEmpty(owner.alertText)) {
                owner.isDownloadStarted = true;
            }
        } else if (extValue < 0) {
            AdEventLogger.logEvent(context, label, "download_failed", owner.creativeId, 0, extJson, owner.logType);
        }
    }

    @Override
    public final void onPermissionDenied() {

    }
}
