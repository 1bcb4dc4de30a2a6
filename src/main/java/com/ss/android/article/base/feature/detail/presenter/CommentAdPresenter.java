/*
 * Builds and refreshes an app-ad card shown among comments, with app name, label, icon, star
 * rating or hot label, size and an action button. bind inflates the card and wires two click
 * handlers, and it must run before updateAd, which reads the view fields it sets. updateAd fills
 * the card from a DetailCell's AppAd, restyles it when the night-mode flag has changed, and starts
 * a DownloadInfoTask that looks up download state by the ad's download URL. The task's result
 * decides whether the card tracks a download, registering DownloadStatusListener, or shows a start
 * or update button. Status callbacks are then reposted to the UI thread to move the progress bar
 * and change captions, and adModel, downloadInfo and the view fields are shared state across all
 * of these paths.
 */
package com.ss.android.article.base.feature.detail.presenter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.article.common.helper.CommonHelper;
import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.UIUtils;
import com.bytedance.common.utility.concurrent.AsyncTaskUtils;
import com.ss.android.account.AccountManager2;
import com.ss.android.ad.click.AdModel;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.feature.detail.model.DetailCell;
import com.ss.android.article.base.feature.model.AppAd;
import com.ss.android.article.base.feature.model.AppAdTypes;
import com.ss.android.common.download.DownloadListener;
import com.ss.android.common.download.DownloadManager;
import com.ss.android.common.download.DownloadStatus2;
import com.ss.android.common.util.AppUtils;
import com.ss.android.detail.R;
import com.ss.android.image.loader.BaseImageLoader;
import com.ss.android.newmedia.util.AdUrlHandler;

/**
 * 评论的app广告presenter
 */
public final class CommentAdPresenter {
    /**
     * One listener object is shared by both click handlers, by registration in DownloadInfoTask
     * and by unregistration in updateAd, so the same instance is always passed to the download
     * manager for this card.
     */
    public final DownloadStatusListener downloadListener;
    protected Context context;
    protected final Resources resources;
    public AppAd adModel;
    public View adView;
    private View dividerView;
    /**
     * Target icon width, fixed at construction to 62% of the screen width and used to derive the
     * icon height from the image's aspect ratio.
     */
    private int imageWidth;
    private ViewGroup appIconArea;
    private ImageView appIconView;
    private LinearLayout appAdLayout;
    public RatingBar ratingBar;
    public TextView hotView;
    private TextView appNameView;
    private TextView appIconLabelView;
    public View downloadTextView;
    public ProgressBar downloadProgress;
    public View downloadSuccessView;
    public TextView actionButton;
    public TextView downloadSuccessSize;
    public TextView downloadSizeView;
    /**
     * Last known download state for this ad, or null when no download is tracked. DownloadInfoTask
     * sets or clears it, DownloadStatusListener overwrites it on each accepted callback, and it
     * picks the action-button style when the theme changes.
     */
    public DownloadStatus2 downloadInfo;
    private View.OnClickListener adClickListener;
    /**
     * Theme the card was last styled for. It starts false, so the restyle block in updateAd runs
     * on the first call only when night mode is already on; otherwise the inflated layout's own
     * styling stays.
     */
    private boolean nightMode;
    /**
     * The most recent lookup task, kept so that a later updateAd can cancel a lookup that has not
     * finished.
     */
    private DownloadInfoTask downloadInfoTask;
    private String adTag;
    /**
     * Whether updateAd should report an ad show for the current bind.
     */
    private boolean shouldLogShow;

    private BaseImageLoader imageLoader;

    private View.OnClickListener actionClickListener;

    public CommentAdPresenter(Context context, BaseImageLoader imageLoader) {
        this.nightMode = false;
        this.downloadListener = new DownloadStatusListener();
        // Click anywhere on the card. It forwards to the ad model with 1 as the second argument,
        // while the action button passes 2. The download state and listener are passed only when
        // app download is enabled, and null otherwise. Nothing happens before updateAd has set
        // adModel.
        this.adClickListener = new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (CommentAdPresenter.this.adModel != null) {
                    if (AppData.inst().isAppDownloadEnabled()) {
                        CommentAdPresenter.this.adModel.handleAdClick(
                                CommentAdPresenter.this.context,
                                1,
                                CommentAdPresenter.this.downloadInfo,
                                CommentAdPresenter.this.downloadListener,
                                3);
                    } else {
                        CommentAdPresenter.this.adModel.handleAdClick(
                                CommentAdPresenter.this.context,
                                1,
                                null,
                                null,
                                3);
                    }
                }
            }
        };
        // Click on the action button. It mirrors the card handler except for the second argument,
        // 2, so the ad model can tell the two click sources apart.
        this.actionClickListener = new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (CommentAdPresenter.this.adModel != null) {
                    if (AppData.inst().isAppDownloadEnabled()) {
                        CommentAdPresenter.this.adModel.handleAdClick(
                                CommentAdPresenter.this.context,
                                2,
                                CommentAdPresenter.this.downloadInfo,
                                CommentAdPresenter.this.downloadListener,
                                3);
                    } else {
                        CommentAdPresenter.this.adModel.handleAdClick(
                                CommentAdPresenter.this.context,
                                2,
                                null,
                                null,
                                3);
                    }
                }
            }
        };
        this.context = context;
        // The returned instances are not kept; only the calls themselves are made here.
        AccountManager2.getInstance();
        AppData.inst();
        this.resources = this.context.getResources();
        CommonHelper.getInstance();
        this.imageLoader = imageLoader;
        // Truncating cast: on a 1080-pixel-wide screen, 1080 × 0.62 = 669.6, which gives 669.
        imageWidth = (int) (resources.getDisplayMetrics().widthPixels * 0.62);
    }

    /**
     * Inflates the card without attaching it, because attachToRoot is false, so the caller must
     * add adView to a parent itself. Every view field is looked up here, and the two click
     * listeners are attached here.
     */
    public final void bind(ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.comment_ad_app, parent, false);
        adView = view;
        this.appAdLayout = (LinearLayout) view.findViewById(R.id.appad_layout);
        this.appIconArea = (ViewGroup) view.findViewById(R.id.appicon_area);
        this.appIconView = (ImageView) view.findViewById(R.id.appicon);
        this.appNameView = (TextView) view.findViewById(R.id.appname);
        this.appIconLabelView = (TextView) view.findViewById(R.id.appicon_lable_info);
        this.ratingBar = (RatingBar) view.findViewById(R.id.star);
        this.hotView = (TextView) view.findViewById(R.id.hot);
        this.actionButton = (TextView) view.findViewById(R.id.ad_action_btn);
        this.downloadProgress = (ProgressBar) view.findViewById(R.id.download_progress);
        this.downloadSuccessView = view.findViewById(R.id.download_success);
        this.downloadSuccessSize = (TextView) view.findViewById(R.id.download_success_size);
        this.downloadTextView = view.findViewById(R.id.download_text);
        this.downloadSizeView = (TextView) view.findViewById(R.id.download_size);
        this.dividerView = view.findViewById(R.id.divider);

        // The whole card and the action button get separate listeners, so a button tap is reported
        // with its own click source rather than as a card click.
        adView.setOnClickListener(adClickListener);
        actionButton.setOnClickListener(this.actionClickListener);
    }

    /**
     * Does nothing at all, not even divider handling, when the cell or its appAd is null.
     * Otherwise it sets adModel, restyles on a theme change, sizes and loads the icon, fills the
     * texts, and either starts the download lookup or shows the plain button.
     */
    public final void updateAd(DetailCell detailCell, boolean shouldLogShow) {
        if (detailCell != null && detailCell.appAd != null) {
            this.adTag = "comment_ad";
            this.shouldLogShow = shouldLogShow;

            AppAd appAd = detailCell.appAd;
            if (appAd != null) {
                this.adModel = appAd;

                // Restyling is skipped when the cached flag already matches the current theme, so
                // repeated binds in one theme do not reapply every background and colour.
                if (nightMode != AppData.isNightMode()) {
                    nightMode = AppData.isNightMode();
                    boolean isNightMode = nightMode;
                    UIUtils.setViewBackground(
                            adView,
                            AppHelpers.themedRes(R.drawable.bg_detail_action));

                    // The rating bar's progress drawable is cast to a layered drawable and its
                    // first three layers are addressed by index. At night the first layer gets the
                    // star background filter and the second and third get the star progress
                    // filter, with SRC_IN keeping each layer's shape but replacing its colour. In
                    // day mode all three filters are cleared.
                    LayerDrawable layerDraw = (LayerDrawable) ratingBar.getProgressDrawable();
                    if (isNightMode) {
                        layerDraw.getDrawable(0).setColorFilter(
                                resources.getColor(R.color.appad_v18_star_background_night_filter),
                                PorterDuff.Mode.SRC_IN);
                        layerDraw.getDrawable(1).setColorFilter(
                                resources.getColor(R.color.appad_v18_star_progress_night_filter),
                                PorterDuff.Mode.SRC_IN);
                        layerDraw.getDrawable(2).setColorFilter(
                                resources.getColor(R.color.appad_v18_star_progress_night_filter),
                                PorterDuff.Mode.SRC_IN);
                    } else {
                        layerDraw.getDrawable(0).clearColorFilter();
                        layerDraw.getDrawable(1).clearColorFilter();
                        layerDraw.getDrawable(2).clearColorFilter();
                    }

                    appAdLayout.setBackgroundResource(AppHelpers.themedRes(R.drawable.bg_detail_action));

                    appIconArea.setBackgroundResource(AppHelpers.themedRes(R.drawable.detail_ad_banner_bg));

                    appIconLabelView.setBackgroundResource(AppHelpers.themedRes(R.drawable.detail_ad_taobao_image_lable));
                    appIconLabelView.setTextColor(AppHelpers.getColorStateList(context, R.color.ssxinzi8));

                    hotView.setTextColor(resources.getColor(AppHelpers.themedRes(R.color.appad_v18_hot_text)));
                    hotView.setCompoundDrawablesWithIntrinsicBounds(
                            AppHelpers.themedRes(R.drawable.hoticon_textpage_ad),
                            0,
                            0,
                            0);

                    downloadSizeView.setTextColor(resources.getColor(AppHelpers.themedRes(R.color.appad_v18_download_text)));
                    downloadSuccessSize.setTextColor(resources.getColor(AppHelpers.themedRes(R.color.appad_v18_download_text)));

                    // A freshly loaded themed drawable replaces the progress bar's drawable, so
                    // the bar picks up the new theme's colours.
                    Drawable progressDrawable = resources.getDrawable(AppHelpers.themedRes(R.drawable.ad_download_progress_bar_horizontal));

                    downloadProgress.setProgressDrawable(progressDrawable);
                    Rect bounds = downloadProgress.getProgressDrawable().getBounds();
                    downloadProgress.getProgressDrawable().setBounds(bounds);

                    // The button style follows the last known download status: 8 with the APK
                    // installed gives the open style, 8 otherwise gives the success style, 16 and
                    // 1 or 2 give the pause background, and 4 gives the pause-button style. Any
                    // other status leaves the button as it was. With no download state, the
                    // initial action style is used.
                    if (downloadInfo != null) {
                        switch (downloadInfo.status) {
                            case 8: {//下载完成
                                // The check is made against the downloaded file's path, so a
                                // finished download whose package is already installed shows the
                                // open style.
                                if (AppUtils.isApkInstalled(context, downloadInfo.filePath)) {
                                    UIUtils.setViewBackground(
                                            actionButton,
                                            AppHelpers.themedRes(R.drawable.appadv18_action_open_bg));

                                    actionButton.setTextColor(
                                            resources.getColor(AppHelpers.themedRes(R.color.appad_v18_action_open_text)));
                                } else {
                                    UIUtils.setViewBackground(
                                            actionButton,
                                            AppHelpers.themedRes(R.drawable.appadv18_action_success_bg));

                                    actionButton.setTextColor(
                                            resources.getColor(AppHelpers.themedRes(R.color.appad_v18_action_success_text)));
                                }
                            }
                            break;
                            case 16: {//下载失败
                                UIUtils.setViewBackground(
                                        (View) this.actionButton,
                                        AppHelpers.themedRes(R.drawable.appadv18_action_pause_bg));
                                actionButton.setTextColor(
                                        resources.getColor(AppHelpers.themedRes(R.color.appad_v18_action_text)));
                            }
                            break;
                            case 1:
                            case 2: {// 下载进行中
                                UIUtils.setViewBackground(
                                        (View) this.actionButton,
                                        AppHelpers.themedRes(R.drawable.appadv18_action_pause_bg));
                                actionButton.setTextColor(
                                        resources.getColor(AppHelpers.themedRes(R.color.appad_v18_action_text)));
                            }
                            break;
                            case 4: {//下载暂停
                                UIUtils.setViewBackground(
                                        (View) this.actionButton,
                                        AppHelpers.themedRes(R.drawable.ad_action_btn_pause_bg));
                                actionButton.setTextColor(
                                        resources.getColor(AppHelpers.themedRes(R.color.ad_action_btn_pause_text_color)));
                            }
                            break;
                        }
                    } else {
                        // With no tracked download the colour is set from a colour state list,
                        // unlike the download cases above, so the text can vary with the button's
                        // pressed or enabled state.
                        UIUtils.setViewBackground(
                                actionButton,
                                AppHelpers.themedRes(R.drawable.appadv18_action_bg));
                        actionButton.setTextColor(
                                resources.getColorStateList(AppHelpers.themedRes(R.color.appad_v18_action_text)));
                    }

                    appNameView.setTextColor(
                            resources.getColor(AppHelpers.themedRes(R.color.appad_v18_desc)));

                    // The divider is looked up by id and may be absent from the layout, so it is
                    // recoloured only when present.
                    if (dividerView != null) {
                        this.dividerView.setBackgroundResource(AppHelpers.themedRes(R.color.ssxinxian1));
                    }
                }

                if (adModel != null) {
                    // A height of 0 means the icon keeps the height already in its layout params.
                    int imageHeight = 0;
                    AppAdTypes appAdTypes = adModel;
                    if (appAdTypes != null && appAdTypes.imageInfo != null) {
                        if (appAdTypes.imageInfo != null && appAdTypes.imageInfo.mWidth > 0) {
                            // The height scales imageWidth by the image's aspect ratio using
                            // integer arithmetic. For example, with imageWidth 669 and a 600×300
                            // image, 669 × 300 / 600 = 334. The mWidth > 0 test prevents division
                            // by zero, and a zero or missing image height leaves the layout height
                            // unchanged.
                            imageHeight = imageWidth * appAdTypes.imageInfo.mHeight / appAdTypes.imageInfo.mWidth;
                        }
                    }

                    ImageView imageView = appIconView;
                    ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                    if (layoutParams != null) {
                        if (imageHeight > 0) {
                            layoutParams.height = imageHeight;
                        }

                        // The params are reassigned even when the height was not changed, so the
                        // view is asked to lay out again.
                        imageView.setLayoutParams(layoutParams);
                    }

                    // The image loads only when both a loader was supplied and the ad has image
                    // info; otherwise the icon view keeps whatever it showed before.
                    if (imageLoader != null && adModel.imageInfo != null) {
                        imageLoader.displayImage(appIconView, adModel.imageInfo, false);
                    }

                    if (adModel == null) {
                        UIUtils.setViewVisibility(appAdLayout, View.GONE);
                    } else {
                        UIUtils.setViewVisibility(appAdLayout, View.VISIBLE);

                        // The show event is reported on each bind where the caller passes true,
                        // under the fixed "comment_ad" tag.
                        if (shouldLogShow) {
                            AdModel.reportShow(context, adTag, adModel, 0);
                        }

                        appNameView.setText(adModel.appName);

                        // An ad without its own label falls back to the default label string.
                        String label = adModel.label;
                        if (AppHelpers.isEmpty(label)) {
                            label = context.getString(R.string.ad_label_info);
                        }
                        appIconLabelView.setText(label);

                        // Button icons are cleared and the text is centred before the download
                        // branches set captions, so nothing from an earlier styling remains.
                        actionButton.setCompoundDrawables(null, null, null, null);
                        actionButton.setGravity(Gravity.CENTER);

                        if (AppData.inst().isAppDownloadEnabled()) {
                            // A download tracked for the previous ad is detached from this card's
                            // listener before the new lookup, so its callbacks cannot update the
                            // card. Rating and hot views are hidden until the lookup decides what
                            // to show. Without earlier state, the rating, hot label or size is
                            // filled in at once.
                            if (downloadInfo != null) {
                                StringBuilder sb = new StringBuilder();
                                sb.append("downloadShortInfo.id = ");
                                sb.append(downloadInfo.id);
                                sb.append(" appName = ");
                                sb.append(adModel.appName);

                                DownloadManager.getInstance().unregisterDownloadListener(
                                        context,
                                        downloadInfo.id,
                                        this.downloadListener);

                                ratingBar.setVisibility(View.GONE);
                                hotView.setVisibility(View.GONE);
                            } else {
                                updateRatingOrTitle();
                            }

                            // An unfinished lookup from an earlier bind is cancelled, and its
                            // onPostExecute then skips all UI work. This keeps a slow earlier
                            // result from overwriting the card for the current ad.
                            if (downloadInfoTask != null && downloadInfoTask.getStatus() != AsyncTask.Status.FINISHED) {
                                downloadInfoTask.cancel(true);
                            }

                            downloadInfoTask = new DownloadInfoTask();
                            // The ad's download URL is the only parameter, and a null or empty URL
                            // makes the task produce a null result.
                            AsyncTaskUtils.executeAsyncTask(downloadInfoTask, new String[]{adModel.downloadUrl});
                        } else {
                            // With app download disabled there is no lookup: the rating, hot label
                            // or size is shown, every download view is hidden, and the button gets
                            // the initial action background.
                            updateRatingOrTitle();

                            downloadSuccessView.setVisibility(View.GONE);
                            downloadTextView.setVisibility(View.GONE);
                            downloadProgress.setVisibility(View.GONE);

                            UIUtils.setViewBackground((View) this.actionButton,
                                    AppHelpers.themedRes(R.drawable.appadv18_action_bg));
                        }

                    }

                }
            }

            // For view type 2 the divider is made invisible, so it still takes up its space; every
            // other type shows it.
            this.dividerView.setVisibility(detailCell.viewType == 2 ? View.INVISIBLE : View.VISIBLE);
        }
    }

    /**
     * Converts the ad's rate into stars by capping it at 10 and halving it, giving a range up to
     * 5.0. For example, a rate of 7 gives 3.5 and a rate of 14 is capped to 10, giving 5.0. A
     * non-empty appSize takes precedence and is shown in the success area instead of stars or the
     * hot label.
     */
    final void updateRatingOrTitle() {
        int intRating = adModel.rate > 10 ? 10 : adModel.rate;
        float rating = intRating / 2.0f;
        if (Logger.debug()) {
            StringBuilder sb = new StringBuilder();
            sb.append("rating = ");
            sb.append(rating);
            sb.append(" appName = ");
            sb.append(adModel.appName);
        }

        if (!AppHelpers.isEmpty(adModel.appSize)) {
            UIUtils.setViewVisibility(this.downloadSuccessView, View.VISIBLE);
            UIUtils.setViewVisibility(downloadSuccessSize, View.VISIBLE);
            UIUtils.setViewVisibility(ratingBar, View.GONE);
            UIUtils.setViewVisibility(hotView, View.GONE);

            downloadSuccessSize.setText(adModel.appSize);
        } else {
            UIUtils.setViewVisibility(this.downloadSuccessView, View.GONE);
            // A negative rate, for example -1, gives -0.5, so the hot label is shown instead of
            // the star bar. A rate of 0 still shows the bar with zero stars.
            if (rating < 0) {
                ratingBar.setVisibility(View.GONE);
                hotView.setVisibility(View.VISIBLE);
            } else {
                ratingBar.setVisibility(View.VISIBLE);
                ratingBar.setRating(rating);

                hotView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Receives status callbacks for a single download id and applies them to the enclosing card.
     * Callbacks whose info id differs from the stored id, or whose info is null, are dropped.
     */
    final class DownloadStatusListener implements DownloadListener {
        long downloadId;

        @Override
        public final void setDownloadId(long downloadId) {
            // This id is the one onStatusChanged compares against. Until it is set, the field
            // holds the default 0, so only callbacks whose info id is 0 pass the filter.
            this.downloadId = downloadId;
        }

        @Override
        public final void onStatusChanged(
                final DownloadStatus2 info,
                final int status,
                final long totalBytes,
                final long downloadedBytes,
                long startTime) {
            // Every change is posted to the card view, so the view updates run on the UI thread
            // whatever thread delivers the callback.
            adView.post(new Runnable() {
                @Override
                public final void run() {
                    if (info != null && info.id == downloadId) {
                        StringBuilder sb = new StringBuilder();
                        sb.append("mId = ");
                        sb.append(downloadId);
                        sb.append(" info.id = ");
                        sb.append(info.id);
                        sb.append(" appName = ");
                        sb.append(outerPresenter().adModel.appName);
                        try {
                            // The latest state is stored first, so later theme restyles and clicks
                            // use the current status.
                            outerPresenter().downloadInfo = info;
                            String progressSize = "";
                            String actionTip = "";

                            // Each accepted callback swaps the rating and hot views for the
                            // progress bar and the progress text area. The branches below may then
                            // switch to the success area.
                            outerPresenter().ratingBar.setVisibility(View.GONE);
                            outerPresenter().hotView.setVisibility(View.GONE);

                            outerPresenter().downloadProgress.setVisibility(View.VISIBLE);
                            outerPresenter().downloadTextView.setVisibility(View.VISIBLE);
                            outerPresenter().downloadSuccessView.setVisibility(View.GONE);

                            // Status 1 shows "downloaded/total" bytes with the pause caption and
                            // pause styling. Status 2 shows the same size text with the resume
                            // caption and running styling.
                            if (status == 1) {
                                progressSize = AppHelpers.formatByteSize(downloadedBytes)
                                        + "/"
                                        + AppHelpers.formatByteSize(totalBytes);

                                actionTip = outerPresenter().resources.getString(R.string.feed_appad_pause);
                                UIUtils.setViewBackground(
                                        (View) outerPresenter().actionButton,
                                        AppHelpers.themedRes(R.drawable.ad_action_btn_pause_bg));
                                outerPresenter().actionButton.setTextColor(
                                        outerPresenter().resources.getColor(
                                                AppHelpers.themedRes(R.color.ad_action_btn_pause_text_color)));
                            } else if (status == 2) {
                                progressSize = AppHelpers.formatByteSize(downloadedBytes)
                                        + "/"
                                        + AppHelpers.formatByteSize(totalBytes);

                                actionTip = outerPresenter().resources.getString(R.string.feed_appad_resume);
                                UIUtils.setViewBackground((View) outerPresenter().actionButton,
                                        AppHelpers.themedRes(R.drawable.ad_action_btn_running_bg));
                                outerPresenter().actionButton.setTextColor(
                                        outerPresenter().resources.getColor(
                                                AppHelpers.themedRes(R.color.ad_action_btn_running_text_color)));
                            } else if (status == 3) {
                                outerPresenter().downloadSuccessView.setVisibility(View.VISIBLE);
                                outerPresenter().downloadTextView.setVisibility(View.GONE);

                                if (outerPresenter().downloadInfo.status == 16) {
                                    progressSize = AppHelpers.formatByteSize(totalBytes);
                                    actionTip = outerPresenter().resources.getString(R.string.feed_appad_restart);
                                    UIUtils.setViewBackground((View) outerPresenter().actionButton,
                                            AppHelpers.themedRes(R.drawable.ad_action_btn_running_bg));
                                    outerPresenter().actionButton.setTextColor(
                                            outerPresenter().resources.getColor(
                                                    AppHelpers.themedRes(R.color.ad_action_btn_running_text_color)));
                                } else if (outerPresenter().downloadInfo.status == 8) {
                                    if (AppUtils.isApkInstalled(
                                            outerPresenter().context,
                                            outerPresenter().downloadInfo.filePath)) {
                                        // When the finished APK is installed, the ad's own button
                                        // text wins over the default open caption; an uninstalled
                                        // download shows the complete caption.
                                        if (!AppHelpers.isEmpty(outerPresenter().adModel.buttonText)) {
                                            actionTip = outerPresenter().adModel.buttonText;
                                        } else {
                                            actionTip = outerPresenter().resources.getString(R.string.feed_appad_open);
                                        }
                                    } else {
                                        actionTip =
                                                outerPresenter().
                                                        resources.getString(R.string.feed_appad_action_complete);
                                    }

                                    outerPresenter().actionButton.setTextColor(
                                            outerPresenter().resources.getColor(
                                                    AppHelpers.themedRes(R.color.ad_action_btn_open_text_color))
                                    );

                                    UIUtils.setViewBackground((View) outerPresenter().actionButton,
                                            AppHelpers.themedRes(R.drawable.ad_action_btn_open_bg));

                                    progressSize = AppHelpers.formatByteSize(totalBytes);
                                }

                                outerPresenter().downloadProgress.setVisibility(View.GONE);
                            }

                            // The percentage is computed in long arithmetic before the cast, so
                            // large byte counts do not overflow. For example, 3,000,000 of
                            // 12,000,000 bytes gives 25. A total of zero or less resets the bar to
                            // 0 instead of dividing.
                            if (totalBytes > 0) {
                                int progress = (int) (downloadedBytes * 100 / totalBytes);
                                outerPresenter().downloadProgress.setProgress(progress);
                            } else {
                                outerPresenter().downloadProgress.setProgress(0);
                            }

                            // The size and caption go to whichever area is visible. For statuses
                            // other than 1, 2 and 3, the progress text area stays visible and both
                            // are set to empty strings.
                            if (outerPresenter().downloadTextView.getVisibility() == View.VISIBLE) {
                                outerPresenter().downloadSizeView.setText(progressSize);
                                outerPresenter().actionButton.setText(actionTip);
                            }

                            if (outerPresenter().downloadSuccessView.getVisibility() == View.VISIBLE) {
                                outerPresenter().downloadSuccessSize.setText(progressSize);
                                outerPresenter().actionButton.setText(actionTip);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }

        /**
         * Lets the posted runnable reach the enclosing presenter's fields.
         */
        final CommentAdPresenter outerPresenter() {
            return CommentAdPresenter.this;
        }
    }

    /**
     * Looks up the stored download state for a URL off the UI thread, then configures the card on
     * the UI thread from the result. owner is the presenter that created the task.
     */
    final class DownloadInfoTask extends AsyncTask<String, Void, DownloadStatus2> {
        private CommentAdPresenter owner;

        DownloadInfoTask() {
            this.owner = CommentAdPresenter.this;
        }

        @Override
        protected final DownloadStatus2 doInBackground(String... params) {
            DownloadStatus2 downloadInfo;

            // A null params array, a null context or an empty first URL yields a null result with
            // no query made.
            String authority = params != null
                    && (params.length <= 0 || !TextUtils.isEmpty(params[0]))
                    && this.owner.context != null ? params[0] : null;
            if (TextUtils.isEmpty(authority)) {
                downloadInfo = null;
            } else {
                downloadInfo = DownloadManager.getInstance()
                        .queryDownloadInfo(this.owner.context, authority);
            }
            return downloadInfo;
        }

        @Override
        protected final void onPostExecute(DownloadStatus2 result) {
            super.onPostExecute(result);
            // A cancelled task changes nothing, so only the lookup started by the latest updateAd
            // can style the card.
            if (!isCancelled()) {
                // When this check is true the card never tracks the download and, without the ad's
                // own button text, shows the update caption.
                boolean needsUpdate = AdUrlHandler.isAppInstalled(this.owner.context, this.owner.adModel.version,
                        this.owner.adModel.packageName);
                try {
                    // The download is tracked only when all of these hold: app download is
                    // enabled, a result exists with an id of 0 or more, the download manager does
                    // not report it as succeeded with its file missing, and the check above is
                    // false. Any other case resets the card to a start or update button.
                    boolean isAppInstall = AppData.inst().isAppDownloadEnabled()
                            && result != null && result.id > -1
                            && !DownloadManager.getInstance().isDownloadSuccessAndFileNotExist(
                            this.owner.context, result)
                            && !needsUpdate;
                    String actionTip;
                    String progressSize;

                    if (isAppInstall) {
                        if (result != null) {
                            StringBuilder sb = new StringBuilder();
                            sb.append("result.id = ");
                            sb.append(result.id);
                            sb.append(" appName = ");
                            sb.append(this.owner.adModel.appName);

                            // The shared listener is registered for the found id, passing the
                            // creative id as a string and the ad's log extra.
                            DownloadManager.getInstance().registerDownloadListener(
                                    this.owner.context,
                                    result.id,
                                    this.owner.downloadListener,
                                    String.valueOf(this.owner.adModel.creativeId),
                                    3,
                                    this.owner.adModel.logExtra);
                        }
                        // The result becomes the card's download state before the views change, so
                        // clicks made after this point pass the tracked state.
                        this.owner.downloadInfo = result;

                        this.owner.ratingBar.setVisibility(View.GONE);
                        this.owner.hotView.setVisibility(View.GONE);

                        this.owner.downloadProgress.setVisibility(View.VISIBLE);
                        this.owner.downloadSuccessView.setVisibility(View.GONE);
                        this.owner.downloadTextView.setVisibility(View.VISIBLE);
                        // Statuses 1 and 2 show "current/total" bytes with the pause caption and
                        // pause style, and register the listener a second time with the same
                        // arguments. Status 4 shows the same size text with the resume caption and
                        // running background.
                        if (result.status == 1 || result.status == 2) {
                            progressSize = AppHelpers.formatByteSize(result.currentBytes)
                                    + "/"
                                    + AppHelpers.formatByteSize(result.totalBytes);
                            actionTip = this.owner.resources.getString(R.string.feed_appad_pause);
                            UIUtils.setViewBackground((View) this.owner.actionButton,
                                    AppHelpers.themedRes(R.drawable.ad_action_btn_pause_bg));
                            this.owner.actionButton.setTextColor(
                                    this.owner.resources.getColor(
                                            AppHelpers.themedRes(R.color.ad_action_btn_pause_text_color)));

                            DownloadManager.getInstance().registerDownloadListener(
                                    this.owner.context,
                                    result.id,
                                    this.owner.downloadListener,
                                    String.valueOf(this.owner.adModel.creativeId),
                                    3,
                                    this.owner.adModel.logExtra);
                        } else if (result.status == 4) {
                            progressSize = AppHelpers.formatByteSize(result.currentBytes)
                                    + "/"
                                    + AppHelpers.formatByteSize(result.totalBytes);
                            actionTip = this.owner.resources.getString(R.string.feed_appad_resume);

                            UIUtils.setViewBackground((View) this.owner.actionButton,
                                    AppHelpers.themedRes(R.drawable.ad_action_btn_running_bg));

                            this.owner.actionButton.setTextColor(this.owner.resources.getColor(
                                    AppHelpers.themedRes(R.color.appad_v18_action_text)));
                        } else if (result.status == 16) {
                            this.owner.downloadSuccessView.setVisibility(View.VISIBLE);
                            this.owner.downloadTextView.setVisibility(View.GONE);
                            progressSize = AppHelpers.formatByteSize(result.totalBytes);
                            actionTip = this.owner.resources.getString(R.string.feed_appad_restart);

                            this.owner.downloadProgress.setVisibility(View.GONE);
                            UIUtils.setViewBackground((View) this.owner.actionButton,
                                    AppHelpers.themedRes(R.drawable.ad_action_btn_running_bg));
                            this.owner.actionButton.setTextColor(this.owner.resources.getColor(
                                    AppHelpers.themedRes(R.color.ad_action_btn_running_text_color)));
                        } else if (result.status == 8) {
                            // For status 8 the caption depends only on whether the downloaded APK
                            // is installed; unlike the listener path, the ad's own button text is
                            // not used here.
                            if (AppUtils.isApkInstalled(
                                    this.owner.context,
                                    result.filePath)) {
                                actionTip = this.owner.resources.getString(R.string.feed_appad_open);
                            } else {
                                actionTip =
                                        this.owner.resources.getString(R.string.feed_appad_action_complete);
                            }
                            this.owner.actionButton.setTextColor(
                                    this.owner.resources.getColor(
                                            AppHelpers.themedRes(R.color.ad_action_btn_open_text_color))
                            );
                            UIUtils.setViewBackground((View) this.owner.actionButton,
                                    AppHelpers.themedRes(R.drawable.ad_action_btn_open_bg));
                            this.owner.downloadSuccessView.setVisibility(View.VISIBLE);
                            this.owner.downloadTextView.setVisibility(View.GONE);
                            // The finished size is taken from the current byte count, not the
                            // total.
                            progressSize = AppHelpers.formatByteSize(result.currentBytes);
                            this.owner.downloadProgress.setVisibility(View.GONE);
                        } else {
                            // Other statuses leave both texts null, and those nulls are written
                            // into whichever area is visible.
                            progressSize = null;
                            actionTip = null;
                        }

                        // The percentage is computed as in the listener path: long arithmetic,
                        // then a cast, with 0 when the total is not positive.
                        if (result.totalBytes > 0) {
                            int progress = (int) (result.currentBytes * 100 / result.totalBytes);
                            this.owner.downloadProgress.setProgress(progress);
                        } else {
                            this.owner.downloadProgress.setProgress(0);
                        }

                        if (this.owner.downloadTextView.getVisibility() == View.VISIBLE) {
                            this.owner.downloadSizeView.setText(progressSize);
                            this.owner.actionButton.setText(actionTip);
                        }

                        if (this.owner.downloadSuccessView.getVisibility() == View.VISIBLE) {
                            this.owner.downloadSuccessSize.setText(progressSize);
                            this.owner.actionButton.setText(actionTip);
                        }
                    } else {
                        // The listener is detached from any previously tracked download id, and
                        // the download state is cleared, so later clicks pass no stale status.
                        if (this.owner.downloadInfo != null) {
                            DownloadManager.getInstance().unregisterDownloadListener(
                                    this.owner.context,
                                    this.owner.downloadInfo.id,
                                    this.owner.downloadListener);
                        }
                        this.owner.downloadInfo = null;

                        // The ad's own button text takes precedence; otherwise the caption is
                        // update when the check above was true, and download when it was not.
                        if (AppHelpers.isEmpty(this.owner.adModel.buttonText)) {
                            if (needsUpdate) {
                                actionTip = this.owner.resources.getString(R.string.feed_appad_update);
                            } else {
                                actionTip = this.owner.resources.getString(R.string.feed_appad_download);
                            }
                        } else {
                            actionTip = this.owner.adModel.buttonText;
                        }

                        this.owner.actionButton.setText(actionTip);
                        // The initial background is set directly as a resource here, while the
                        // other paths go through UIUtils.
                        this.owner.actionButton.setBackgroundResource(
                                AppHelpers.themedRes(R.drawable.ad_action_btn_begin_bg));
                        this.owner.actionButton.setTextColor(
                                this.owner.resources.getColor(
                                        AppHelpers.themedRes(R.color.ad_action_btn_begin_text_color)
                                ));

                        // All download views are hidden before updateRatingOrTitle restores the
                        // rating, hot label or size area.
                        owner.downloadProgress.setVisibility(View.GONE);
                        owner.downloadTextView.setVisibility(View.GONE);
                        owner.downloadSuccessView.setVisibility(View.GONE);

                        owner.updateRatingOrTitle();
                    }
                } catch (Exception e) {
                    // Failures during styling are printed and dropped, so the card keeps whatever
                    // state it reached.
                    e.printStackTrace();
                }

            }
        }
    }
}
