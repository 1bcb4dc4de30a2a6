/*
 * Handles the download confirmation dialog shown by AppAdTypes.handleAdClick. Cancel and dismiss
 * each log download_cancel; confirm logs download_confirm, runs the owner's trackDownloadClick,
 * then logs alert_download. Every event reads the owner's logType at the moment it is logged.
 */
package com.ss.android.article.base.feature.model;

import android.content.Context;

import com.ss.android.ad.click.AdClickHandler;
import com.ss.android.common.ad.AdEventLogger;
import com.ss.android.common.download.DownloadListener;
import com.ss.android.common.download.DownloadStatus2;

import org.json.JSONObject;

final class DownloadConfirmListener implements AdClickHandler.ClickCallback {
    private Context context;
    private String label;
    private long adId;
    /**
     * Holds handleAdClick's clickType, used as the event action type and as trackDownloadClick's
     * actionType.
     */
    private long actionValue;
    private JSONObject logExtra;
    private DownloadStatus2 clickConfig;
    private DownloadListener downloadListener;
    /**
     * Holds the buttonFrom value, passed on as trackDownloadClick's buttonFrom.
     */
    private int adType;
    private AppAdTypes owner;

    DownloadConfirmListener(final AppAdTypes owner, final Context context, final String label, final long adId, final long actionValue, final JSONObject logExtra, final DownloadStatus2 clickConfig, final DownloadListener downloadListener, final int adType) {
        this.owner = owner;
        this.context = context;
        this.label = label;
        this.adId = adId;
        this.actionValue = actionValue;
        this.logExtra = logExtra;
        this.clickConfig = clickConfig;
        this.downloadListener = downloadListener;
        this.adType = adType;
    }

    @Override
    public final void onCancel2() {
        AdEventLogger.logEvent(context, label, "download_cancel", adId, actionValue, logExtra, owner.logType);
    }

    @Override
    public final void onConfirm() {
        AdEventLogger.logEvent(context, label, "download_confirm", adId, actionValue, logExtra, owner.logType);
        // trackDownloadClick calls updateLogType, so alert_download uses the log type for adType
        // even if it changed after the dialog opened.
        owner.trackDownloadClick(context, clickConfig, downloadListener, adId, actionValue, logExtra, adType);
        AdEventLogger.logEvent(context, label, "alert_download", adId, actionValue, logExtra, owner.logType);
    }

    @Override
    public final void onDismiss() {
        AdEventLogger.logEvent(context, label, "download_cancel", adId,
                actionValue, logExtra, owner.logType);
    }
}
