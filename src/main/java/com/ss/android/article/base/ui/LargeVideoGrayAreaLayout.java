/*
 * Shows an ad's caption and an action button with a progress bar beneath a large video, and
 * handles the button click according to the ad type: app download, phone call or web page. Callers
 * set ad, and optionally feedItem, before updateAdViews or a DownloadInfoTask runs, because both
 * read ad without a null check. DownloadInfoTask looks up any existing download for a URL off the
 * UI thread, then restyles the button and registers downloadListener for that download id.
 * AdDownloadListener then receives status changes, posts them to the UI thread, and updates
 * downloadInfo, the button text, the progress and the stored stay-time records.
 */
package com.ss.android.article.base.ui;

import android.app.DownloadManager;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.common.utility.UIUtils;
import com.ss.android.ad.click.AdClickHandler;
import com.ss.android.article.base.R;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.feature.adstat.AdStayRecord;
import com.ss.android.article.base.feature.feed.ad.DownloadAdInfo;
import com.ss.android.article.base.feature.model.CellRef;
import com.ss.android.common.ad.AdEventLogger;
import com.ss.android.common.download.DownloadListener;
import com.ss.android.common.download.DownloadStatus2;
import com.ss.android.common.event.EventLogger;
import com.ss.android.common.util.AppUtils;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.newmedia.util.AdUrlHandler;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class LargeVideoGrayAreaLayout extends RelativeLayout {
    /**
     * Weak handle to the constructor context, which getSafeContext prefers over mContext.
     */
    private WeakReference<Context> contextRef;
    public Context mContext;
    public CellRef feedItem;
    public DownloadInfoTask downloadTask;
    /**
     * A single final instance, so the listener unregistered in DownloadInfoTask is the same object
     * that was registered.
     */
    public final AdDownloadListener downloadListener = new AdDownloadListener();
    protected ProgressBar adProgressBar;
    protected TextView actionButton = null;
    /**
     * Download state last seen by DownloadInfoTask or AdDownloadListener; null while no download
     * is tracked. handleAdClick passes it on, and its id is used to unregister the listener.
     */
    public DownloadStatus2 downloadInfo;
    /**
     * Ad being shown; must be non-null before updateAdViews, getEventName or
     * DownloadInfoTask.onPostExecute run.
     */
    public DownloadAdInfo ad;
    private EllipsisTextView imageTextView;
    private RelativeLayout adProgressLayout;
    private boolean nightMode = false;
    /**
     * Sends taps on the action button to handleAdClick.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public final void onClick(final View v) {
            handleAdClick();
        }
    };

    public LargeVideoGrayAreaLayout(final Context context) {
        super(context);
        initViews(context);
    }

    public LargeVideoGrayAreaLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public LargeVideoGrayAreaLayout(final Context context, final AttributeSet attrs,
            final int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    /**
     * Shared by every constructor: inflates the layout into this view, then finds the children and
     * wires the button click. It must run before any other method touches these fields.
     */
    private void initViews(Context context) {
        mContext = context;
        contextRef = new WeakReference<Context>(mContext);

        LayoutInflater.from(context).inflate(R.layout.feed_large_video_below_gray, this);

        adProgressBar = (ProgressBar) findViewById(R.id.btn_ad_progress_bar);
        actionButton = (TextView) findViewById(R.id.btn_ad_tv);
        actionButton.setOnClickListener(clickListener);
        imageTextView = (EllipsisTextView) findViewById(R.id.large_image_text);
        adProgressLayout = (RelativeLayout) findViewById(R.id.ad_progress_layout);
        // Starting value for setNightMode's change check, so a later call with the same value does
        // nothing.
        nightMode = AppData.getInstance().isGuardPassed();
    }

    /**
     * Returns the weakly referenced context while it is still reachable, otherwise mContext.
     */
    private Context getSafeContext() {
        return contextRef != null && contextRef.get() != null ? contextRef.get() : mContext;
    }

    /**
     * Fills the caption and puts the button back in its idle look: progress hidden, ssxinzi6 text
     * and the begin background. DownloadInfoTask calls this first and then restyles the button for
     * the download state.
     */
    public final void updateAdViews() {
        if (feedItem != null) {
            // A null or whitespace-only subtitle, such as "  ", falls back to ad.source, as does a
            // missing feedItem.
            if (AppHelpers.isEmpty(feedItem.subTitle)
                    || AppHelpers.isEmpty(feedItem.subTitle.trim())) {
                UIUtils.setText(imageTextView, ad.source);
            } else {
                UIUtils.setText(imageTextView, feedItem.subTitle);
            }
        } else {
            UIUtils.setText(imageTextView, ad.source);
        }
        UIUtils.setText(actionButton, ad.buttonText);
        UIUtils.setViewVisibility(adProgressBar, View.GONE);
        actionButton.setTextColor(getResources().getColor(
                AppHelpers.themedRes(R.color.ssxinzi6)));
        UIUtils.setViewBackground(adProgressLayout,
                AppHelpers.themedRes(R.drawable.ad_action_btn_begin_bg));
    }

    /**
     * Switches the button between the downloading look and the idle look. The idle branch matches
     * updateAdViews.
     */
    protected final void updateDownloadState(final boolean isDownloading) {
        AppData.getInstance().isGuardPassed();
        if (isDownloading) {
            UIUtils.setViewVisibility(adProgressBar, View.VISIBLE);
            actionButton.setTextColor(getResources().getColor(
                    AppHelpers.themedRes(R.color.ssxinzi8)));
            // Uses a transparent background so the visible progress bar shows behind the button
            // text.
            UIUtils.setViewBackground(adProgressLayout,
                    AppHelpers.themedRes(R.color.transparent));
        } else {
            UIUtils.setViewVisibility(adProgressBar, View.GONE);
            actionButton.setTextColor(getResources().getColor(
                    AppHelpers.themedRes(R.color.ssxinzi6)));
            UIUtils.setViewBackground(adProgressLayout,
                    AppHelpers.themedRes(R.drawable.ad_action_btn_begin_bg));
        }
    }

    /**
     * Does nothing when ad is null; types other than "app", "action" and "web" are ignored.
     */
    final void handleAdClick() {
        if (ad != null) {
            if ("app".equals(ad.type)) {
                // With no network, only a toast is shown and clickTime stays unchanged.
                if (!NetworkUtils.isNetworkAvailable(mContext)) {
                    UIUtils.showToast(mContext, R.string.ss_error_no_connections);
                } else {
                    ad.clickTime = System.currentTimeMillis();
                    // The current downloadInfo and downloadListener are passed on only when
                    // readWeixinName returns true; otherwise both are passed as null.
                    if (AppData.getInstance().readWeixinName()) {
                        ad.handleAdClick(getSafeContext(), 2,
                                            downloadInfo, downloadListener, 7);
                    } else {
                        ad.handleAdClick(getSafeContext(), 2,
                                            null, null, 7);
                    }
                }
            } else if ("action".equals(ad.type)) {
                // Extra data for the event log; log_extra is added only when non-empty, and a JSON
                // error just leaves the object without it.
                JSONObject obj = new JSONObject();
                try {
                    if (!AppHelpers.isEmpty(ad.logExtra)) {
                        obj.put("log_extra", ad.logExtra);
                    }
                } catch (Exception e) {
                }
                // Only actionType 1 (call) is handled, and only when a phone number is present:
                // the click_call event is logged before dialling.
                switch (ad.actionType) {
                    case 1:
                        if (!AppHelpers.isEmpty(ad.phoneNumber)) {
                            AdEventLogger.logEvent(
                                    mContext,
                                    getEventName(),
                                    "click_call",
                                    ad.adId, ad.actionType, obj,
                                    2);
                            AppUtils.callPhone(getSafeContext(), ad.phoneNumber);
                        }
                        break;
                }
            } else if ("web".equals(ad.type)) {
                // Logs both a click and an ad_click event with the same extras; an exception here
                // is swallowed, so the URL is still opened afterwards.
                try {
                    JSONObject extraObj = new JSONObject();
                    if (!AppHelpers.isEmpty(ad.logExtra)) {
                        extraObj.put("log_extra", ad.logExtra);
                    }
                    AdEventLogger.logEvent(
                            mContext,
                            getEventName(),
                            "click",
                            ad.adId, 0, extraObj,
                            2);
                    AdEventLogger.logEvent(
                            mContext,
                            getEventName(),
                            "ad_click",
                            ad.adId, 0, extraObj,
                            2);
                } catch (Exception e) {
                }
                // The click action is tagged "embeded_ad", the same name getEventName returns for
                // web ads.
                final AdClickHandler.ClickAction mClickAction = new AdClickHandler.ClickAction(
                        mContext, "embeded_ad", null, ad.adId, ad.logExtra);
                AdClickHandler.openUrl(getSafeContext(), ad.webUrl, ad.openUrl,
                        ad.downloadUrl, ad.orientation, mClickAction);
            }

        }
    }

    /**
     * Maps ad.type to the event name used in logging, giving an empty string for any other type;
     * ad must not be null.
     */
    protected String getEventName() {
        String eventName;
        if ("app".equals(ad.type)) {
            eventName = "feed_download_ad";
        } else if ("action".equals(ad.type)) {
            eventName = "feed_call";
        } else if ("web".equals(ad.type)) {
            eventName = "embeded_ad";
        } else {
            eventName = "";
        }
        return eventName;
    }

    /**
     * Acts only when the value changes: it reapplies the themed background, the button text color
     * and a fresh themed progress drawable.
     */
    public final void setNightMode(final boolean nightMode) {
        if (this.nightMode != nightMode) {
            this.nightMode = nightMode;
            UIUtils.setViewBackground(this,
                    AppHelpers.themedRes(R.color.ssxinmian3));
            if (actionButton != null) {
                actionButton.setTextColor(AppHelpers.getColor(mContext,
                        R.color.ssxinzi8));
            }
            if (adProgressBar != null) {
                final Drawable progress = getResources().getDrawable(
                        AppHelpers.themedRes(R.drawable.video_ad_button_progress_bg));
                adProgressBar.setProgressDrawable(progress);
                final Rect bounds = adProgressBar.getProgressDrawable().getBounds();
                adProgressBar.getProgressDrawable().setBounds(bounds);
            }
        }
    }

    /**
     * Looks up the download state in the background and applies it on the UI thread. It holds the
     * enclosing layout and reads that layout's ad and context when it finishes.
     */
    public final class DownloadInfoTask extends AsyncTask {
        private LargeVideoGrayAreaLayout outerLayout;

        public DownloadInfoTask() {
            outerLayout = LargeVideoGrayAreaLayout.this;
        }
        @Override
		protected final Object doInBackground(final Object... params) {
            // Params are treated as URL strings, and only the first one is queried.
            final String[] urls = (String[]) params;
            DownloadStatus2 result = null;
            // With null params, an empty first URL or no context, the result stays null, which
            // sends onPostExecute to its not-downloading branch.
            if (urls != null && (urls.length <= 0 || !TextUtils.isEmpty(urls[0]))
                    && outerLayout.mContext != null) {
                final String url = urls[0];
                result = com.ss.android.common.download.DownloadManager.getInstance()
                        .queryDownloadInfo(outerLayout.mContext, url);
                if (result != null) {
                    new StringBuilder("result.id = ").append(result.id).append(" url = ")
                            .append(url).append(" fileName = ").append(result.filePath);
                }
            }
            return result;
        }

        @Override
        protected final void onPostExecute(final Object result) {
            final DownloadStatus2 info = (DownloadStatus2) result;
            super.onPostExecute(info);
            // A cancelled task leaves the views untouched.
            if (!isCancelled()) {
                outerLayout.updateAdViews();
                // This result is true when AdUrlHandler.isAppInstalled reports a match for the
                // ad's version and package. It excludes the tracked-download branch and selects
                // the update text in the else branch.
                final boolean hasUpdate = AdUrlHandler.isAppInstalled(outerLayout.mContext,
                        outerLayout.ad.version, outerLayout.ad.packageName);
                try {
                    // A download is tracked only when readWeixinName returns true, the info has an
                    // id of 0 or more, the download is not a success whose file is missing, and
                    // the isAppInstalled check was false.
                    if (AppData.getInstance().readWeixinName() && info != null && info.id > -1
                            && (!com.ss.android.common.download.DownloadManager.getInstance()
                                    .isDownloadSuccessAndFileNotExist(outerLayout.mContext, info))
                            && !hasUpdate) {
                        new StringBuilder("result.id = ").append(info.id)
                                .append(" fileName = ")
                                .append(info.filePath);
                        // Ties downloadListener to this download id with the ad id and log extra,
                        // so later status changes reach AdDownloadListener.
                        com.ss.android.common.download.DownloadManager
                                .getInstance()
                                .registerDownloadListener(outerLayout.mContext, info.id,
                                        outerLayout.downloadListener, String.valueOf(outerLayout.ad.adId),
                                        7, outerLayout.ad.logExtra);
                        outerLayout.downloadInfo = info;
                        // Starts from the idle look; only the running, pending, paused and
                        // successful cases switch to the progress look, so a failed download stays
                        // idle.
                        outerLayout.updateDownloadState(false);
                        String text = null;
                        // For a status not listed here, text stays null.
                        switch (info.status) {
                        case DownloadManager.STATUS_FAILED:
                            text = outerLayout.getResources().getString(R.string.feed_appad_restart);
                            break;
                        case DownloadManager.STATUS_RUNNING:
                        case DownloadManager.STATUS_PENDING:
                            outerLayout.updateDownloadState(true);
                            text = outerLayout.getResources().getString(R.string.feed_appad_pause);
                            break;
                        case DownloadManager.STATUS_PAUSED:
                            outerLayout.updateDownloadState(true);
                            text = outerLayout.getResources().getString(R.string.feed_appad_resume);
                            break;
                        case DownloadManager.STATUS_SUCCESSFUL:
                            outerLayout.updateDownloadState(true);
                            if (AppUtils.canOpenFile(outerLayout.mContext,
                                    info.filePath)) {
                                text = outerLayout.getResources().getString(R.string.feed_appad_open);
                            } else {
                                text = outerLayout.getResources().getString(R.string.feed_appad_action_complete);
                            }
                            break;
                        }
                        UIUtils.setText(outerLayout.actionButton, text);
                        // Progress is set only while the bar is visible and the total is known;
                        // 250 of 1000 bytes gives 25. Otherwise it is reset to 0.
                        if (info.totalBytes > 0 && UIUtils.isViewVisible(outerLayout.adProgressBar)) {
                            final int percent = (int) (100 * info.currentBytes / info.totalBytes);
                            outerLayout.adProgressBar.setProgress(percent);
                        } else {
                            outerLayout.adProgressBar.setProgress(0);
                        }
                    } else {
                        // Not tracking: the earlier listener is detached using the previous
                        // downloadInfo's id before that id is dropped.
                        if (outerLayout.downloadInfo != null) {
                            com.ss.android.common.download.DownloadManager
                                    .getInstance()
                                    .unregisterDownloadListener(outerLayout.mContext,
                                            outerLayout.downloadInfo.id, outerLayout.downloadListener);
                        }
                        outerLayout.downloadInfo = null;
                        // The button text is chosen in this order: open if the package is
                        // installed, otherwise update when hasUpdate is true, otherwise download.
                        UIUtils.setText(outerLayout.actionButton,
                                AppUtils.isPackageInstalled(outerLayout.mContext, outerLayout.ad.packageName)
                                        ? outerLayout.getResources().getString(R.string.feed_appad_open)
                                        : outerLayout.getResources().getString(hasUpdate ? R.string.feed_appad_update
                                                : R.string.feed_appad_download));
                        outerLayout.updateDownloadState(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Receives download progress for the id given through setDownloadId and applies it to the
     * enclosing layout.
     */
    public final class AdDownloadListener implements DownloadListener {
        /**
         * Id this listener answers to; callbacks for any other id are ignored.
         */
        long downloadId;

        AdDownloadListener() {
        }

        @Override
        public final void setDownloadId(long id) {
            this.downloadId = id;
        }

        @Override
        public final void onStatusChanged(final DownloadStatus2 info,
                final int status, final long totalBytes, final long downloadedBytes, long speed) {
            // Posted to the view so that all view and field updates run on the UI thread,
            // whichever thread delivers the callback.
            post(new Runnable() {
                @Override
                public final void run() {
                    if (info != null
                            && info.id == downloadId) {
                        new StringBuilder("mId = ").append(downloadId)
                                .append(" info.id = ").append(info.id)
                                .append(" fileName = ").append(info.filePath);
                        String text = "";
                        try {
                            getLayout().downloadInfo = info;
                            // Shows the progress look first; only a failed completion switches it
                            // back to idle.
                            getLayout().updateDownloadState(true);
                            // Status 1 shows pause. Status 2 shows resume and banks the stay time.
                            // Status 3 shows the final state from downloadInfo.status. Any other
                            // status leaves the text empty.
                            if (status == 1) {
                                new StringBuilder("mAppAd.mId = ").append(getLayout().ad.adId)
                                        .append(", status == DownloadNotifier.TYPE_ACTIVE");
                                text = getLayout().getResources().getString(R.string.feed_appad_pause);
                            } else if (status == 2) {
                                new StringBuilder("mAppAd.mId = ").append(getLayout().ad.adId)
                                        .append(", status == DownloadNotifier.TYPE_WAITING");
                                text = getLayout().getResources().getString(R.string.feed_appad_resume);
                                AdStayRecord record = AppHelpers.getAdStayRecord(getLayout().ad.adId);
                                if (record != null) {
                                    // Adds the time elapsed since startTime to spendTime, then
                                    // restarts the clock. For example, spendTime 5000 with
                                    // startTime 3000 ms ago becomes 8000.
                                    record.spendTime += System.currentTimeMillis()
                                            - record.startTime;
                                    record.startTime = System
                                            .currentTimeMillis();
                                    AppHelpers.saveAdStayRecord(record, false);
                                }
                            } else if (status == 3) {
                                new StringBuilder("mAppAd.mId = ").append(getLayout().ad.adId)
                                        .append(", status == DownloadNotifier.TYPE_COMPLETE");
                                if (getLayout().downloadInfo.status == DownloadManager.STATUS_FAILED) {
                                    final AdStayRecord record = AppHelpers
                                            .getAdStayRecord(getLayout().ad.adId);
                                    new StringBuilder("mAppAd.mId = ").append(getLayout().ad.adId)
                                            .append(", download fail");
                                    if (record != null) {
                                        // Total time is the current run plus the banked time. A
                                        // start 4000 ms ago with 6000 ms banked gives 10000.
                                        final long duration = System.currentTimeMillis()
                                                - record.startTime + record.spendTime;
                                        final String failedReason = com.ss.android.common.download.DownloadManager
                                                .getInstance().getFailedReson(
                                                        getLayout().mContext, getLayout().downloadInfo.id);
                                        final JSONObject object = new JSONObject();
                                        object.put("fail_status", failedReason);
                                        new StringBuilder("mAppAd.mId = ").append(getLayout().ad.adId)
                                                .append(", download failed, duration = ")
                                                .append(duration)
                                                .append(", failedReason = ")
                                                .append(failedReason);
                                        EventLogger.logEvent(getLayout().mContext, "feed_download_ad",
                                                "download_failed", getLayout().ad.adId,
                                                        duration, object);
                                        // Saved with true once the download has ended; the waiting
                                        // case above saves with false.
                                        AppHelpers.saveAdStayRecord(record, true);
                                    }
                                    text = getLayout().getResources().getString(R.string.feed_appad_restart);
                                    getLayout().updateDownloadState(false);
                                } else if (getLayout().downloadInfo.status == DownloadManager.STATUS_SUCCESSFUL) {
                                    // When the file can be opened, the ad's own button text wins
                                    // unless it is empty, in which case the open text is used.
                                    if (AppUtils.canOpenFile(
                                            getLayout().mContext, getLayout().downloadInfo.filePath)) {
                                        text = AppHelpers.isEmpty(getLayout().ad.buttonText) ?
                                                getLayout().getResources().getString(R.string.feed_appad_open) :
                                                    getLayout().ad.buttonText;
                                    } else {
                                        text = getLayout().getResources().getString(R.string.feed_appad_action_complete);
                                    }
                                    final AdStayRecord record = AppHelpers
                                            .getAdStayRecord(getLayout().ad.adId);
                                    if (record != null) {
                                        final long duration = System.currentTimeMillis()
                                                - record.startTime + record.spendTime;
                                        new StringBuilder("mAppAd.mId = ").append(getLayout().ad.adId)
                                                .append(", download success, duration = ")
                                                .append(duration);
                                        AppHelpers.saveAdStayRecord(record, true);
                                    }
                                } else if (getLayout().downloadInfo.status == 32) {
                                    // Status 32 shows the open text and logs install_finish.
                                    text = getLayout().getResources().getString(R.string.feed_appad_open);
                                    EventLogger.logEvent(getLayout().mContext, "feed_download_ad",
                                            "install_finish", getLayout().ad.adId, 0);
                                }
                            }
                            // Progress comes from the callback's byte counts, not from
                            // downloadInfo. For example, 333 of 1000 bytes gives 33, truncated.
                            UIUtils.setText(getLayout().actionButton, text);
                            if (totalBytes > 0) {
                                final int percent = (int) (100 * downloadedBytes / totalBytes);
                                getLayout().adProgressBar.setProgress(percent);
                            } else {
                                getLayout().adProgressBar.setProgress(0);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }


        /**
         * Gives the enclosing layout, whose fields every status update reads and writes.
         */
        final LargeVideoGrayAreaLayout getLayout() {
            return LargeVideoGrayAreaLayout.this;
        }
    }
}
