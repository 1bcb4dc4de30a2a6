/*
 * Binds an app-download ad (AppAd) into a detail-page item view and keeps its action button,
 * progress bar, rating and size labels in step with the download's state. bindView looks up the
 * child views and wires both click listeners, so it must run before applyTheme, bind or
 * refreshContent. bind stores the ad, re-themes when the night flag changed, sizes the image and
 * calls refreshContent, which, when AppData.readWeixinName() is true, starts a QueryDownloadTask
 * for the ad's download URL. That task's onPostExecute either resets the button to a start or
 * update state or registers DownloadProgressListener, whose callbacks redraw the same widgets.
 * downloadInfo is the state that all these paths and the click handlers share.
 */
package com.ss.android.article.base.feature.detail2.ad.a;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.article.common.util.ErrorCodeResolver;
import com.bytedance.common.utility.DimensUtils;
import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.concurrent.TaskExecutor;
import com.ss.android.account.AccountManager2;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.feature.model.AppAd;
import com.ss.android.article.base.feature.model.AppAdTypes;
import com.ss.android.article.common.NightModeAsyncImageView;
import com.ss.android.common.download.DownloadListener;
import com.ss.android.common.download.DownloadManager;
import com.ss.android.common.download.DownloadStatus2;
import com.ss.android.common.util.AppUtils;
import com.ss.android.detail.R;
import com.ss.android.image.Image;
import com.ss.android.newmedia.util.AdUrlHandler;

public final class AppAdViewHolder
{
    public AppAd adInfo;
    protected Context context;
    /**
     * Latest known download state, null when no download is tracked. QueryDownloadTask and
     * DownloadProgressListener write it; applyTheme, refreshContent and the click listeners read
     * it.
     */
    public DownloadStatus2 downloadInfo;
    public TextView downloadSizeView;
    public TextView downloadSuccessSize;
    public View downloadTextView;
    /**
     * A single listener for the holder's lifetime, so the object registered with DownloadManager
     * is the same one later unregistered by download id.
     */
    public final DownloadProgressListener downloadListener;
    public TextView actionButton;
    private View.OnClickListener actionClickListener;
    private NightModeAsyncImageView appIcon;
    private TextView appIconLabel;
    private TextView appNameView;
    /**
     * Theme applied by the last applyTheme call; bind compares it with AppData.isGuardPassed() to
     * decide whether a repaint is needed.
     */
    private boolean nightMode;
    /**
     * Most recent status query; refreshContent cancels it while it is unfinished before starting
     * the next one.
     */
    private QueryDownloadTask queryTask;
    private View.OnClickListener clickListener;
    public RatingBar starRating;
    protected final Resources resources;
    private LinearLayout layout;
    public TextView hotView;
    public ProgressBar progressBar;
    private View rightArea;
    public View itemView;
    public View successView;
    /**
     * Target image width in pixels, 62% of the screen width: a 1080-pixel-wide screen gives
     * (int)669.6 = 669.
     */
    private int imageWidth;
    
    public AppAdViewHolder(final Context context) {
        this.nightMode = false;
        this.downloadListener = new DownloadProgressListener();
        // Item clicks pass 1 to handleAdClick and action-button clicks pass 2. Both pass the
        // current download state and the shared listener only when readWeixinName() is true and
        // null for both otherwise; with no ad bound, a click does nothing.
        this.clickListener = new View.OnClickListener() {
            @Override
            public final void onClick(final View view) {
                if (AppAdViewHolder.this.adInfo != null) {
                    if (AppData.getInstance3().readWeixinName()) {
                        AppAdViewHolder.this.adInfo.handleAdClick(AppAdViewHolder.this.context, 1, AppAdViewHolder.this.downloadInfo, AppAdViewHolder.this.downloadListener, 2);
                    }
                    else {
                        AppAdViewHolder.this.adInfo.handleAdClick(AppAdViewHolder.this.context, 1, null, null, 2);
                    }
                }
            }
        };
        this.actionClickListener = new View.OnClickListener() {
            @Override
            public final void onClick(final View view) {
                if (AppAdViewHolder.this.adInfo != null) {
                    if (AppData.getInstance3().readWeixinName()) {
                        AppAdViewHolder.this.adInfo.handleAdClick(AppAdViewHolder.this.context, 2, AppAdViewHolder.this.downloadInfo, AppAdViewHolder.this.downloadListener, 2);
                    }
                    else {
                        AppAdViewHolder.this.adInfo.handleAdClick(AppAdViewHolder.this.context, 2, null, null, 2);
                    }
                }
            }
        };
        this.context = context;
        AccountManager2.getInstance();
        AppData.getInstance3();
        this.resources = this.context.getResources();
        ErrorCodeResolver.getInstance();
        // resources must be assigned before this line, because the width is read from its display
        // metrics.
        this.imageWidth = (int)(this.resources.getDisplayMetrics().widthPixels * 0.62);
    }
    
    /**
     * Every view field stays null until this runs, so it must be called with the inflated item
     * layout before any binding or theming method. Listeners are attached here once and use
     * whatever adInfo is bound at click time.
     */
    public final void bindView(final View itemView) {
        this.itemView = itemView;
        this.layout = ((LinearLayout)itemView.findViewById(R.id.appad_layout));
        this.appIcon = (NightModeAsyncImageView)itemView.findViewById(R.id.appicon);
        this.appNameView = (TextView)itemView.findViewById(R.id.appname);
        this.appIconLabel = (TextView)itemView.findViewById(R.id.appicon_lable_info);
        this.starRating = (RatingBar)itemView.findViewById(R.id.star);
        this.hotView = (TextView)itemView.findViewById(R.id.hot);
        this.actionButton = (TextView)itemView.findViewById(R.id.ad_action_btn);
        this.progressBar = (ProgressBar)itemView.findViewById(R.id.download_progress);
        this.successView = itemView.findViewById(R.id.download_success);
        this.downloadSuccessSize = (TextView)itemView.findViewById(R.id.download_success_size);
        this.downloadTextView = itemView.findViewById(R.id.download_text);
        this.downloadSizeView = (TextView)itemView.findViewById(R.id.download_size);
        this.rightArea = itemView.findViewById(R.id.appad_right_area);
        this.itemView.setOnClickListener(this.clickListener);
        this.actionButton.setOnClickListener(this.actionClickListener);
    }
    
    /**
     * Re-reads the night flag and repaints every themed widget. Layers 0 to 2 of the star rating's
     * LayerDrawable get a tint in night mode and have it cleared otherwise. The action button
     * style follows downloadInfo.status: 16, 1 and 2 share one style, 4 and 8 have their own, and
     * any other code leaves the button as it was; with no downloadInfo the default action style is
     * used.
     */
    public final void applyTheme() {
        this.nightMode = AppData.isGuardPassed();
        DimensUtils.setViewBackground(this.itemView, AppHelpers.themedRes(R.drawable.bg_detail_action));
        final LayerDrawable layerDrawable = (LayerDrawable)this.starRating.getProgressDrawable();
        if (this.nightMode) {
            layerDrawable.getDrawable(0).setColorFilter(this.resources.getColor(R.color.appad_v18_star_background_night_filter), PorterDuff.Mode.SRC_IN);
            layerDrawable.getDrawable(1).setColorFilter(this.resources.getColor(R.color.appad_v18_star_progress_night_filter), PorterDuff.Mode.SRC_IN);
            layerDrawable.getDrawable(2).setColorFilter(this.resources.getColor(R.color.appad_v18_star_progress_night_filter), PorterDuff.Mode.SRC_IN);
        }
        else {
            layerDrawable.getDrawable(0).clearColorFilter();
            layerDrawable.getDrawable(1).clearColorFilter();
            layerDrawable.getDrawable(2).clearColorFilter();
        }
        this.hotView.setTextColor(this.resources.getColor(AppHelpers.themedRes(R.color.appad_v18_hot_text)));
        this.hotView.setCompoundDrawablesWithIntrinsicBounds(AppHelpers.themedRes(R.drawable.hoticon_textpage_ad), 0, 0, 0);
        this.downloadSizeView.setTextColor(this.resources.getColor(AppHelpers.themedRes(R.color.appad_v18_download_text)));
        this.downloadSuccessSize.setTextColor(this.resources.getColor(AppHelpers.themedRes(R.color.appad_v18_download_text)));
        final Drawable drawable = this.resources.getDrawable(AppHelpers.themedRes(R.drawable.ad_download_progress_bar_horizontal));
        this.progressBar.setProgressDrawable(drawable);
        final Rect bounds = this.progressBar.getProgressDrawable().getBounds();
        this.progressBar.getProgressDrawable().setBounds(bounds);
        if (this.downloadInfo != null) {
            switch (this.downloadInfo.status) {
                case 16:
                case 1:
                case 2: {
                    DimensUtils.setViewBackground((View) this.actionButton, AppHelpers.themedRes(R.drawable.appadv18_action_pause_bg));
                    this.actionButton.setTextColor(this.resources.getColor(AppHelpers.themedRes(R.color.appad_v18_action_text)));
                    break;
                }
                case 4: {
                    DimensUtils.setViewBackground((View) this.actionButton, AppHelpers.themedRes(R.drawable.ad_action_btn_pause_bg));
                    this.actionButton.setTextColor(this.resources.getColor(AppHelpers.themedRes(R.color.ad_action_btn_pause_text_color)));
                    break;
                }
                case 8: {
                    // For this status the style depends on whether the ad's package is installed:
                    // the open style if it is, the success style if not.
                    if (AppUtils.isInstalledApp(this.context, this.adInfo.packageName)) {
                        DimensUtils.setViewBackground((View) this.actionButton, AppHelpers.themedRes(R.drawable.appadv18_action_open_bg));
                        this.actionButton.setTextColor(this.resources.getColor(AppHelpers.themedRes(R.color.appad_v18_action_open_text)));
                        break;
                    }
                    DimensUtils.setViewBackground((View) this.actionButton, AppHelpers.themedRes(R.drawable.appadv18_action_success_bg));
                    this.actionButton.setTextColor(this.resources.getColor(AppHelpers.themedRes(R.color.appad_v18_action_success_text)));
                    break;
                }
            }
        }
        else {
            DimensUtils.setViewBackground((View) this.actionButton, AppHelpers.themedRes(R.drawable.appadv18_action_bg));
            this.actionButton.setTextColor(this.resources.getColorStateList(AppHelpers.themedRes(R.color.appad_v18_action_text)));
        }
        this.appNameView.setTextColor(this.resources.getColor(AppHelpers.themedRes(R.color.appad_v18_desc)));
        this.rightArea.setBackgroundResource(AppHelpers.themedRes(R.color.ssxinmian4));
    }
    
    /**
     * A null model is ignored and the previous ad stays bound. The height keeps the image's aspect
     * ratio at imageWidth: with width 669 and an image of 600 by 300, 669*300/600 = 334 in integer
     * division. With no image info or a width of 0 the height stays 0 and the icon keeps its
     * current layout height, which also avoids dividing by zero.
     */
    public final void bind(final AppAd adModel) {
        if (adModel == null) {
            return;
        }
        this.adInfo = adModel;
        // Repainting only when the flag changed since the last applyTheme means repeated binds in
        // the same theme skip the theme work.
        if (this.nightMode != AppData.isGuardPassed()) {
            this.applyTheme();
        }
        if (this.adInfo == null) {
            return;
        }
        int imageHeight = 0;
        final AppAdTypes adInfo = this.adInfo;
        if (adInfo != null && adInfo.imageInfo != null && adInfo.imageInfo != null && adInfo.imageInfo.mWidth > 0) {
            imageHeight = this.imageWidth * adInfo.imageInfo.mHeight / adInfo.imageInfo.mWidth;
        }
        final NightModeAsyncImageView appIcon = this.appIcon;
        final ViewGroup.LayoutParams layoutParams = appIcon.getLayoutParams();
        if (layoutParams != null) {
            if (imageHeight > 0) {
                layoutParams.height = imageHeight;
            }
            appIcon.setLayoutParams(layoutParams);
        }
        if (this.adInfo.imageInfo != null) {
            final Image image = AppHelpers.toImage(this.adInfo.imageInfo);
            this.appIcon.setImage(image);
        }
        this.refreshContent();
    }
    
    /**
     * The ad block is hidden first and shown again only when adInfo exists, so with no ad it stays
     * hidden. When readWeixinName() is true the download area is filled in later by
     * QueryDownloadTask; otherwise the download widgets are hidden, the default button background
     * is set and the rating or size is shown at once.
     */
    public final void refreshContent() {
        DimensUtils.setViewVisibility(this.layout, View.GONE);
        if (this.adInfo != null) {
            DimensUtils.setViewVisibility(this.layout, View.VISIBLE);
            this.appNameView.setText(this.adInfo.appName);
            final String label = this.adInfo.label;
            if (!AppHelpers.isEmpty(label)) {
                this.appIconLabel.setText(label);
            }
            // Clears any compound drawables left on a reused button and centers its text before
            // the state-specific styling is applied.
            this.actionButton.setCompoundDrawables(null, null, null, null);
            this.actionButton.setGravity(Gravity.CENTER);
            if (AppData.getInstance3().readWeixinName()) {
                // The listener for the previous download id is unregistered before the new query,
                // so its callbacks stop reaching this holder; the query result decides whether to
                // register again. Stars and hot label are hidden until that result arrives.
                if (this.downloadInfo != null) {
                    new StringBuilder("downloadShortInfo.id = ").append(this.downloadInfo.id).append(" appName = ").append(this.adInfo.appName);
                    DownloadManager.getInstance().unregisterDownloadListener(this.context, this.downloadInfo.id, this.downloadListener);
                    this.starRating.setVisibility(View.GONE);
                    this.hotView.setVisibility(View.GONE);
                }
                else {
                    this.bindRating();
                }
                // Cancelling matters because onPostExecute returns early once cancelled, so an
                // older query cannot overwrite the state set up by a newer bind.
                if (this.queryTask != null && this.queryTask.getStatus() != AsyncTask.Status.FINISHED) {
                    this.queryTask.cancel(true);
                }
                // The download URL is the task's only argument; doInBackground reads it as
                // array[0].
                TaskExecutor.execute(this.queryTask = new QueryDownloadTask(), new String[] { this.adInfo.downloadUrl });
            }
            else {
                this.bindRating();
                this.successView.setVisibility(View.GONE);
                this.downloadTextView.setVisibility(View.GONE);
                this.progressBar.setVisibility(View.GONE);
                DimensUtils.setViewBackground((View) this.actionButton, AppHelpers.themedRes(R.drawable.appadv18_action_bg));
            }
        }
    }
    
    /**
     * Clamps rate to at most 10 and halves it onto a five-star scale: rate 7 gives 3.5 stars and
     * rate 15 gives 5.0. There is no lower clamp. A non-empty appSize takes priority and is shown
     * in the success area in place of stars and hot label. Otherwise a negative rate, such as -2
     * giving -1.0, shows the hot label instead of stars.
     */
    final void bindRating() {
        float rating = 0.0f;
        int score;
        if (this.adInfo.rate <= 10) {
            score = this.adInfo.rate;
        }
        else {
            score = 10;
        }
        rating = score / 2.0f;
        if (Logger.debug()) {
            new StringBuilder("rating = ").append(rating).append(" appName = ").append(this.adInfo.appName);
        }
        if (!AppHelpers.isEmpty(this.adInfo.appSize)) {
            DimensUtils.setViewVisibility(this.successView, View.VISIBLE);
            DimensUtils.setViewVisibility(this.downloadSuccessSize, View.VISIBLE);
            DimensUtils.setViewVisibility(this.starRating, View.GONE);
            DimensUtils.setViewVisibility(this.hotView, View.GONE);
            this.downloadSuccessSize.setText(this.adInfo.appSize);
        }
        else {
            DimensUtils.setViewVisibility(this.successView, View.GONE);
            if (rating < 0.0f) {
                this.starRating.setVisibility(View.GONE);
                this.hotView.setVisibility(View.VISIBLE);
            }
            else {
                this.starRating.setVisibility(View.VISIBLE);
                this.starRating.setRating(rating);
                this.hotView.setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * Each callback is posted to itemView, so all widget updates run on the UI thread whatever
     * thread calls onStatusChanged. The status argument selects the button text and style, and
     * downloadInfo.status refines the finished case.
     */
    final class DownloadProgressListener implements DownloadListener
    {
        /**
         * Id of the only download this listener reacts to; callbacks for any other id, or with
         * null info, are dropped. It holds 0 until setDownloadId is called.
         */
        long downloadId;
        
        @Override
        public final void setDownloadId(final long downloadId) {
            this.downloadId = downloadId;
        }
        
        @Override
        public final void onStatusChanged(final DownloadStatus2 info, final int status, final long totalBytes, final long currentBytes, final long extra) {
            AppAdViewHolder.this.itemView.post(new Runnable() {
                @Override
                public final void run() {
                    if (info != null && info.id == DownloadProgressListener.this.downloadId) {
                        new StringBuilder("mId = ").append(DownloadProgressListener.this.downloadId).append(" info.id = ").append(info.id).append(" appName = ").append(AppAdViewHolder.this.adInfo.appName);
                    }
                    else {
                        return;
                    }
                    try {
                        // The callback's info replaces downloadInfo, so later theming, clicks and
                        // the finished-case checks below all use this latest state.
                        AppAdViewHolder.this.downloadInfo = info;
                        AppAdViewHolder.this.starRating.setVisibility(View.GONE);
                        AppAdViewHolder.this.hotView.setVisibility(View.GONE);
                        AppAdViewHolder.this.progressBar.setVisibility(View.VISIBLE);
                        AppAdViewHolder.this.downloadTextView.setVisibility(View.VISIBLE);
                        AppAdViewHolder.this.successView.setVisibility(View.GONE);
                        String sizeText = "";
                        String actionText = "";
                        // status 1: running, 2: paused, 3: finished
                        if (status == 1) {
                            sizeText = AppHelpers.formatByteSize(currentBytes) + "/" + AppHelpers.formatByteSize(totalBytes);
                            actionText = AppAdViewHolder.this.resources.getString(R.string.feed_appad_pause);
                            DimensUtils.setViewBackground((View) AppAdViewHolder.this.actionButton, AppHelpers.themedRes(R.drawable.ad_action_btn_pause_bg));
                            AppAdViewHolder.this.actionButton.setTextColor(AppAdViewHolder.this.resources.getColor(AppHelpers.themedRes(R.color.ad_action_btn_pause_text_color)));
                        }
                        else if (status == 2) {
                            sizeText = AppHelpers.formatByteSize(currentBytes) + "/" + AppHelpers.formatByteSize(totalBytes);
                            actionText = AppAdViewHolder.this.resources.getString(R.string.feed_appad_resume);
                            DimensUtils.setViewBackground((View) AppAdViewHolder.this.actionButton, AppHelpers.themedRes(R.drawable.ad_action_btn_running_bg));
                            AppAdViewHolder.this.actionButton.setTextColor(AppAdViewHolder.this.resources.getColor(AppHelpers.themedRes(R.color.ad_action_btn_running_text_color)));
                        }
                        else if (status == 3) {
                            // In the finished case the success area replaces the download text and
                            // progress bar. downloadInfo.status 16 shows the total size with
                            // restart; 8 shows the total size with the ad's buttonText, or the
                            // open wording when that is empty, if the package is installed, and
                            // the complete wording if not. Any other status leaves both texts as
                            // empty strings.
                            AppAdViewHolder.this.successView.setVisibility(View.VISIBLE);
                            AppAdViewHolder.this.downloadTextView.setVisibility(View.GONE);
                            if (AppAdViewHolder.this.downloadInfo.status == 16) {
                                sizeText = AppHelpers.formatByteSize(totalBytes);
                                actionText = AppAdViewHolder.this.resources.getString(R.string.feed_appad_restart);
                                DimensUtils.setViewBackground((View) AppAdViewHolder.this.actionButton, AppHelpers.themedRes(R.drawable.ad_action_btn_running_bg));
                                AppAdViewHolder.this.actionButton.setTextColor(AppAdViewHolder.this.resources.getColor(AppHelpers.themedRes(R.color.ad_action_btn_running_text_color)));
                            }
                            else if (AppAdViewHolder.this.downloadInfo.status == 8) {
                                if (AppUtils.isInstalledApp(AppAdViewHolder.this.context, AppAdViewHolder.this.adInfo.packageName)) {
                                    if (!AppHelpers.isEmpty(AppAdViewHolder.this.adInfo.buttonText)) {
                                        actionText = AppAdViewHolder.this.adInfo.buttonText;
                                    }
                                    else {
                                        actionText = AppAdViewHolder.this.resources.getString(R.string.feed_appad_open);
                                    }
                                }
                                else {
                                    actionText = AppAdViewHolder.this.resources.getString(R.string.feed_appad_action_complete);
                                }
                                AppAdViewHolder.this.actionButton.setTextColor(AppAdViewHolder.this.resources.getColor(AppHelpers.themedRes(R.color.ad_action_btn_open_text_color)));
                                DimensUtils.setViewBackground((View) AppAdViewHolder.this.actionButton, AppHelpers.themedRes(R.drawable.ad_action_btn_open_bg));
                                sizeText = AppHelpers.formatByteSize(totalBytes);
                            }
                            AppAdViewHolder.this.progressBar.setVisibility(View.GONE);
                        }
                        // The percentage is computed in long arithmetic before the int cast:
                        // 3,000,000 of 12,000,000 bytes gives 25. A total of zero or less shows 0
                        // instead of dividing by zero.
                        if (totalBytes > 0L) {
                            AppAdViewHolder.this.progressBar.setProgress((int)(currentBytes * 100L / totalBytes));
                        }
                        else {
                            AppAdViewHolder.this.progressBar.setProgress(0);
                        }
                        // Exactly one of these two blocks runs: the finished case shows only the
                        // success area, and every other status keeps only the download text
                        // visible.
                        if (AppAdViewHolder.this.downloadTextView.getVisibility() == View.VISIBLE) {
                            AppAdViewHolder.this.downloadSizeView.setText(sizeText);
                            AppAdViewHolder.this.actionButton.setText(actionText);
                        }
                        if (AppAdViewHolder.this.successView.getVisibility() == View.VISIBLE) {
                            AppAdViewHolder.this.downloadSuccessSize.setText(sizeText);
                            AppAdViewHolder.this.actionButton.setText(actionText);
                        }
                    }
                    catch (Exception ex) {
                        // Any exception is printed and swallowed, leaving the widgets as far as
                        // the update had got.
                        ex.printStackTrace();
                    }
                }
            });
        }
    }
    
    /**
     * Looks up the stored download for the ad's URL on a background thread and applies it on the
     * UI thread in onPostExecute. A null array, an empty first URL or a null context returns null,
     * which onPostExecute treats as having no download.
     */
    final class QueryDownloadTask extends AsyncTask<String, Void, DownloadStatus2>
    {
        @Override
        protected final DownloadStatus2 doInBackground(final String... array) {
            if (array == null || (array.length > 0 && TextUtils.isEmpty(array[0])) || AppAdViewHolder.this.context == null) {
                return null;
            }
            final String url = array[0];
            return DownloadManager.getInstance().queryDownloadInfo(AppAdViewHolder.this.context, url);
        }
        
        @Override
        protected final void onPostExecute(final DownloadStatus2 result) {
            super.onPostExecute(result);
            if (!this.isCancelled()) {
                // Computed before the try block. When true, it forces the start state with the
                // update wording even if a valid download record exists.
                final boolean updateAvailable = AdUrlHandler.isAppInstalled(AppAdViewHolder.this.context, AppAdViewHolder.this.adInfo.version, AppAdViewHolder.this.adInfo.packageName);
                try {
                    AppAdViewHolder.this.downloadInfo = result;
                    // Without a valid, still present download (or when an update is offered) show the start button
                    if (!AppData.getInstance3().readWeixinName() || result == null || result.id <= -1L || DownloadManager.getInstance().isDownloadSuccessAndFileNotExist(AppAdViewHolder.this.context, result) || updateAvailable) {
                        // The listener for the discarded record is unregistered before
                        // downloadInfo is cleared, so later progress callbacks for that id no
                        // longer update this holder.
                        if (AppAdViewHolder.this.downloadInfo != null) {
                            DownloadManager.getInstance().unregisterDownloadListener(AppAdViewHolder.this.context, AppAdViewHolder.this.downloadInfo.id, AppAdViewHolder.this.downloadListener);
                        }
                        AppAdViewHolder.this.downloadInfo = null;
                        // A non-empty buttonText from the ad overrides both the update and the
                        // download wording. The stars or size from bindRating then replace the
                        // hidden download widgets.
                        if (AppHelpers.isEmpty(AppAdViewHolder.this.adInfo.buttonText)) {
                            String string;
                            if (updateAvailable) {
                                string = AppAdViewHolder.this.resources.getString(R.string.feed_appad_update);
                            }
                            else {
                                string = AppAdViewHolder.this.resources.getString(R.string.feed_appad_download);
                            }
                            AppAdViewHolder.this.actionButton.setText(string);
                        }
                        else {
                            AppAdViewHolder.this.actionButton.setText(AppAdViewHolder.this.adInfo.buttonText);
                        }
                        AppAdViewHolder.this.actionButton.setBackgroundResource(AppHelpers.themedRes(R.drawable.ad_action_btn_begin_bg));
                        AppAdViewHolder.this.actionButton.setTextColor(AppAdViewHolder.this.resources.getColor(AppHelpers.themedRes(R.color.ad_action_btn_begin_text_color)));
                        AppAdViewHolder.this.progressBar.setVisibility(View.GONE);
                        AppAdViewHolder.this.downloadTextView.setVisibility(View.GONE);
                        AppAdViewHolder.this.successView.setVisibility(View.GONE);
                        AppAdViewHolder.this.bindRating();
                    }
                    else {
                        // Registering gives DownloadManager the ad's creativeId as a string and
                        // its logExtra along with the shared listener, so progress for result.id
                        // flows into DownloadProgressListener.
                        if (result != null) {
                            new StringBuilder("result.id = ").append(result.id).append(" appName = ").append(AppAdViewHolder.this.adInfo.appName);
                            DownloadManager.getInstance().registerDownloadListener(AppAdViewHolder.this.context, result.id, AppAdViewHolder.this.downloadListener, String.valueOf(AppAdViewHolder.this.adInfo.creativeId), 2, AppAdViewHolder.this.adInfo.logExtra);
                        }
                        AppAdViewHolder.this.starRating.setVisibility(View.GONE);
                        AppAdViewHolder.this.hotView.setVisibility(View.GONE);
                        AppAdViewHolder.this.progressBar.setVisibility(View.VISIBLE);
                        AppAdViewHolder.this.successView.setVisibility(View.GONE);
                        AppAdViewHolder.this.downloadTextView.setVisibility(View.VISIBLE);
                        String sizeText = null;
                        String actionText = null;
                        // Reaching here means result is non-null with an id above -1. Status 16
                        // shows the total size with restart in the success area. 1 and 2 show
                        // current/total with pause and also register the listener. 8 shows current
                        // bytes with open or complete, depending on whether the package is
                        // installed. 4 shows current/total with resume. Any other status leaves
                        // both texts null.
                        switch (result.status) {
                            case 16: {
                                AppAdViewHolder.this.successView.setVisibility(View.VISIBLE);
                                AppAdViewHolder.this.downloadTextView.setVisibility(View.GONE);
                                sizeText = AppHelpers.formatByteSize(result.totalBytes);
                                actionText = AppAdViewHolder.this.resources.getString(R.string.feed_appad_restart);
                                AppAdViewHolder.this.progressBar.setVisibility(View.GONE);
                                DimensUtils.setViewBackground((View) AppAdViewHolder.this.actionButton, AppHelpers.themedRes(R.drawable.ad_action_btn_running_bg));
                                AppAdViewHolder.this.actionButton.setTextColor(AppAdViewHolder.this.resources.getColor(AppHelpers.themedRes(R.color.ad_action_btn_running_text_color)));
                                break;
                            }
                            case 1:
                            case 2: {
                                sizeText = AppHelpers.formatByteSize(result.currentBytes) + "/" + AppHelpers.formatByteSize(result.totalBytes);
                                actionText = AppAdViewHolder.this.resources.getString(R.string.feed_appad_pause);
                                DimensUtils.setViewBackground((View) AppAdViewHolder.this.actionButton, AppHelpers.themedRes(R.drawable.ad_action_btn_pause_bg));
                                AppAdViewHolder.this.actionButton.setTextColor(AppAdViewHolder.this.resources.getColor(AppHelpers.themedRes(R.color.ad_action_btn_pause_text_color)));
                                DownloadManager.getInstance().registerDownloadListener(AppAdViewHolder.this.context, result.id, AppAdViewHolder.this.downloadListener, String.valueOf(AppAdViewHolder.this.adInfo.creativeId), 2, AppAdViewHolder.this.adInfo.logExtra);
                                break;
                            }
                            case 8: {
                                if (AppUtils.isInstalledApp(AppAdViewHolder.this.context, AppAdViewHolder.this.adInfo.packageName)) {
                                    actionText = AppAdViewHolder.this.resources.getString(R.string.feed_appad_open);
                                }
                                else {
                                    actionText = AppAdViewHolder.this.resources.getString(R.string.feed_appad_action_complete);
                                }
                                AppAdViewHolder.this.actionButton.setTextColor(AppAdViewHolder.this.resources.getColor(AppHelpers.themedRes(R.color.ad_action_btn_open_text_color)));
                                DimensUtils.setViewBackground((View) AppAdViewHolder.this.actionButton, AppHelpers.themedRes(R.drawable.ad_action_btn_open_bg));
                                AppAdViewHolder.this.successView.setVisibility(View.VISIBLE);
                                AppAdViewHolder.this.downloadTextView.setVisibility(View.GONE);
                                sizeText = AppHelpers.formatByteSize(result.currentBytes);
                                AppAdViewHolder.this.progressBar.setVisibility(View.GONE);
                                break;
                            }
                            case 4: {
                                sizeText = AppHelpers.formatByteSize(result.currentBytes) + "/" + AppHelpers.formatByteSize(result.totalBytes);
                                actionText = AppAdViewHolder.this.resources.getString(R.string.feed_appad_resume);
                                DimensUtils.setViewBackground((View) AppAdViewHolder.this.actionButton, AppHelpers.themedRes(R.drawable.ad_action_btn_running_bg));
                                AppAdViewHolder.this.actionButton.setTextColor(AppAdViewHolder.this.resources.getColor(AppHelpers.themedRes(R.color.appad_v18_action_text)));
                                break;
                            }
                        }
                        // Same rule as in the listener: current*100/total in long arithmetic, or 0
                        // when the total is not positive.
                        if (result.totalBytes > 0L) {
                            AppAdViewHolder.this.progressBar.setProgress((int)(result.currentBytes * 100L / result.totalBytes));
                        }
                        else {
                            AppAdViewHolder.this.progressBar.setProgress(0);
                        }
                        // As in the listener, exactly one of these two blocks runs, because each
                        // case that shows the success area also hides the download text.
                        if (AppAdViewHolder.this.downloadTextView.getVisibility() == View.VISIBLE) {
                            AppAdViewHolder.this.downloadSizeView.setText(sizeText);
                            AppAdViewHolder.this.actionButton.setText(actionText);
                        }
                        if (AppAdViewHolder.this.successView.getVisibility() == View.VISIBLE) {
                            AppAdViewHolder.this.downloadSuccessSize.setText(sizeText);
                            AppAdViewHolder.this.actionButton.setText(actionText);
                        }
                    }
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }
}
