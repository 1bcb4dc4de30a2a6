/*
 * Handles the end of the download confirmation dialog that AdClickHandler.showDownloadDialog
 * shows. On confirm it builds the {"label", "ext_json": {"url", "ad_id"}} payload and enqueues the
 * download through AdManager, behind a storage permission request on API level 23 and above. It
 * then logs the download tag. Cancel and dismiss both log "download_cancel" under the event label
 * with the same log object.
 */
package com.ss.android.ad.click;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.ss.android.ad.AdManager;
import com.ss.android.common.app.permission.PermissionsManager;
import com.ss.android.common.app.permission.PermissionsResultAction;
import com.ss.android.common.event.EventLogger;

import org.json.JSONException;
import org.json.JSONObject;

final class DownloadClickCallback implements AdClickHandler.ClickCallback {
    final String appName;
    final String url;
    final Context context;
    private long adId;
    /**
     * label goes into the download payload, while eventLabel is the tag for logged events;
     * handleAdClick passes the same value for both.
     */
    private String label;
    private String eventLabel;
    private String downloadTag;
    private JSONObject logObject;
    DownloadClickCallback (String url, long adId, String label, Context context, String appName, String eventLabelString, String downloadTag, JSONObject logObject) {
        this.url = url;
        this.adId = adId;
        this.label = label;
        this.context = context;
        this.appName = appName;
        this.eventLabel = eventLabelString;
        this.downloadTag = downloadTag;
        this.logObject = logObject;
    }
    @Override
    public final void onConfirm() {
        final JSONObject wrapper = new JSONObject();
        final JSONObject extJson = new JSONObject();
        try {
            extJson.put("url", url);
            extJson.put("ad_id", adId);
            wrapper.put("label", label);
            wrapper.put("ext_json", extJson);
        } catch (JSONException e) {
            // ignore
        }

        // Only an Activity context can request the permission, and the download is enqueued solely
        // in onGranted. Below API level 23 it is enqueued at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (context instanceof Activity) {
                PermissionsManager.getInstance().requestPermissions((Activity) this.context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionsResultAction() {
                    @Override
                    public void onGranted() {
                        AdManager.getInstance().enqueueDownload(url, appName, context, true, true, true, false, wrapper);
                    }
                    @Override
                    public void onDenied() {
                        // ignore
                    }
                });
            }
        } else {
            AdManager.getInstance().enqueueDownload(url, appName, context, true, true, true, false, wrapper);
        }
        // Logged right away, regardless of the later permission result.
        EventLogger.onEvent(this.context, this.eventLabel, this.downloadTag, adId, 0, logObject);
    }
    @Override
    public final void onCancel2() {
        // Logs the same event as onDismiss, so the log does not tell the cancel button apart from
        // a dismissed dialog.
        EventLogger.onEvent(this.context, this.eventLabel, "download_cancel", adId, 0, logObject);
    }
    @Override
    public final void onDismiss() {
        EventLogger.onEvent(this.context, this.eventLabel, "download_cancel", adId, 0, logObject);
    }
}
