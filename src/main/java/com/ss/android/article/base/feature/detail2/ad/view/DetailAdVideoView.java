/*
 * Detail-page ad card that shows a video cover with a title and duration and, depending on the
 * bound ad model, a download button, a call button or neither. bindAd fills the views and wires
 * the click listeners. Clicks on the card either start the downloader or open the ad's URL, while
 * clicks on the cover check the network, may ask before playing over mobile data, and then call
 * playVideo. Download callbacks update the ProgressTextView and the downloadStatus code. initViews
 * picks the player once, and detaching from the window detaches the downloader and releases
 * whichever player is active.
 */
package com.ss.android.article.base.feature.detail2.ad.view;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ss.android.common.util.AppHelpers;

import com.ss.android.ad.click.AdClickHandler;
import com.ss.android.ad.click.AdModel;
import com.ss.android.ad.click.AdClickHandler.ClickAction;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.feature.detail.model.AdCellCall;
import com.ss.android.article.base.feature.detail.model.AdCellVideo;
import com.ss.android.article.base.feature.detail2.ad.AdEventSender;
import com.ss.android.article.base.feature.detail2.ad.download.DetailAdDownloader;
import com.ss.android.article.base.feature.detail2.widget.ProgressTextView;
import com.ss.android.article.base.feature.detail2.widget.ProgressTextView.Status;
import com.ss.android.article.base.feature.detail2.widget.ad.AdBaseLayout;
import com.ss.android.article.base.feature.model.AppAd;
import com.ss.android.article.base.feature.model.Article;
import com.ss.android.article.base.feature.videostats.EmbeddedAdVideoView;
import com.ss.android.article.base.feature.player.PlayerViewBase;
import com.ss.android.article.base.feature.player.UrlVideoPlayer;
import com.ss.android.article.base.feature.video.IMediaViewLayout;
import com.ss.android.article.base.feature.video.IVideoController;
import com.ss.android.article.base.ui.DrawableButton;
import com.ss.android.article.base.ui.EllipsisTextView;
import com.ss.android.article.base.utils.TimeFormatter;
import com.ss.android.article.common.NightModeAsyncImageView;
import com.ss.android.article.common.video.VideoManager;
import com.ss.android.common.ad.AdEventLogger;
import com.ss.android.common.dialog.alert.AlertDialogBuilder;
import com.ss.android.common.download.DownloadStatus2;
import com.ss.android.common.event.EventLogger;
import com.ss.android.common.util.AppUtils;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.detail.R;
import com.ss.android.dialog.DialogFactory;
import com.ss.android.image.Image;

import java.util.EnumSet;

import org.json.JSONException;
import org.json.JSONObject;

public final class DetailAdVideoView extends AdBaseLayout implements IDetailAdLayout {

    /**
     * The ad id and the wrapped log extra are package-private so the sibling listeners can log
     * events with them.
     */
    long adId;
    JSONObject logExtraJson;

    /**
     * Assigned only when an AppAd is bound. When it is present, card clicks start a download and
     * the action button pauses it.
     */
    public DetailAdDownloader actionHandler;
    // 2 downloading, 4 paused, 8 finished, 16 failed, 32 installed
    int downloadStatus = 1;
    /**
     * Shared app state. MobilePlayConfirmListener sets its ready flag, so later cover taps on
     * mobile data skip the confirmation dialog.
     */
    AppData appData;

    private View videoCover;
    private NightModeAsyncImageView coverImage;
    private EllipsisTextView coverTitle;
    private DrawableButton durationButton;
    private TextView labelView;

    private View downloadArea;
    private TextView sourceNameView;
    ProgressTextView downloadProgress;

    /**
     * computeCoverHeight writes coverWidth as a side effect, and playVideo reuses both values to
     * size the player.
     */
    private int coverWidth;
    private int coverHeight;
    private String videoUrl;

    public IVideoController videoController;
    private EmbeddedAdVideoView preloadView;
    private AdEventSender adTracker;

    /**
     * The raw log extra string is passed to the players, while logExtraJson carries the same value
     * under the key log_extra for event logging.
     */
    private String logExtraText;
    String packageName;

    /**
     * Set by setArticle. The preload path of playVideo reads its itemId, so it must be set before
     * the cover is tapped when that path is in use.
     */
    Article article;

    public DetailAdVideoView(Context context) {
        super(context);
    }

    @Override
    protected final int getLayoutRes() {
        return R.layout.new_detail_ad_video;
    }

    @Override
    protected final void initViews() {
        super.initViews();

        videoCover = findViewById(R.id.ad_video_cover);
        coverImage = (NightModeAsyncImageView) findViewById(R.id.ad_cover_image);
        coverTitle = (EllipsisTextView) findViewById(R.id.ad_cover_title);
        findViewById(R.id.ad_cover_play_icon);
        durationButton = (DrawableButton) findViewById(R.id.ad_cover_duration);

        labelView = (TextView) findViewById(R.id.ad_tv_label);
        downloadArea = findViewById(R.id.ad_download_area);
        sourceNameView = (TextView) findViewById(R.id.ad_source_tv_name);
        downloadProgress = (ProgressTextView) findViewById(R.id.ad_tv_creative);
        setBackgroundResource(R.drawable.detail_ad_bg);

        // Only one player is assigned here. The AB setting selects an embedded preload view.
        // Otherwise the shared controller is reused when it was paused from the list, with its
        // media view attached to this layout, or a new controller is created with the close button
        // hidden and a fixed size.
        appData = AppData.getInstance3();
        if (appData.getAbSettings().videoRecForDetailAd()) {
            preloadView = new EmbeddedAdVideoView(getContext());
        } else if (VideoManager.getInstance().getVideoController().isPauseFromList()) {
            videoController = VideoManager.getInstance().getVideoController();
            VideoManager.getInstance().getVideoController().initMediaView(getContext(), this, false, null);
        } else {
            videoController = VideoManager.getInstance().createController(getContext(), this, false,
                                                 EnumSet.of(IMediaViewLayout.CtrlFlag.hideCloseBtn, IMediaViewLayout.CtrlFlag.fixedSize));
        }
    }

    /**
     * Non-positive dimensions are skipped, so a 0 height from computeCoverHeight keeps the
     * layout's existing height. Nothing happens if the image has no layout params yet.
     */
    private void setCoverSize(int width, int height) {
        ViewGroup.LayoutParams params = coverImage.getLayoutParams();
        if (params != null) {
            if (width > 0) {
                params.width = width;
            }
            if (height > 0) {
                params.height = height;
            }
            coverImage.setLayoutParams(params);
        }
    }

    /**
     * Scales the image to the screen width minus padding on both sides and stores that width in
     * coverWidth. The padding is truncated to int before doubling: with a 1080 px screen and 30.5
     * px padding, coverWidth is 1080 - 60 = 1020, and a 640x360 image gives 1020 * 360 / 640 = 573
     * after integer division. If either image dimension is 0, it returns 0 and leaves coverWidth
     * unchanged.
     */
    private int computeCoverHeight(int imageWidth, int imageHeight) {
        int coverHeight = 0;
        if (imageWidth != 0 && imageHeight != 0) {
            float padding = getResources().getDimension(R.dimen.detail_ad_layout_padding);
            coverWidth = getResources().getDisplayMetrics().widthPixels - (int) padding * 2;
            coverHeight = coverWidth * imageHeight / imageWidth;
        }
        return coverHeight;
    }

    public final void setAdImage(Image image) {
    }

    /**
     * Maps progress callbacks onto the button. Type 1 means downloading and type 2 paused. Type 3
     * is a finished attempt whose item.status picks failure (16) or completion (8). A completed
     * download shows open when the package is already installed and install otherwise. Other types
     * or statuses change nothing.
     */
    @Override
    public final void onDownloadProgress(DownloadStatus2 item, int type, long totalBytes, long currentBytes) {
        // post queues the update on the view's UI thread, where the ProgressTextView is changed.
        post(new Runnable() {
            @Override
            public final void run() {
                // Float division avoids integer truncation to 0. A totalBytes of 0 yields NaN or
                // Infinity rather than an exception.
                float progress = (float) currentBytes / totalBytes;
                if (type == 1) {
                    downloadStatus = 2;
                    downloadProgress.setStatus(Status.DOWNLOADING);
                    downloadProgress.setProgress(progress);
                } else if (type == 2) {
                    downloadStatus = 4;
                    downloadProgress.setStatus(Status.PAUSING);
                    downloadProgress.setProgress(progress);
                } else if (type == 3) {
                    if (item.status == 16) {
                        downloadStatus = 16;
                        downloadProgress.setStatus(Status.FAILURE);
                    } else if (item.status == 8) {
                        if (AppUtils.isAppInstalled(getContext(), packageName)) {
                            downloadStatus = 32;
                            downloadProgress.setStatus(Status.FINISH_OPEN);
                        } else {
                            downloadProgress.setStatus(Status.FINISH_INSTALL);
                            downloadStatus = 8;
                        }
                    }
                }
            }
        });
    }

    /**
     * Applies a full status snapshot. A null item resets the button to idle but leaves
     * downloadStatus as it was.
     */
    @Override
    public final void onDownloadChanged(DownloadStatus2 item) {
        if (item == null) {
            downloadProgress.setStatus(Status.IDLE);
        } else {
            float progress = (float) item.currentBytes / item.totalBytes;
            // The raw status is copied first, so codes the switch does not handle stay stored
            // without touching the button.
            downloadStatus = item.status;
            switch (downloadStatus) {
                // Both 1 and 2 are treated as downloading and normalised to 2.
                case 1:
                case 2:
                    downloadStatus = 2;
                    downloadProgress.setStatus(Status.DOWNLOADING);
                    downloadProgress.setProgress(progress);
                    break;
                case 4:
                    downloadProgress.setStatus(Status.PAUSING);
                    downloadProgress.setProgress(progress);
                    break;
                case 8:
                    // A completed download whose package is already installed is shown as
                    // openable, recorded as 32 and reported through the install-finish event.
                    // Otherwise the button offers installation and the status stays 8.
                    if (AppUtils.isAppInstalled(getContext(), packageName)) {
                        downloadStatus = 32;
                        downloadProgress.setStatus(Status.FINISH_OPEN);
                        adTracker.sendInstallFinish("detail_download_ad");
                    } else {
                        downloadProgress.setStatus(Status.FINISH_INSTALL);
                    }
                    break;
                case 16:
                    downloadProgress.setStatus(Status.FAILURE);
                    break;
            }
        }
    }

    /**
     * A null model is ignored. Only the AppAd branch assigns actionHandler. Models of none of the
     * three handled types still get the click listeners below.
     */
    public final void bindAd(AdModel model) {
        if (model != null) {
            adId = model.adId;
            try {
                // The object is assigned before put is called, so logExtraJson is not left null if
                // put throws.
                logExtraJson = new JSONObject();
                logExtraJson.put("log_extra", model.logExtra);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            logExtraText = model.logExtra;
            packageName = model.packageName;

            adTracker = new AdEventSender(model);

            if (model instanceof AppAd) {
                AppAd ad = (AppAd) model;

                downloadArea.setVisibility(View.VISIBLE);
                actionHandler = new DetailAdDownloader(getContext(), ad);

                // Falls back to the localised download-now text when the ad has no button text.
                downloadProgress.setText(AppHelpers.isEmpty(ad.buttonText) ? getResources().getString(R.string.download_now) : ad.buttonText);
                // The button pauses the download, while whole-card clicks below start it.
                downloadProgress.setOnClickListener(new AdActionClickListener(this));

                sourceNameView.setText(ad.appName);

                if (!AppHelpers.isEmpty(ad.label)) {
                    labelView.setText(ad.label);
                }

                // The cover width comes from the screen rather than the ad, and the ad's video
                // size only sets the aspect ratio.
                coverHeight = computeCoverHeight(ad.videoWidth, ad.videoHeight);
                setCoverSize(coverWidth, coverHeight);
                coverImage.setUrl(ad.coverUrl);
                coverTitle.setText(ad.title);
                videoUrl = ad.videoId;

                String duration = TimeFormatter.formatDuration(ad.videoDuration);
                // A zero duration hides the badge instead of showing a formatted zero.
                if (ad.videoDuration == 0) {
                    durationButton.setVisibility(View.GONE);
                } else {
                    durationButton.setVisibility(View.VISIBLE);
                    durationButton.setText(duration, true);
                }
            } else if (model instanceof AdCellVideo) {
                AdCellVideo video = (AdCellVideo) model;

                downloadArea.setVisibility(View.GONE);
                if (!AppHelpers.isEmpty(video.label)) {
                    labelView.setText(video.label);
                }

                coverHeight = computeCoverHeight(video.imageWidth, video.imageHeight);
                setCoverSize(coverWidth, coverHeight);
                coverImage.setUrl(video.coverUrl);
                coverTitle.setText(video.title);
                videoUrl = video.videoId;

                String duration = TimeFormatter.formatDuration(video.videoDuration);
                if (video.videoDuration == 0) {
                    durationButton.setVisibility(View.GONE);
                } else {
                    durationButton.setVisibility(View.VISIBLE);
                    durationButton.setText(duration, true);
                }
            } else if (model instanceof AdCellCall) {
                AdCellCall call = (AdCellCall) model;

                // Call ads reuse the download area to show the source name and a call button.
                downloadArea.setVisibility(View.VISIBLE);
                if (!AppHelpers.isEmpty(call.label)) {
                    labelView.setText(call.label);
                }

                coverHeight = computeCoverHeight(call.imageWidth, call.imageHeight);
                setCoverSize(coverWidth, coverHeight);
                coverImage.setUrl(call.coverUrl);
                coverTitle.setText(call.title);
                videoUrl = call.videoId;
                sourceNameView.setText(call.sourceName);

                String duration = TimeFormatter.formatDuration(call.videoDuration);
                if (call.videoDuration == 0) {
                    durationButton.setVisibility(View.GONE);
                } else {
                    durationButton.setVisibility(View.VISIBLE);
                    durationButton.setText(duration, true);
                }

                // The call button is shown only when both a phone number and button text exist.
                // Otherwise it is hidden and gets no listener.
                if (TextUtils.isEmpty(call.phoneNumber) || TextUtils.isEmpty(call.buttonText)) {
                    downloadProgress.setVisibility(View.GONE);
                } else {
                    downloadProgress.setText(call.buttonText);
                    downloadProgress.setOnClickListener(new CallClickListener(this, call));
                }
            }

            // Shared by the card and the title. With a downloader it starts the download;
            // otherwise it opens the ad via AdClickHandler, tagged detail_call for call ads and
            // detail_ad for all others.
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String tag = model instanceof AdCellCall ? "detail_call" : "detail_ad";
                    if (actionHandler != null) {
                        actionHandler.startDownload();
                    } else {
                        ClickAction clickAction = new ClickAction(getContext(), tag, "click", model.adId,
                                                                  model.logExtra, 1);
                        AdClickHandler.openUrl(getContext(), model.openUrl, model.webUrl, model.webTitle, model.orientation, clickAction);
                    }

                }
            };

            setOnClickListener(clickListener);
            coverTitle.setOnClickListener(clickListener);

            // When offline, cover taps show a toast and stop. On mobile data, before the user has
            // confirmed once, they show a non-cancelable dialog whose buttons either play or log a
            // cancel. Otherwise they play at once. The click event is logged in both of the last
            // two cases, even when only the dialog appeared.
            videoCover.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!NetworkUtils.isNetworkAvailable(getContext())) {
                        AppHelpers.showToast(getContext(), R.string.network_unavailable);
                        return;
                    }

                    if (!NetworkUtils.isWifi(getContext()) && !AppData.getInstance3().ready) {
                        AlertDialogBuilder dlg = DialogFactory.createBuilder(getContext());
                        // The group id defaults to 0 when no article is set, so the alert events
                        // can still be logged.
                        long groupId = article == null ? 0 : article.groupId;
                        dlg.setMessage(R.string.video_mobile_play_dlg_content);
                        dlg.setPositiveButton(R.string.video_mobile_play, new MobilePlayConfirmListener(DetailAdVideoView.this, groupId));
                        dlg.setNegativeButton(R.string.video_mobile_stop, new MobilePlayCancelListener(DetailAdVideoView.this, groupId));
                        EventLogger.onEvent(getContext(), "video", "net_alert_show", groupId, adId);
                        dlg.setCancelable(false);
                        dlg.show();
                    } else {
                        playVideo();
                    }

                    String tag = model instanceof AdCellCall ? "detail_call" : "detail_ad";
                    AdEventLogger.logEvent(getContext(), tag, "click", adId, 0, logExtraJson, 1);
                }
            });
        }
    }

    /**
     * Re-applies themed colours and backgrounds. The download area background depends on the
     * inherited paddingMode: article style for 0 and video style for any other value.
     */
    @Override
    public final void applyNightMode(boolean isNightMode) {
        Resources resources = getResources();
        int bgResId = AppHelpers.themedRes(R.drawable.detail_ad_bg);
        sourceNameView.setTextColor(resources.getColorStateList(R.color.ssxinzi1));
        coverTitle.setTextColor(resources.getColorStateList(R.color.ssxinzi8));
        downloadProgress.refreshStatusStyle();

        int downloadResId = paddingMode == 0 ? R.drawable.article_detail_download_area_bg : R.drawable.video_detail_download_area_bg;
        downloadResId = AppHelpers.themedRes(downloadResId);
        downloadArea.setBackgroundResource(downloadResId);

        setBackgroundResource(bgResId);
        coverImage.updateNightMode(isNightMode);
    }

    /**
     * Hands this layout to the downloader while it is attached, and onDetachedFromWindow undoes
     * this.
     */
    @Override
    protected final void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (actionHandler != null) {
            actionHandler.attachLayout(this);
        }
    }

    @Override
    protected final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (actionHandler != null) {
            actionHandler.detachLayout();
        }
        // Leaving the window also releases any active video.
        releaseVideo();
    }

    /**
     * Plays through whichever player initViews created. The preload path adds the player's view to
     * this layout if it has no parent yet, attaches log_extra to the player's extra info while
     * ignoring JSON errors, sizes the player to the cover and fetches the play URL, which
     * dereferences article. The controller path passes the ad id, article, video id, cover size
     * and logExtraText.
     */
    final void playVideo() {
        if (preloadView != null) {
            PlayerViewBase pluginView = preloadView;
            if (this != null) {
                View layout = pluginView.viewHolder.getView();
                if (layout != null && layout.getParent() == null) {
                    addView(layout);
                }
            }
            UrlVideoPlayer player = preloadView;
            String extraText = logExtraText;
            try {
                player.extraInfo.putOpt("log_extra", extraText);
            } catch (JSONException e) {
            }
            preloadView.setSize(coverWidth, coverHeight);
            preloadView.fetchPlayUrl(0, videoUrl, article.itemId, null, 1, adId);
        }

        if (videoController != null) {
            videoController.play(null, null, null, adId, article, videoUrl, 0, coverWidth, coverHeight, null,
                                 0L, null, false, null, true, logExtraText, null);
        }
    }

    /**
     * Releases the preload player unless its state is 207, and releases the controller's media
     * only while its video is visible.
     */
    public final void releaseVideo() {
        if (preloadView != null && preloadView.state != 207) {
            preloadView.release();
        }
        if (videoController != null && videoController.isVideoVisible()) {
            videoController.releaseMedia();
        }
    }

    public final void setArticle(Article article) {
        this.article = article;
    }
}
