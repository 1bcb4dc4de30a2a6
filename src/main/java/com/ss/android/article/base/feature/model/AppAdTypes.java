/*
 * Models a feed or detail app ad and runs its click flow. handleAdClick first tries the ad's open
 * URL. Failing that, by click type and download status, it opens webUrl in BrowserActivity, shows
 * a confirm dialog whose DownloadConfirmListener calls back into trackDownloadClick, or calls
 * trackDownloadClick directly. trackDownloadClick logs events and either passes an existing
 * download to DownloadManager or starts a new one through AdUrlHandler, asking for storage
 * permission on Android M and later. Both entry points first run updateLogType, so the logType set
 * from buttonFrom tags every event of that click.
 */
package com.ss.android.article.base.feature.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.article.common.util.ErrorCodeResolver;
import com.ss.android.ad.click.AdClickHandler;
import com.ss.android.ad.click.AdModel;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.feature.adstat.AdStayRecord;
import com.ss.android.common.ad.AdEventLogger;
import com.ss.android.common.app.permission.PermissionCallback;
import com.ss.android.common.app.permission.PermissionsManager;
import com.ss.android.common.download.DownloadListener;
import com.ss.android.common.download.DownloadManager;
import com.ss.android.common.download.DownloadStatus2;
import com.ss.android.common.util.AppUtils;
import com.ss.android.image.model.ImageInfo;
import com.ss.android.newmedia.activity.browser.BrowserActivity;
import com.ss.android.newmedia.util.AdUrlHandler;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppAdTypes extends AdModel {
    public ImageInfo imageInfo;
    public List<ImageInfo> imageList;
    /**
     * Set once by the constructor; style 2 makes the main image parse with ImageInfo.fromJson's
     * second argument true.
     */
    public int adStyle = 0;
    public String label;
    public String source;
    public String title;
    public String description;
    /**
     * Set when a download begins for an ad with non-empty alertText, or when a click arrives with
     * a status and non-empty alertText. Once true, click type 1 no longer opens the browser or the
     * dialog.
     */
    public boolean isDownloadStarted = false;
    /** When the ad's download button was last clicked. */
    public long clickTime;

    /**
     * Turned on after the first click event with action type 2 and never turned off here, so that
     * event is logged once per instance.
     */
    private boolean isClickTracked = false;

    /**
     * Rewritten by updateLogType at the start of each click. It is read as the log type of every
     * event logged for that click, including by the two listener classes.
     */
    public int logType = 0;

    public AppAdTypes(int style) {
        adStyle = style;
    }

    @Override
    public void parseFromJson(JSONObject json) {
        super.parseFromJson(json);
        if (json != null) {
            this.source = json.optString("source");
            this.label = json.optString("label");
            this.description = json.optString("description");
            this.title = json.optString("title");
            this.imageInfo = ImageInfo.fromJson(json.optJSONObject("image"), adStyle == 2);
            JSONArray jsonArray = json.optJSONArray("image_list");
            List<ImageInfo> list = ImageInfo.optImageList(jsonArray, false);
            // Reset before assigning, so a reparse with an empty or missing image_list leaves null
            // rather than the old list; callers see either null or a non-empty list.
            imageList = null;
            if ((list != null) && (!list.isEmpty())) {
                imageList = list;
            }
            this.webUrl = json.optString("web_url");
            this.webTitle = json.optString("web_title");
        }
    }

    /**
     * True only for exactly three non-null entries; a list of four, or three with one null, gives
     * false.
     */
    public final boolean hasThreeImages() {
        boolean hasThreeImg = false;
        if (imageList != null && imageList.size() == 3) {
            hasThreeImg = true;
            int size = 3;
            for (int i = 0; i < size; i++) {
                ImageInfo image = imageList.get(i);
                if (image == null) {
                    hasThreeImg = false;
                    break;
                }
            }
        }
        return hasThreeImg;
    }

    /**
     * buttonFrom picks two labels: feedLabel tags download events, and feedClick tags the click
     * event and the new download's label. Values outside 1 to 7 leave both null. actionType is 2
     * when handleAdClick received click type 2, and 1 on its other calls.
     */
    final void trackDownloadClick(Context context, DownloadStatus2 downloadStatus, DownloadListener listener, long id, long actionType, JSONObject logExtra, int buttonFrom) {
        String feedLabel = null;
        String feedClick = null;
        switch (buttonFrom) {
            case 1:
                feedLabel = "feed_download_ad";
                feedClick = "embeded_ad";
                break;
            case 2:
                feedLabel = "detail_download_ad";
                feedClick = "detail_ad";
                break;
            case 3:
                feedLabel = "comment_download_ad";
                feedClick = "comment_ad";
                break;
            case 4:
                feedLabel = "wap";
                feedClick = "wap";
                break;
            case 5:
                feedLabel = "detail_download_ad";
                feedClick = "detail_ad";
                break;
            case 6:
                feedLabel = "detail_download_ad";
                feedClick = "detail_download_ad";
                break;
            case 7:
                feedLabel = "feed_download_ad";
                feedClick = "feed_download_ad";
                break;
        }
        // Must run before any logging below so every event carries the log type for this
        // buttonFrom.
        updateLogType(buttonFrom);
        // status 16: download failed
        if (actionType == 2 && downloadStatus != null
                && downloadStatus.status == 16) {
            // A retry after a failed download logs its own start: buttonFrom 7 logs click then
            // click_start, 6 logs only click_start, and others log nothing here.
            if (buttonFrom == 7) {
                logAdEvent(context, feedLabel, "click", creativeId, 2, logExtra, buttonFrom);
                logAdEvent(context, feedLabel, "click_start", creativeId, 2, logExtra, buttonFrom);
            } else if (buttonFrom == 6) {
                logAdEvent(context, feedLabel, "click_start", creativeId, 2, logExtra, buttonFrom);
            }
        }
        if (actionType == 2 && !isClickTracked) {
            logAdEvent(context, feedClick, "click", creativeId, 2, logExtra, buttonFrom);
            isClickTracked = true;
        }
        // The branch depends on AppData.getInstance3().readWeixinName(). When true, existing
        // downloads go through DownloadManager with full event logging; otherwise only a new
        // download with a stay record is started.
        boolean useSelfDownloader = AppData.getInstance3().readWeixinName();
        if (useSelfDownloader) {

            // An existing status for an app not yet installed is handed to DownloadManager; with
            // no status, or the app already at this version, a new download is started instead.
            if (downloadStatus != null && !AdUrlHandler.isAppInstalled(context, version, packageName)) {
                // Receives the status as it was before the zero-byte rewrite below.
                DownloadManager.getInstance().handleStatusClick(context, downloadStatus.status, downloadStatus.id, null);

                if (downloadStatus.id >= 0) {
                    // A known download with totalBytes 0 is treated as failed; the rewrite stays
                    // on the caller's status object and makes logButtonEvent log nothing.
                    if (downloadStatus.totalBytes == 0) {
                        downloadStatus.status = 16;
                    }
                    switch (downloadStatus.status) {
                        // Paused: restarting the stay record's clock keeps the paused interval out
                        // of the time a later running click adds.
                        case 4:
                            new StringBuilder("AppAd, handleButtonClick, mId = ").append(creativeId).append(", DownloadManager.STATUS_PAUSED");
                            AdStayRecord info1 = AppHelpers.getAdStayRecord(creativeId);
                            if (info1 != null) {
                                info1.startTime = System.currentTimeMillis();
                                AppHelpers.saveAdStayRecord(info1, false);
                            }
                            break;

                        // Pending or running: adds the time since startTime to spendTime and
                        // restarts the clock. For example, startTime 1000, now 4000 and spendTime
                        // 500 give spendTime 3500 and startTime 4000.
                        case 1:
                        case 2:
                            new StringBuilder("AppAd, handleButtonClick, mId = ").append(creativeId).append(", DownloadManager.STATUS_PENDING or DownloadManager.STATUS_RUNNING");
                            AdStayRecord info = AppHelpers.getAdStayRecord(creativeId);
                            if (info != null) {
                                info.spendTime += System.currentTimeMillis() - info.startTime;
                                info.startTime = System.currentTimeMillis();
                                new StringBuilder("AppAd, handleButtonClick, mId = ").append(creativeId).append(", DownloadManager.STATUS_PENDING or DownloadManager.STATUS_RUNNING, info.spendTime").append(info.spendTime);
                                AppHelpers.saveAdStayRecord(info, false);
                            }
                            break;

                        // Failed, including the zero-byte case: starts a fresh stay record at the
                        // current time and logs download_failed under feedLabel.
                        case 16:
                            new StringBuilder("AppAd, handleButtonClick, mId = ").append(creativeId).append(", DownloadManager.STATUS_FAILED");
                            AppHelpers.saveAdStayRecord(new AdStayRecord(creativeId, System.currentTimeMillis()), false);
                            AdEventLogger.logEvent(context, feedLabel, "download_failed", creativeId, 0L, logExtra, logType);
                            break;

                    }
                }
                //每点击一次就记录一次
                if (actionType == 2) {
                    try {
                        // Errors from event logging are swallowed so they cannot stop the listener
                        // registration below.
                        logButtonEvent(downloadStatus, context, feedLabel, id, actionType, logExtra, buttonFrom);
                    } catch (Exception e) {

                    }
                }
                // Registration needs a real download id and a listener; the creative id goes as a
                // string.
                if (downloadStatus.id >= 0 && listener != null) {
                    DownloadManager.getInstance().registerDownloadListener(context, downloadStatus.id, listener, String.valueOf(creativeId), buttonFrom, this.logExtra);
                }
            } else {
                // Null unless context is an Activity; on M and later, no permission request, and
                // so no download, happens without one.
                final Activity activity = (context instanceof Activity) ? (Activity) context : null;
                // downloadExtra becomes {label: feedClick, ext_json: {url, ad_id}}; a
                // JSONException leaves it partly filled.
                JSONObject downloadExtra = new JSONObject();
                JSONObject extJson = new JSONObject();
                try {
                    extJson.put("url", downloadUrl);
                    extJson.put("ad_id", creativeId);
                    downloadExtra.put("label", feedClick);
                    downloadExtra.put("ext_json", extJson);
                } catch (JSONException e) {
                }

                // Before Android M storage permission is not requested at runtime, so the download
                // starts at once.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    long extValue = AdUrlHandler.startDownload(downloadUrl, appName, context, downloadExtra);
                    // A negative id means the start failed; a valid id with no listener records
                    // and logs nothing.
                    if (extValue >= 0 && listener != null) {
                        AppHelpers.saveAdStayRecord(new AdStayRecord(creativeId, System.currentTimeMillis()), false);
                        DownloadManager.getInstance().registerDownloadListener(context, extValue, listener, String.valueOf(creativeId), buttonFrom, this.logExtra);
                        AdEventLogger.logEvent(context, feedLabel, "click_start", creativeId, 0, logExtra, logType);
                        if (actionType == 2 && buttonFrom == 1) {
                            AdEventLogger.logEvent(context, feedClick, "feeds_download", creativeId, 0L, logExtra, 2);
                        }
                        // Marks the download as begun only for ads that carry alert text, the same
                        // rule handleAdClick applies.
                        if (!AppHelpers.isEmpty(alertText)) {
                            isDownloadStarted = true;
                        }
                    } else if (extValue < 0) {
                        AdEventLogger.logEvent(context, feedLabel, "download_failed", creativeId, 0, logExtra, logType);
                    }
                } else {
                    if (activity != null) {
                        // The follow-up runs in DownloadPermissionListener. Its argument order
                        // maps downloadExtra to its logExtra, logExtra to extJson, actionType to
                        // adId and feedClick to feedLabel.
                        PermissionsManager.getInstance().requestPermissions(activity, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                                new DownloadPermissionListener(this, context, downloadExtra, listener, buttonFrom, feedLabel, logExtra, actionType, feedClick)
                        );
                    }
                }
            }
        } else {
            // Here no events are logged and no listener is registered; only a stay record is saved
            // when the download id is non-negative.
            final Context ctx = context;
            final Activity activity = (context instanceof Activity) ? (Activity) context : null;
            JSONObject downloadExtra = new JSONObject();
            JSONObject extJson = new JSONObject();
            try {
                extJson.put("url", downloadUrl);
                extJson.put("ad_id", creativeId);
                downloadExtra.put("label", feedClick);
                downloadExtra.put("ext_json", extJson);
            } catch (JSONException e) {
            }

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                final long extValue = AdUrlHandler.startDownload(downloadUrl, appName, context, downloadExtra);
                if (extValue >= 0) {
                    AppHelpers.saveAdStayRecord(new AdStayRecord(creativeId, System.currentTimeMillis()), false);
                }
            } else {
                if (activity != null) {
                    PermissionsManager.getInstance().requestPermissions(activity, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                            new PermissionCallback() {
                                @Override
                                public void onPermissionGranted() {
                                    long extValue = AdUrlHandler.startDownload(downloadUrl, appName, ctx, downloadExtra);
                                    if (extValue >= 0) {
                                        AppHelpers.saveAdStayRecord(new AdStayRecord(creativeId, System.currentTimeMillis()), false);
                                    }
                                }

                                @Override
                                public void onPermissionDenied() {

                                }
                            }
                    );
                }

            }
        }
    }

    /**
     * The ad is dismissed from the feed; the dismiss is accepted for a valid ad.
     */
    public boolean onDismiss(Context context) {
        // Acceptance is whatever isValid returns for the runtime class, so ActionAdCell's type-3
        // rule applies to it.
        return isValid();
    }

    @Override
    public boolean isValid() {
        // Type 1 is required before the parent's check; ActionAdCell replaces this rule with its
        // own.
        if (type != 1) {
            return false;
        }
        return super.isValid();
    }

    public final void openInBrowser(Context context, int buttonFrom) {
        // Does nothing unless ErrorCodeResolver.isValidUrl accepts webUrl.
        if (ErrorCodeResolver.isValidUrl(webUrl)) {
            Intent intent = new Intent(context, BrowserActivity.class);
            intent.setData(Uri.parse(webUrl));

            if (!AppHelpers.isEmpty(webTitle)) {
                intent.putExtra("title", webTitle);
            }

            boolean useSelfDownloader = AppData.getInstance3().readWeixinName();
            // When readWeixinName is true, the intent also carries this ad's download details:
            // button source, URL, app and package names, creative id as a string and as a long,
            // and the raw log extra.
            if (useSelfDownloader) {
                intent.putExtra("bundle_is_from_app_ad", true);
                intent.putExtra("bundle_app_ad_from", buttonFrom);
                intent.putExtra("bundle_download_url", downloadUrl);
                intent.putExtra("bundle_download_app_name", appName);
                intent.putExtra("bundle_app_package_name", packageName);
                intent.putExtra("bundle_download_app_extra", String.valueOf(creativeId));
                intent.putExtra("bundle_download_app_log_extra", logExtra);
                intent.putExtra("ad_id", creativeId);
            }
            intent.putExtra("use_swipe", true);
            context.startActivity(intent);
        }
    }

    public static boolean isSupportedType(int type) {
        // Accepts ad types 1 through 4; any other value, including 0, is rejected.
        return type == 2 || type == 1 || type == 4 || type == 3;
    }

    /**
     * A null context does nothing. clickType values other than 1 and 2 still try the open URL but
     * then take no further action.
     */
    public final void handleAdClick(Context context, int clickType,
                                    DownloadStatus2 downloadStatus,
                                    DownloadListener downloadListener, int buttonFrom) {
        if (context != null) {
            String feedLabel = null;
            String feedClick = null;
            String openTag = "open";

            // Unlike in trackDownloadClick, buttonFrom 1 to 4 use one label for both feedLabel and
            // feedClick; 5 to 7 also switch the open event's tag to click_open.
            switch (buttonFrom) {
                case 1:
                    feedLabel = feedClick = "embeded_ad";
                    break;
                case 2:
                    feedLabel = feedClick = "detail_ad";
                    break;
                case 3:
                    feedLabel = feedClick = "comment_ad";
                    break;
                case 4:
                    feedLabel = feedClick = "wap";
                    break;
                case 5:
                    feedClick = "detail_ad";
                    feedLabel = "detail_download_ad";
                    openTag = "click_open";
                    break;
                case 6:
                    feedClick = feedLabel = "detail_download_ad";
                    openTag = "click_open";
                    break;
                case 7:
                    feedClick = feedLabel = "feed_download_ad";
                    openTag = "click_open";
                    break;
            }
            updateLogType(buttonFrom);
            JSONObject logExtra = null;
            // Wraps the ad's raw logExtra under the key log_extra. It stays null if
            // AppHelpers.isEmpty(this.logExtra) is true or the put throws.
            try {
                if (!AppHelpers.isEmpty(this.logExtra)) {
                    logExtra = new JSONObject();
                    logExtra.put("log_extra", this.logExtra);
                }
            } catch (Exception e) {
                logExtra = null;
            }
            // An open URL that opens is logged as an open event and ends the click, with no click
            // tracking URLs sent.
            if (!AppHelpers.isEmpty(this.openUrl) && AdUrlHandler.tryOpenUrl(context, openUrl, packageName)) {
                //如果有deeplink，且app中能处理，则优先处理
                AdEventLogger.logEvent(context, feedLabel, openTag, creativeId, 0, logExtra, logType);
            } else if (!AdUrlHandler.isAppInstalled(context, version, packageName) && AdUrlHandler.tryOpenUrl(context, openUrl, packageName)) {
                AdEventLogger.logEvent(context, feedLabel, openTag, creativeId, 0, logExtra, logType);
            } else {
                // status 8: download finished
                boolean isDownloadable = (downloadStatus != null
                        && downloadStatus.status == 8);

                try {
                    // Set whenever a status exists and AppHelpers.isEmpty(alertText) is false,
                    // before the switch below reads it.
                    if (downloadStatus != null && !AppHelpers.isEmpty(this.alertText)) {
                        this.isDownloadStarted = true;
                    }

                } catch (Exception e) {

                }

                boolean showConfirmDialog = false;

                switch (clickType) {
                    case 1:
                        // With a download under way, click type 1 only logs the pause or continue
                        // intent; a finished download goes to trackDownloadClick. No browser,
                        // dialog or tracking URLs follow.
                        if (isDownloadStarted) {
                            if (downloadStatus != null && (downloadStatus.status == 2 || downloadStatus.status == 1)) {
                                AdEventLogger.logEvent(context, feedLabel, "click_pause_ad", creativeId, 1, logExtra, logType);
                            } else if (downloadStatus != null && downloadStatus.status == 4) {
                                AdEventLogger.logEvent(context, feedLabel, "click_continue_ad", creativeId, 1, logExtra, logType);
                            }
                            if (isDownloadable) {
                                trackDownloadClick(context, downloadStatus, downloadListener, creativeId, 1, logExtra, buttonFrom);
                            }
                            return;
                        }

                        // Tracking URLs and the click event are sent before deciding between
                        // browser, download and dialog.
                        AdUrlHandler.sendTrackUrls(clickTrackUrls, context);
                        AdEventLogger.logEvent(context, feedClick, "click", creativeId, 1, logExtra, logType);
                        // No alert text and no finished download: the ad opens in the browser, and
                        // feed clicks (buttonFrom 1) also log feeds_detail with log type 2.
                        if (AppHelpers.isEmpty(alertText) && !isDownloadable) {
                            openInBrowser(context, buttonFrom);

                            if (buttonFrom == 1) {
                                AdEventLogger.logEvent(context, feedLabel, "feeds_detail", creativeId, 0, logExtra, 2);
                            }
                            break;
                        }

                        if (isDownloadable) {
                            trackDownloadClick(context, downloadStatus, downloadListener, creativeId, 1, logExtra, buttonFrom);
                            break;
                        }
                        // Reached when AppHelpers.isEmpty(alertText) is false and no finished
                        // download exists; the dialog decides whether to download.
                        showConfirmDialog = true;
                        break;

                    case 2:
                        // Download-button path: forwarded with actionType 2, so
                        // trackDownloadClick's once-only click event and failed-download logs
                        // apply.
                        trackDownloadClick(context, downloadStatus, downloadListener, creativeId, 2, logExtra, buttonFrom);
                        break;
                }

                if (showConfirmDialog) {
                    // The dialog's callbacks log cancel or confirm under feedLabel and, on
                    // confirm, re-enter trackDownloadClick with clickType as the action type.
                    long adId = creativeId;
                    AdClickHandler.showDownloadDialog(context, alertText, appName, "",
                            new DownloadConfirmListener(this, context, feedLabel, adId, clickType, logExtra, downloadStatus, downloadListener, buttonFrom));
                }
            }
        }
    }

    /**
     * The event's log type comes from the logType field set by updateLogType for the current
     * click.
     */
    public void logAdEvent(Context context, String label, String tag, long id, long actionType, JSONObject logExtra, int buttonFrom) {
        AdEventLogger.logEvent(context, label, tag, id, actionType, logExtra, logType);
    }

    /**
     * downloadStatus2 must be non-null. Pending or running logs click_pause and paused logs
     * click_continue. Finished logs click_open or click_install by whether packageName is
     * installed, except for buttonFrom 2. Any other status logs nothing.
     */
    public void logButtonEvent(DownloadStatus2 downloadStatus2, Context context, String feedLabel, long id, long actionType, JSONObject logExtra, int buttonFrom) {
        switch (downloadStatus2.status) {
            case 1:
            case 2:
                AdEventLogger.logEvent(context, feedLabel, "click_pause", id, actionType, logExtra, logType);
                break;
            case 4:
                AdEventLogger.logEvent(context, feedLabel, "click_continue", id, actionType, logExtra, logType);
                break;
            case 8:
                if (buttonFrom != 2) {
                    if (AppUtils.isInstalled(context, packageName)) {
                        AdEventLogger.logEvent(context, feedLabel, "click_open", id, actionType, logExtra, logType);
                    } else {
                        AdEventLogger.logEvent(context, feedLabel, "click_install", id, actionType, logExtra, logType);
                    }
                }
                break;

        }
    }

    /**
     * Maps buttonFrom to a log type: 1 and 7 give 2; 2, 5 and 6 give 1; 4 gives 5; 3 or any other
     * value gives 0. For example, buttonFrom 6 yields 1.
     */
    private void updateLogType(int buttonFrom) {
        logType = 0;

        switch (buttonFrom) {
            case 1:
                logType = 2;
                break;
            case 2:
            case 6:
            case 5:
                logType = 1;
                break;
            case 3:
                logType = 0;
                break;
            case 4:
                logType = 5;
                break;
            case 7:
                logType = 2;
                break;
        }
    }
}
