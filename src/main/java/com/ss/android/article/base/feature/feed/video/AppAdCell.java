/*
 * Binds an app-download ad into a reused feed card and keeps its action button in step with the
 * ad's download. A bind reads adModel from the feed item, builds the style's views, fills the
 * texts and shows the idle button text. It then starts a background lookup. When the lookup finds
 * a live download, the card registers its listener, and each status callback is posted back to the
 * UI thread to redraw the button. adModel, downloadInfo and downloadTask are shared by these
 * steps. Both a rebind and refresh() first drop any earlier listener and lookup, so a recycled
 * card never follows another ad's download.
 */
package com.ss.android.article.base.feature.feed.video;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.common.utility.DimensUtils;
import com.bytedance.common.utility.concurrent.TaskExecutor;
import com.ss.android.action.ActionController;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.feature.app.config.FeedDimens;
import com.ss.android.article.base.feature.feed.activity.InfoLayout;
import com.ss.android.article.base.feature.list.FeedActionHandler;
import com.ss.android.article.base.feature.model.AppAd;
import com.ss.android.common.download.DownloadListener;
import com.ss.android.common.download.DownloadManager;
import com.ss.android.common.download.DownloadStatus2;
import com.ss.android.common.util.AppUtils;
import com.ss.android.common.util.NetworkMonitor;
import com.ss.android.feed.R;
import com.ss.android.newmedia.widget.DateFormatter;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Feed card of an app (download) ad, the cell type 10: the ad's title and image in the layout of
 * its style (1 right image, 2 large image, 3 three images, 4 right creativity), the app's name and
 * details, and a download button that follows the download's state. A tap on the card or on the
 * button goes through the ad's own click handling (open the app, the landing page or the
 * download).
 */
public final class AppAdCell extends AbstractFeedCard {
    /**
     * Set on every bind from feedItem.appAdCell; the click, layout and download steps read it and
     * do nothing while it is null.
     */
    public AppAd adModel;
    /**
     * The download last reported for this ad, or null when none is followed; it is passed to the
     * ad's click handling, and its id is what stopDownloadTracking unregisters.
     */
    private DownloadStatus2 downloadInfo;
    /**
     * The lookup started by the latest queryDownload, kept so that a rebind or refresh can cancel
     * it before it finishes.
     */
    private DownloadInfoTask downloadTask;

    private final DownloadListener downloadListener = new DownloadListener() {
        // Id of the download this listener is following; callbacks carrying any other id are
        // dropped.
        private long downloadId;

        @Override
        public void setDownloadId(long id) {
            downloadId = id;
        }

        @Override
        public void onStatusChanged(final DownloadStatus2 info, int event, long totalBytes, long currentBytes,
                long speed) {
            // Download callbacks come from any thread; only the download this card registered is
            // shown.
            if (rootLayout != null) {
                // View.post queues the update on the UI thread, where the button's views may be
                // touched; with no root layout the event is lost.
                rootLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        if (info != null && info.id == downloadId) {
                            showDownloadState(info);
                        }
                    }
                });
            }
        }
    };

    private final View.OnClickListener downloadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (adModel != null && context != null) {
                // The click time is stamped before the click is handled. The button passes 2 where
                // a tap on the card (onItemClick) passes 1, together with the current
                // downloadInfo, which may be null.
                adModel.clickTime = System.currentTimeMillis();
                adModel.handleAdClick(context, 2, downloadInfo, downloadListener, 1);
            }
        }
    };

    public AppAdCell(Context context, NetworkMonitor networkMonitor, FeedActionHandler actionHandler,
            ActionController actionController, int serverType, DateFormatter dateFormatter, int imageWidth,
            int imageHeight, int imageSpacing, int imageMargin, int largeImageWidth, AtomicBoolean loadFlag) {
        super(context, networkMonitor, actionHandler, actionController, serverType, dateFormatter, imageWidth,
                imageHeight, imageSpacing, imageMargin, largeImageWidth, loadFlag);
    }

    @Override
    protected final void updateDividerAndFilter() {
        super.updateDividerAndFilter();
        // adModel is replaced here on every bind; a feed item whose appAdCell is null sets it to
        // null and stops after the base class's work.
        if (this.feedItem == null || (adModel = this.feedItem.appAdCell) == null) {
            return;
        }
        // These run before any text is set, because the later steps write into the views they
        // prepare for the ad's style.
        inflateAdStyle(adModel.adStyle, adModel.imageInfo);
        inflateAppAdInfo(adModel.adStyle);
        inflateActionAd(adModel.adStyle);
        applyStyle(adModel.adStyle);
        // Style 4 shows its info row beside the creative instead of above the title.
        InfoLayout infoLayout = adModel.adStyle == 4 ? this.rightCreativityInfoLayout : this.topInfoLayout;
        if (infoLayout != null) {
            infoLayout.setVisibility(View.VISIBLE);
            InfoLayout.InfoLayoutData data = InfoLayout.InfoLayoutData.obtain();
            fillLayout(data);
            infoLayout.setDislikeOnClickListener(dislikeListener);
            infoLayout.setMoreActionClickListener(moreActionListener);
            infoLayout.bindData(data);
        }
        setTitle(adModel.title, adModel.adStyle);
        updateLargeImageAdInfo();
        // The app name wins; an empty one falls back to the ad's source.
        DimensUtils.setText(this.adNameText, !AppHelpers.isEmpty(adModel.appName) ? adModel.appName : adModel.source);
        DimensUtils.setText(this.adDetailText, appDetails(adModel));
        // Only the app-ad rows stay visible, so no location or action-ad view from another ad kind
        // stays on a reused card.
        DimensUtils.setViewVisibility(this.lbsAdInfoLayout, View.GONE);
        DimensUtils.setViewVisibility(this.actionAdInfoText, View.GONE);
        DimensUtils.setViewVisibility(this.actionAdIcon, View.GONE);
        DimensUtils.setViewVisibility(this.appAdInfoLayout, View.VISIBLE);
        DimensUtils.setViewVisibility(this.actionAdBtnLayout, View.VISIBLE);
        // The idle text goes first so the button is never blank; the lookup started next may
        // replace it later from the UI thread.
        showIdleText();
        queryDownload();
    }

    /** The app's download count and size, as far as the ad gives them. */
    private static String appDetails(AppAd ad) {
        StringBuilder details = new StringBuilder();
        if (!AppHelpers.isEmpty(ad.downloadCount)) {
            details.append(ad.downloadCount);
        }
        if (!AppHelpers.isEmpty(ad.appSize)) {
            if (details.length() > 0) {
                // Two spaces separate the parts: a count of "1000" and a size of "12MB" give "1000
                // 12MB", a size alone gives "12MB", and neither gives an empty string.
                details.append("  ");
            }
            details.append(ad.appSize);
        }
        return details.toString();
    }

    /** The button's text without a download: open an installed app, else the ad's text or download. */
    private void showIdleText() {
        // The progress bar is hidden before the null checks, so it goes away even when no text can
        // be set.
        DimensUtils.setViewVisibility(this.actionAdProgress, View.INVISIBLE);
        if (this.actionAdText == null || adModel == null) {
            return;
        }
        // An installed package takes precedence over the ad's own button text, which in turn wins
        // over the default download text.
        if (AppUtils.isAppInstalled(context, adModel.packageName)) {
            this.actionAdText.setText(resources.getString(R.string.feed_appad_open));
        } else if (!AppHelpers.isEmpty(adModel.buttonText)) {
            this.actionAdText.setText(adModel.buttonText);
        } else {
            this.actionAdText.setText(resources.getString(R.string.feed_appad_download));
        }
    }

    /** Looks up the ad's download in the background, when the app's downloads are tracked. */
    private void queryDownload() {
        // Any earlier listener and lookup are dropped first, so two lookups never race to set the
        // same card.
        stopDownloadTracking();
        // Without a download URL, or when the download manager is not allowed, the button keeps
        // its idle text and no listener is registered.
        if (adModel != null && !TextUtils.isEmpty(adModel.downloadUrl)
                && AppData.getInstance3().isDownloadManagerAllowed()) {
            downloadTask = new DownloadInfoTask();
            TaskExecutor.executeTask(downloadTask, adModel.downloadUrl);
        }
    }

    private void stopDownloadTracking() {
        if (downloadInfo != null) {
            // The listener is removed by the id it was registered with, so this must run before
            // downloadInfo is cleared.
            DownloadManager.getInstance().unregisterDownloadListener(context, downloadInfo.id, downloadListener);
        }
        downloadInfo = null;
        // A finished task cannot be cancelled and is only forgotten. cancel(true) may interrupt
        // the background query, and onPostExecute also checks isCancelled.
        if (downloadTask != null && downloadTask.getStatus() != AsyncTask.Status.FINISHED) {
            downloadTask.cancel(true);
        }
        downloadTask = null;
    }

    /** The button's text and progress for a download's state (android.app.DownloadManager's). */
    final void showDownloadState(DownloadStatus2 info) {
        // Stored before the view check, so later clicks pass the newest state even when the text
        // view is absent.
        downloadInfo = info;
        if (this.actionAdText == null) {
            return;
        }
        int textId;
        boolean showProgress = true;
        switch (info.status) {
            // A queued or running download offers the pause text and a paused one the resume text;
            // both keep the progress bar shown.
            case android.app.DownloadManager.STATUS_PENDING:
            case android.app.DownloadManager.STATUS_RUNNING:
                textId = R.string.feed_appad_pause;
                break;
            case android.app.DownloadManager.STATUS_PAUSED:
                textId = R.string.feed_appad_resume;
                break;
            case android.app.DownloadManager.STATUS_SUCCESSFUL:
                // A finished download offers the open text only when the downloaded APK is
                // installed; finished and failed downloads hide the progress bar.
                textId = AppUtils.isApkFileInstalled(context, info.filePath) ? R.string.feed_appad_open
                        : R.string.feed_appad_action_complete;
                showProgress = false;
                break;
            case android.app.DownloadManager.STATUS_FAILED:
                textId = R.string.feed_appad_restart;
                showProgress = false;
                break;
            // Any other status is treated like no download: the idle text with the progress
            // hidden, and no progress update.
            default:
                showIdleText();
                return;
        }
        this.actionAdText.setText(resources.getString(textId));
        if (this.actionAdProgress != null) {
            this.actionAdProgress.setVisibility(showProgress ? View.VISIBLE : View.INVISIBLE);
            // The percentage done, computed as an integer in long arithmetic: 2,500,000 of
            // 10,000,000 bytes gives 25. A total of zero or less gives 0 instead of dividing by
            // zero.
            this.actionAdProgress.setProgress(info.totalBytes > 0 ? (int) (100 * info.currentBytes / info.totalBytes) : 0);
        }
    }

    /**
     * Runs the download query off the UI thread with the ad's URL as its only parameter, then
     * applies the result on the UI thread.
     */
    final class DownloadInfoTask extends AsyncTask<String, Void, DownloadStatus2> {
        @Override
        protected DownloadStatus2 doInBackground(String... params) {
            // Missing input or a detached card yields null, which onPostExecute treats as no
            // download.
            if (params == null || params.length == 0 || TextUtils.isEmpty(params[0]) || context == null) {
                return null;
            }
            return DownloadManager.getInstance().queryDownloadInfo(context, params[0]);
        }

        @Override
        protected void onPostExecute(DownloadStatus2 result) {
            // A cancelled lookup or an unbound card must not register a listener or touch the
            // button.
            if (isCancelled() || adModel == null) {
                return;
            }
            // A download is followed only while it exists and its file was not deleted after it
            // finished.
            if (result == null || result.id < 0
                    || DownloadManager.getInstance().isDownloadSuccessAndFileNotExist(context, result)) {
                showIdleText();
                return;
            }
            // The listener is registered with the ad's creative id and log extra before the first
            // state is drawn, so the first draw and later callbacks both go through
            // showDownloadState.
            DownloadManager.getInstance().registerDownloadListener(context, result.id, downloadListener,
                    String.valueOf(adModel.creativeId), 1, adModel.logExtra);
            showDownloadState(result);
        }
    }

    @Override
    protected final void updateLargeImageAdInfo() {
        super.updateLargeImageAdInfo();
        // Attached after the base class's own update, so the action button always carries this
        // card's download click.
        setOnClickIfValid(this.actionAdBtnLayout, downloadClickListener);
    }

    @Override
    protected final void fillExtraInfo(InfoLayout.InfoLayoutData data) {
        if (adModel != null && !AppHelpers.isEmpty(adModel.source)) {
            // Bit 0x1 is set only together with a source name; without a source the data is left
            // as it was.
            data.flags |= 0x1;
            data.sourceName = adModel.source;
        }
    }

    @Override
    protected final void onItemClick(View view) {
        if (adModel != null && context != null) {
            adModel.handleAdClick(context, 1, downloadInfo, downloadListener, 1);
        }
    }

    @Override
    protected final void bindLargeImageAd() {
        // Nothing is resized unless the ad has image info that reports itself valid.
        if (this.rightImageAdImageLayout == null || adModel == null || adModel.imageInfo == null
                || !adModel.imageInfo.isValid()) {
            return;
        }
        ViewGroup.LayoutParams layoutParams = this.rightImageAdImageLayout.getLayoutParams();
        // Style 4 takes the fixed item image size. Other styles take the ad width and scale the
        // height: a width of 600 with a 640x360 image gives 600*360/640 = 337 after integer
        // division.
        if (adModel.adStyle == 4) {
            layoutParams.width = FeedDimens.itemImageWidth;
            layoutParams.height = FeedDimens.itemImageHeight;
        } else {
            // The ad width at the image's own proportions.
            layoutParams.width = FeedDimens.adImageWidth;
            layoutParams.height = FeedDimens.adImageWidth * adModel.imageInfo.mHeight / adModel.imageInfo.mWidth;
        }
    }

    @Override
    protected final void adjustLargeImage() {
        if (this.largeImage == null || adModel == null || adModel.imageInfo == null || !adModel.imageInfo.isValid()) {
            return;
        }
        // The same proportion on the large image, with imageWidth2 as the width: 700 wide and a
        // 1280x720 image give a height of 393.
        setViewHeight(this.largeImage, imageWidth2 * adModel.imageInfo.mHeight / adModel.imageInfo.mWidth);
    }

    @Override
    protected final int refreshAdViews() {
        // The ad's style number, or 0 when no ad is bound.
        return adModel != null ? adModel.adStyle : 0;
    }

    @Override
    protected final String updateMultiImageAd() {
        // The ad's label, or null without an ad.
        return adModel != null ? adModel.label : null;
    }

    @Override
    protected final int updateRightTitle() {
        // The cell type, passed with every dislike click from this card.
        return 10;
    }

    @Override
    public final void refresh() {
        super.refresh();
        // Stopping the tracking here keeps callbacks for this card's old download from redrawing
        // it after the card is cleared.
        stopDownloadTracking();
        DimensUtils.setViewVisibility(this.appAdInfoLayout, View.GONE);
        DimensUtils.setViewVisibility(this.actionAdProgress, View.INVISIBLE);
    }
}
