/*
 * Binds one large-image ad card in the feed and keeps its action button in step with the ad's
 * state. bindFeedItem maps the cell to one of three action types, looks up child views under
 * container, and fills the label, image, title, source and button. It then attaches click
 * listeners that either pass the click to the FeedActionHandler, dial a number, or start an app
 * download. For app-download cards, an AppAdDownloadTask asks DownloadManager for the URL's status
 * off the main thread, sets the button from the result, and registers the shared
 * AppAdDownloadListener, which repaints the button as the status changes. refresh undoes a bind
 * and is expected between two bindFeedItem calls; rootLayout, container and spacerView are never
 * assigned in this class, so they must be set before binding.
 */
package com.ss.android.article.base.feature.feed.video;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.ColorFilter;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.article.common.util.ErrorCodeResolver;
import com.bytedance.common.utility.DimensUtils;
import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.concurrent.TaskExecutor;
import com.ss.android.account.AccountManager2;
import com.ss.android.action.impression.ActionBaseFragment;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.feature.adstat.AdStayRecord;
import com.ss.android.article.base.feature.app.cache.ArticleCache;
import com.ss.android.article.base.feature.feed.FeedCardState;
import com.ss.android.article.base.feature.feed.Refreshable;
import com.ss.android.article.base.feature.feed.activity.InfoLayout;
import com.ss.android.article.base.feature.list.FeedActionHandler;
import com.ss.android.article.base.feature.model.ActionAdCell;
import com.ss.android.article.base.feature.model.AppAd;
import com.ss.android.article.base.feature.model.Article;
import com.ss.android.article.base.feature.model.CellRef;
import com.ss.android.article.base.ui.DuplicatePressedRelativeLayout;
import com.ss.android.article.base.utils.TimeFormatter;
import com.ss.android.article.common.NightModeAsyncImageView;
import com.ss.android.common.ad.AdEventLogger;
import com.ss.android.common.download.DownloadListener;
import com.ss.android.common.download.DownloadManager;
import com.ss.android.common.download.DownloadStatus2;
import com.ss.android.common.ui.view.UnPressableRelativeLayout;
import com.ss.android.common.util.AppUtils;
import com.ss.android.feed.R;
import com.ss.android.image.AsyncImageView;
import com.ss.android.image.FeedLoader;
import com.ss.android.image.model.ImageInfo;
import com.ss.android.newmedia.util.AdUrlHandler;
import com.ss.android.theme.NightModeHelper;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * Holds the card's view references and the state of its current bind, shared by the bind, click,
 * download task and listener code below.
 */
public final class FeedAdViewHolder extends ActionBaseFragment implements FeedCardState, Refreshable {
    /**
     * Set true by bindFeedItem and cleared only by refresh. A second bind without refresh hits the
     * warning branch, which refreshes first.
     */
    private boolean bound;
    protected Context context;
    private FeedActionHandler clickHandler;
    private AppData appInstance;

    /**
     * Width passed to TimeFormatter.calcImageHeight when sizing the large image; imageHeight is
     * the last argument of that call.
     */
    public int imageWidth;
    public int imageHeight;
    public CellRef feedItem;
    protected AppAd appAd;
    protected ActionAdCell embedAd;
    private Article adData;
    private String feedSource;
    /**
     * Set by bindLargeImage from loadFlag, returned by isLoaded, and cleared by resetLoaded and
     * refresh.
     */
    private boolean imageReady;
    public View itemView;
    /**
     * Stays -1 until a bind picks a type. The value drives button text, listeners and download
     * handling: 2 for a cell of type 0 with adKind 3, 1 for cell type 10, and 0 for type 0 with
     * adKind 0.
     */
    private int actionType = -1;
    /**
     * Row position forwarded to clickHandler.handleItemClick by onItemClick.
     */
    private int position = -1;
    /**
     * Flag shared with the creator of this holder; bindLargeImage reads it to decide whether
     * pending images load now.
     */
    private AtomicBoolean loadFlag;

    /**
     * The view fields below are looked up from container on each bind, except rootLayout,
     * container, spacerView and imageLoader, which are set from outside.
     */
    public DuplicatePressedRelativeLayout rootLayout;
    public AsyncImageView largeImage;
    public TextView adTitle;
    public UnPressableRelativeLayout bottomLayout;
    public ImageView avatarView;
    public TextView avatarText;
    public TextView sourceNameView;
    public TextView labelView;
    public RelativeLayout largeImageLayout;
    public ViewGroup container;
    public FeedLoader imageLoader;
    public InfoLayout infoLayout;
    public ImageView spacerView;

    public RelativeLayout btnLayout;
    public TextView actionText;
    public ProgressBar progressBar;
    /**
     * Latest download status, set by the task's result or by the listener. Its id is used to
     * unregister downloadListener, and it is passed to handleAdClick.
     */
    public DownloadStatus2 downloadInfo;
    public View coverTopView;

    /**
     * Night mode this holder last painted with. bindFeedItem compares it with
     * AppData.isGuardPassed() to detect a change.
     */
    public boolean nightMode = false;
    /**
     * Night color filter for the avatar while nightMode is on, otherwise null.
     */
    private ColorFilter nightFilter;
    protected final Resources resources;
    /**
     * Most recent status query. It is cancelled when a new bind starts another and when refresh
     * runs.
     */
    private AppAdDownloadTask downloadTask;
    /**
     * A single instance is registered and unregistered for each download, so unregister calls
     * match the earlier registration by reference.
     */
    public final AppAdDownloadListener downloadListener = new AppAdDownloadListener();

    /**
     * Added to container's tree observer at the end of bindFeedItem. It removes itself on the
     * first pre-draw and returns true so that frame still draws; refresh also removes it in case
     * no draw happened.
     */
    private ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {

        @Override
        public final boolean onPreDraw() {
            container.getViewTreeObserver().removeOnPreDrawListener(this);
            return true;
        }

    };
    /**
     * Used on the button of app-download cards. It starts the download flow with click type 2,
     * while a row click uses type 1.
     */
    private View.OnClickListener secondaryClickListener = new View.OnClickListener() {

        @Override
        public final void onClick(View v) {
            startDownload(2);
        }
    };
    /**
     * Used on the root of every card type, and also on the button of detail cards.
     */
    private View.OnClickListener primaryClickListener = new View.OnClickListener() {

        @Override
        public final void onClick(View view) {
            // The same timestamp goes to the cell's read time and the article's read mark. A
            // type 0 cell marks its article read, and other cells are saved whole. onItemClick
            // runs even when there is no context, item or cache.
            Context context = FeedAdViewHolder.this.context;
            final CellRef item = feedItem;
            if (context != null && item != null) {
                ArticleCache cache = ArticleCache.getInstance(context);
                if (cache != null) {
                    final long maskCurTime = System.currentTimeMillis();
                    item.setReadTime(maskCurTime);
                    if (item.cellType == 0) {
                        final Article article = item.article;
                        if (article != null) {
                            article.publishTime = maskCurTime;
                            cache.markItemRead(article);
                        }
                    } else {
                        cache.saveCellItem(item);
                    }
                }
            }
            onItemClick(view);
        }
    };
    /**
     * Used on the button of call cards. It logs a click event with the card's creative id, then
     * dials when the embedded ad asks for a call.
     */
    private View.OnClickListener callClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            if (embedAd != null && context != null) {
                JSONObject extraObj = new JSONObject();
                try {
                    // log_extra is added only when present, so the logged object may be empty.
                    if (!AppHelpers.isEmpty(embedAd.logExtra)) {
                        extraObj.put("log_extra", embedAd.logExtra);
                    }
                    AdEventLogger.onEvent(context, "embeded_ad", "click",
                            embedAd.creativeId,
                            2L, extraObj, 2);
                }

                catch (Exception ex) {/*
                                     * catch nothing
                                     */}

                // Switches on the embedded ad's own actionType, not the holder's field. Only value
                // 1 with a non-empty phone number logs a call event and dials.
                switch (embedAd.actionType) {
                case 1:
                    if (!AppHelpers.isEmpty(embedAd.phoneNumber)) {
                        try {
                            AdEventLogger.onEvent(context, "feed_call", "click_call",
                                    embedAd.creativeId,
                                    embedAd.actionType, extraObj,
                                    2);
                            AppUtils.callPhone(context, embedAd.phoneNumber);
                        }

                        catch (Exception ex) {/*
                                             * catch nothing
                                             */}
                    }
                    break;
                default:
                    break;
                }

            }
        }
    };

    /**
     * context must be non-null, since its resources are read at once. imageWidth and imageHeight
     * size the large image, and loadFlag is kept by reference, not copied.
     */
    public FeedAdViewHolder(Context context, FeedActionHandler onClick, int imageWidth, int imageHeight, AtomicBoolean loadFlag) {
        this.context = context;
        this.clickHandler = onClick;
        AccountManager2.getInstance();
        this.appInstance = AppData.getInstance();
        resources = this.context.getResources();
        this.imageWidth = imageWidth;
        context.getResources().getDimensionPixelSize(R.dimen.source_icon_height);
        context.getResources().getDimensionPixelSize(R.dimen.source_icon_max_width);
        this.imageHeight = imageHeight;
        this.loadFlag = loadFlag;
    }
    
    @Override
    public final boolean isLoaded() {
        return imageReady;
    }

    @Override
    public final void resetLoaded() {
        this.imageReady = false;
    }

    /**
     * If TimeFormatter finds an ImageInfo for largeImage, this shows it and sets the
     * tag_image_info tag to null. When no info is found, it does nothing.
     */
    @Override
    public final void loadImages() {
        final ImageInfo oldInfo = TimeFormatter.getImageInfo(largeImage);
        if (oldInfo != null) {
            AppHelpers.showImage(largeImage, oldInfo);
            largeImage.setTag(R.id.tag_image_info, null);
        }
    }

    // ===Apply Night mode===
    private void applyNightMode() {
        if (largeImageLayout != null) {
            NightModeAsyncImageView niv = (NightModeAsyncImageView) largeImage;
            niv.updateNightMode(nightMode);
            adTitle.setTextColor(AppHelpers.getColorStateList(context, R.color.ssxinzi10));
            coverTopView.setBackgroundResource(AppHelpers.themedRes(R.drawable.thr_shadow_video));
        }

        if (bottomLayout != null) {
            avatarView.setColorFilter(nightFilter);
            avatarText.setTextColor(AppHelpers.getColor(context, R.color.ssxinzi7));
            avatarText.setBackgroundResource(AppHelpers.themedRes(R.drawable.circle_solid_mian7));
            sourceNameView.setTextColor(AppHelpers.getColorStateList(context, R.color.ssxinzi1_selector));
        }
    }

    // ===Bind data===
    private void bindLargeImage(AsyncImageView image, ImageInfo info) {
        if (info != null && info.isValid() && image != null) {
            AppHelpers.showImage(image, info);
            image.setTag(R.id.tag_image_info, null);
            DimensUtils.updateLayout(image, -3, TimeFormatter.calcImageHeight(info, imageWidth, true, imageHeight));
            DimensUtils.setViewVisibility(image, View.VISIBLE);
        }

        // A false loadFlag shows pending images now and leaves imageReady false. A true flag loads
        // nothing more here and makes isLoaded report true.
        if (!loadFlag.get()) {
            loadImages();
            imageReady = false;
        }
        else {
            imageReady = true;
        }
    }

    /**
     * An empty or null label falls back to the ad_label_new string. The style comes from the
     * cell's labelStyle.
     */
    private void bindLabel(String label, int style) {
        if (AppHelpers.isEmpty(label))
            label = resources.getString(R.string.ad_label_new);

        if (labelView != null ) {
            DimensUtils.setViewVisibility(labelView, View.VISIBLE);
            AppHelpers.showLabel(context, labelView, style, label, R.drawable.label_bg);
        }
    }

    /**
     * Title text is set only when non-empty, so an empty title keeps the view's previous text.
     * Source text and avatar follow the same rule.
     */
    private void bindActionButton(String title, String btnText, String sourceStr, String sourceAvatar){
        if (adTitle != null && !AppHelpers.isEmpty(title)){
            DimensUtils.setText(adTitle, title);
            DimensUtils.setViewVisibility(adTitle, View.VISIBLE);
        }

        if (actionText != null) {
            // Text supplied by the ad wins. Otherwise actionType picks the string: 1 gives
            // feed_appad_download, 2 gives feed_actionad_call, and 0 gives ad_label_detail.
            if (!AppHelpers.isEmpty(btnText)) {
                DimensUtils.setText(actionText, btnText);
            } else {
                if (actionType == 1) {
                    DimensUtils.setText(actionText, resources.getString(R.string.feed_appad_download));
                } else if (actionType == 2) {
                    DimensUtils.setText(actionText, resources.getString(R.string.feed_actionad_call));
                } else if (actionType == 0){
                    DimensUtils.setText(actionText, resources.getString(R.string.ad_label_detail));
                }
            }
            DimensUtils.setViewVisibility(btnLayout, View.VISIBLE);

            //begin ad btn bg/text
            if (actionType != 1) {
                btnLayout.setBackgroundResource(AppHelpers.themedRes(R.drawable.ad_action_btn_begin_bg));
                DimensUtils.setViewVisibility(progressBar, View.GONE);
                actionText.setTextColor(AppHelpers.getColor(context, R.color.ssxinzi6));
                actionText.setTextSize(14);
            }

            if (sourceNameView != null && !AppHelpers.isEmpty(sourceStr)) {
	            DimensUtils.setText(sourceNameView, sourceStr);
            }

            // An avatar URL is preferred. Without one, the first character of the source is shown
            // in avatarText instead, so a source "Sample" shows "S".
            if (avatarView != null && !AppHelpers.isEmpty(sourceAvatar)) {
                DimensUtils.setViewVisibility(avatarView, View.VISIBLE);
                imageLoader.loadImage(avatarView, sourceAvatar);
                if (nightMode) {
                    avatarView.setColorFilter(nightFilter);
                }
            } else if (avatarText != null && !AppHelpers.isEmpty(sourceStr)) {
                DimensUtils.setViewVisibility(avatarText, View.VISIBLE);
                DimensUtils.setText(avatarText, sourceStr.substring(0, 1));
                // The round-corner style comes from feedItem, so this must only run during a bind.
                AppHelpers.roundCorners(avatarText, feedItem.sourceIconStyle);
            }
        }
    }

    /**
     * A null item or an unsupported cell type returns before bound, feedItem or position change,
     * so the holder keeps its previous content.
     */
    public final void bindFeedItem(CellRef item, int position) {
        if (item == null)
            return;

        if (item.cellType == 0 && item.adKind == 3)
            actionType = 2;
        else if (item.cellType == 10)
            actionType = 1;
        else if (item.cellType == 0 && item.adKind == 0)
            actionType = 0;
        else
            return;

        // Binding over a bound holder first refreshes it, which cancels its download query and
        // listener.
        if (bound) {
            // Should not happen
            Logger.w("status dirty ! This should not occur !");
            refresh();
        }
        bound = true;

        this.feedItem = item;
        this.position = position;

        // Example: painted in day mode while isGuardPassed() now returns true. The status has
        // changed, so the root tree, the spacer and the views found by the previous bind are
        // repainted before the new lookups.
        boolean nightModeStatusChanged = nightMode != AppData.isGuardPassed();
        if (nightModeStatusChanged) {
            nightMode = AppData.isGuardPassed();
            nightFilter = nightMode ? ErrorCodeResolver.getNightColorFilter() : null;
            NightModeHelper.applyNightMode(rootLayout, nightMode);
            spacerView.setBackgroundColor(AppHelpers.getColor(context, R.color.divider));
            applyNightMode();
        }

        int fontsize;

        if (feedItem != null) {
            spacerView.setVisibility(View.VISIBLE);
            // Reads the mode again so nightMode and nightFilter match the global state even when
            // no change was detected.
            nightMode = AppData.isGuardPassed();
            nightFilter = nightMode ? ErrorCodeResolver.getNightColorFilter() : null;
            appAd = feedItem.appAdCell;
            embedAd = feedItem.actionAdCell;
            adData = feedItem.article;
            feedSource = feedItem.sourceAvatar;
            // Views are looked up again on each bind because the fields may hold views from an
            // earlier layout.
            if (container != null) {
                largeImageLayout = (RelativeLayout) container.findViewById(R.id.ad_large_image_layout);
                if (largeImageLayout != null) {
                    largeImage = (AsyncImageView) largeImageLayout.findViewById(R.id.large_image);
                    adTitle = (TextView) largeImageLayout.findViewById(R.id.ad_title);
                    coverTopView = largeImageLayout.findViewById(R.id.cover_top_shaow);
                }
                bottomLayout = (UnPressableRelativeLayout) container.findViewById(R.id.ad_bottom_layout);
                if (bottomLayout != null) {
                    avatarView = (ImageView) bottomLayout.findViewById(R.id.ad_avatar);
                    avatarText = (TextView) bottomLayout.findViewById(R.id.ad_avatar_tv);
                    sourceNameView = (TextView) bottomLayout.findViewById(R.id.ad_source_tv_name);
                    // Caps the source name at 150dp converted to pixels. The conversion depends on
                    // screen density, for example 300px at density 2.
                    sourceNameView.setMaxWidth((int)DimensUtils.dip2Px(context, 150));
                    labelView = (TextView) bottomLayout.findViewById(R.id.ad_label);
                }

                btnLayout = (RelativeLayout) container.findViewById(R.id.ad_btn_layout);
                if (bottomLayout != null) {
                    progressBar = (ProgressBar) btnLayout.findViewById(R.id.app_ad_progress);
                    actionText = (TextView) btnLayout.findViewById(R.id.ad_tv);
                }
                infoLayout = (InfoLayout) container.findViewById(R.id.info_layout_group);
            }

            // Runs after the lookups so the views just found also get night colors. The earlier
            // call covered only views from the previous bind.
            if (nightMode) {
                applyNightMode();
            }

            if (largeImageLayout != null)
                DimensUtils.setViewVisibility(largeImageLayout, View.VISIBLE);

            if (coverTopView != null)
                DimensUtils.setViewVisibility(coverTopView, View.VISIBLE);

            if (feedItem != null) {
                if(spacerView != null){
                    // Makes the spacer 11dp tall with 0.5dp padding at top and bottom, so the
                    // ssxinxian1 background shows as thin lines around the ssxinmian3 fill. dip2Px
                    // results are cast to int: at density 2 this is 22px and 1px, and at density
                    // 1.5 the padding truncates from 0.75 to 0.
                    DimensUtils.updateLayoutMargin(spacerView, 0, -3, 0, -3);
                    DimensUtils.updateLayout(spacerView, -3, (int) DimensUtils.dip2Px(context, 11));
                    spacerView.setBackgroundResource(AppHelpers.themedRes(R.color.ssxinxian1));
                    spacerView.setImageResource(AppHelpers.themedRes(R.color.ssxinmian3));
                    int paddingInPx = (int)DimensUtils.dip2Px(context, 0.5f);
                    spacerView.setPadding(0, paddingInPx, 0, paddingInPx);
                }

                // Each type reads from its own model. Call cards read embedAd, detail cards read
                // the article with a fixed detail button text, and download cards read appAd and
                // also show the progress bar. A missing model leaves the views as they were.
                if (actionType == 2) {
                    if (embedAd != null){
                        bindLabel(embedAd.label, feedItem.labelStyle);
                        bindLargeImage(largeImage, embedAd.imageInfo);
                        bindActionButton(embedAd.title, embedAd.btnText, embedAd.source, feedSource);
                    }
                } else if (actionType == 0) {
                    if (adData != null){
                        bindLabel(feedItem.adLabel, feedItem.labelStyle);
                        bindLargeImage(largeImage, adData.largeImageList);
                        bindActionButton(adData.title, resources.getString(R.string.ad_label_detail), adData.source, feedSource);
                    }
                } else if (actionType == 1) {
                    if (appAd != null) {
                        bindLabel(appAd.label, feedItem.labelStyle);
                        bindLargeImage(largeImage, appAd.imageInfo);
                        bindActionButton(appAd.title, appAd.buttonText, appAd.source, feedSource);
                        DimensUtils.setViewVisibility(progressBar, View.VISIBLE);
                    }
                }
            }

            // The root always gets primaryClickListener. The button gets the call listener, the
            // download listener, or the same primary listener, depending on the type.
            if (actionType == 2) {
                bindClickListener(rootLayout, primaryClickListener);
                bindClickListener(btnLayout, callClickListener);
            } else if (actionType == 1) {
                bindClickListener(rootLayout, primaryClickListener);
                bindClickListener(btnLayout, secondaryClickListener);
            } else if (actionType == 0) {
                bindClickListener(rootLayout, primaryClickListener);
                bindClickListener(btnLayout, primaryClickListener);
            }

            // For download cards, any earlier listener registration and unfinished query are
            // dropped before a new query runs for appAd.downloadUrl. This stops an old result from
            // painting this bind's button.
            if (actionType == 1) {
                final AppData app = AppData.getInstance();
                if (app.readWeixinName()) {
                    if (this.downloadInfo != null){
                        DownloadManager.getInstance().unregisterDownloadListener(context,
                                this.downloadInfo.id, downloadListener);
                    }
                    if (this.downloadTask != null
                            && this.downloadTask.getStatus() != AsyncTask.Status.FINISHED){
                        this.downloadTask.cancel(true);
                    }
                    this.downloadTask = new AppAdDownloadTask();
                    TaskExecutor.execute(this.downloadTask, new String[]{this.appAd.downloadUrl});
                } else {
                    DimensUtils.setViewVisibility(progressBar, View.GONE);
                    DimensUtils.setViewBackgroundWithPadding(btnLayout, AppHelpers.themedRes(R.drawable.appadv18_action_bg));
                }
            }
        }
        fontsize = this.appInstance.fontSize;
        // Reads container after the null-guarded block above, so container must be set even when
        // lookups are skipped.
        container.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
    }

    /**
     * Order matters: bound is cleared first so the next bind does not warn. Task and listener are
     * dropped before the views are hidden, and their exceptions are swallowed so the view reset
     * always runs.
     */
    @Override
    public final void refresh() {
        this.bound = false;
        container.getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
        container.setTouchDelegate(null);
        try {
            if (downloadTask != null && downloadTask.getStatus() != AsyncTask.Status.FINISHED) {
                downloadTask.cancel(true);
            }
            if (downloadInfo != null) {
                DownloadManager.getInstance().unregisterDownloadListener(context, downloadInfo.id, downloadListener);
            }
        } catch (Exception e) {
        }
        imageReady = false;
        bindClickListener(rootLayout, null);
        bindClickListener(btnLayout, null);
        DimensUtils.setViewVisibility(btnLayout, View.GONE);
        DimensUtils.setViewVisibility(largeImageLayout, View.GONE);
        DimensUtils.setViewVisibility(progressBar, View.GONE);
        DimensUtils.setViewVisibility(coverTopView, View.GONE);
        ImageView largeImageView = this.largeImage;
        // Cancels any pending load, then clears the drawable so a reused row does not show the
        // previous ad's picture.
        AppHelpers.cancelImage(largeImageView);
        if (largeImageView != null) {
            largeImageView.setImageDrawable(null);
        }
    }

    /**
     * Does nothing when either the view or the listener is null.
     */
    private static void bindClickListener(View view, View.OnClickListener listener) {
        if (view != null && listener != null) {
            view.setOnClickListener(listener);
        }
    }

    /**
     * Queries the download status of one URL in the background, then paints the holder's button on
     * the main thread from the result.
     */
    public final class AppAdDownloadTask extends AsyncTask<String, Void, DownloadStatus2> {
        private FeedAdViewHolder holder;

        public AppAdDownloadTask() {
            this.holder = FeedAdViewHolder.this;
        }

        @Override
        protected final DownloadStatus2 doInBackground(String... input) {
            DownloadStatus2 result = null;
            if (input != null && (input.length <= 0 || !TextUtils.isEmpty(input[0]))) {
                if (this.holder.context != null) {
                    String url = input[0];
                    // Looks up the download by its URL. result stays null when there is no
                    // context.
                    result = DownloadManager.getInstance().queryDownloadInfo(this.holder.context, url);

                    if (result != null) {
                        new StringBuilder("result.id = ").append(result.id).append(" url = ").append(url)
                                .append(" fileName = ").append(result.filePath);
                    }
                }
            }

            return result;
        }

        /**
         * A cancelled task paints nothing, which is how refresh and a newer bind stop stale
         * results. Any exception is printed and ignored.
         */
        @Override
        protected final void onPostExecute(DownloadStatus2 result) {
            super.onPostExecute(result);
            boolean cancel = isCancelled();
            try {
                if (!cancel){
                    final AppData app = AppData.getInstance();

                    // markRead is true when AdUrlHandler reports the app installed for the ad's
                    // open or web URL.
                    boolean markRead = AdUrlHandler.isAppInstalled(
                            this.holder.context, this.holder.appAd.openUrl,
                            this.holder.appAd.webUrl);
                    // A known download (id above -1) that is not in a finished-but-missing-file
                    // state, with the app not installed, shows its live status. Every other case
                    // resets the button to its starting look.
                    if (app.readWeixinName() && result != null && result.id > -1
                            && !DownloadManager.getInstance().isDownloadSuccessAndFileNotExist(
                                    this.holder.context, result)) {
                        if (!markRead){
                            if (result != null) {
                                new StringBuilder("result.id = ").append(result.id)
                                        .append(" fileName = ").append(result.filePath);
                                DownloadManager.getInstance().registerDownloadListener(this.holder.context,
                                        result.id, downloadListener,
                                        String.valueOf(this.holder.appAd.adId), 1,
                                        this.holder.appAd.logExtra);
                            }
                            this.holder.downloadInfo = result;

                            String strId;

                            this.holder.progressBar.setVisibility(View.VISIBLE);

                            // Status 1 or 2 shows the pause text, 4 the resume text, 8 open or
                            // complete depending on whether the APK is installed, and 16 the
                            // restart text. Any other status leaves the text null.
                            switch (result.status) {
                            case 1:
                            case 2:
                                strId = this.holder.resources
                                .getString(R.string.feed_appad_pause);
                                DimensUtils.setViewBackgroundWithPadding(this.holder.btnLayout, AppHelpers.themedRes(R.color.transparent));
                                this.holder.setActionTextColor(R.color.ssxinzi8);
                                DownloadManager.getInstance().registerDownloadListener(this.holder.context,
                                        result.id, downloadListener,
                                        String.valueOf(this.holder.appAd.adId), 1,
                                        this.holder.appAd.logExtra);
                                break;
                            case 4:
                                strId = this.holder.resources.
                                getString(R.string.feed_appad_resume);
                                DimensUtils.setViewBackgroundWithPadding(this.holder.btnLayout, AppHelpers.themedRes(R.color.transparent));
                                this.holder.setActionTextColor(R.color.ssxinzi8);
                                break;
                            case 8:
                                String btnText3 = AppUtils
                                .isApkInstalled(this.holder.context,
                                        result.filePath) ? this.holder.resources
                                                .getString(R.string.feed_appad_open)
                                                : this.holder.resources
                                                .getString(R.string.feed_appad_action_complete);
                                this.holder.setActionTextColor(R.color.ad_action_btn_open_text_color);
                                DimensUtils.setViewBackgroundWithPadding(holder.btnLayout, AppHelpers.themedRes(R.drawable.ad_action_btn_open_bg));
                                holder.progressBar.setVisibility(View.GONE);
                                strId = btnText3;
                                break;
                            case 16:
                                strId = this.holder.resources
                                .getString(R.string.feed_appad_restart);
                                DimensUtils.setViewBackgroundWithPadding(this.holder.btnLayout, AppHelpers
                                        .themedRes(R.drawable.ad_action_btn_running_bg));
                                this.holder.setActionTextColor(R.color.ad_action_btn_running_text_color);
                                this.holder.progressBar.setVisibility(View.GONE);
                                break;
                            default:
                                strId = null;
                                break;
                            }
                            // Progress is a whole-number percent. For example, 30 of 120 bytes
                            // gives 30*100/120 = 25, and an unknown total of 0 shows 0 instead of
                            // dividing.
                            if (result.totalBytes > 0) {
                                int progress = (int) (result.currentBytes
                                        * 100 / result.totalBytes);
                                this.holder.progressBar.setProgress(progress);
                            } else {
                                this.holder.progressBar.setProgress(0);
                            }
                            this.holder.actionText.setText(strId);
                        }
                        else {
                             // This branch is reached only when markRead is true, so the text is
                             // feed_appad_update.
                             if (this.holder.downloadInfo != null){
                                DownloadManager.getInstance().unregisterDownloadListener(this.holder.context,
                                        this.holder.downloadInfo.id, downloadListener);
                            }
                            this.holder.downloadInfo = null; // clear last download info
                            this.holder.actionText.setText(markRead? this.holder.resources
                            .getString(R.string.feed_appad_update) : this.holder.resources
                            .getString(R.string.feed_appad_download));
                            this.holder.btnLayout.setBackgroundResource(AppHelpers.themedRes(R.drawable.ad_action_btn_begin_bg));
                            this.holder.setActionTextColor(R.color.ad_action_btn_begin_text_color);
                            this.holder.progressBar.setVisibility(View.GONE);
                        }
                    }
                    else {
                        // Without the readWeixinName condition, a usable result, or an existing
                        // file, any old listener is unregistered and downloadInfo is cleared. The
                        // button then offers update when the app is installed, and download when
                        // it is not.
                        if (this.holder.downloadInfo != null){
                            DownloadManager.getInstance()
                            .unregisterDownloadListener(
                                    this.holder.context,
                                    this.holder.downloadInfo.id,
                                    downloadListener);
                        }
                        this.holder.downloadInfo = null; // clear last download info
                        this.holder.actionText.setText(markRead? this.holder.resources
                        .getString(R.string.feed_appad_update) : this.holder.resources
                        .getString(R.string.feed_appad_download));
                        this.holder.btnLayout
                        .setBackgroundResource(AppHelpers.themedRes(R.drawable.ad_action_btn_begin_bg));
                        this.holder.setActionTextColor(R.color.ad_action_btn_begin_text_color);
                        this.holder.progressBar.setVisibility(View.GONE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Receives DownloadManager status callbacks for the download this card registered, and
     * repaints the button from them.
     */
    final class AppAdDownloadListener implements DownloadListener {
        long downloadId;

        @Override
        public final void setDownloadId(long id) {
            // Stores the id that onStatusChanged compares against incoming info.
            downloadId = id;
        }

        @Override
        public final void onStatusChanged(
                final DownloadStatus2 info, final int status, final long total, final long downloaded, long appStartId) {
            // Posting to rootLayout moves the UI work onto the view's thread. The id check drops
            // callbacks for other downloads.
            rootLayout.post(new Runnable() {
                @Override
                public final void run() {
                    if (info == null|| info.id != downloadId) {
                        return;
                    }
                    new StringBuilder("mId = ").append(downloadId).append(" info.id = ").append(info.id)
                            .append(" fileName = ").append(info.filePath);
                    try {
                        downloadInfo = info;
                        String btnText = "";
                        progressBar.setVisibility(View.VISIBLE);
                        btnLayout.setVisibility(View.VISIBLE);
                        // Status 1 shows the pause text.
                        if (status == 1) {
                            new StringBuilder("mAppAd.mId = ").append(appAd.adId)
                                    .append(", status == DownloadNotifier.TYPE_ACTIVE");
                            btnText = resources.getString(R.string.feed_appad_pause);
                            DimensUtils.setViewBackgroundWithPadding(btnLayout, AppHelpers.themedRes(R.color.transparent));
                            setActionTextColor(R.color.ssxinzi8);
                        }
                        else if (status == 2) {
                            new StringBuilder("mAppAd.mId = ").append(appAd.adId)
                                    .append(", status == DownloadNotifier.TYPE_WAITING");
                            btnText = resources.getString(R.string.feed_appad_resume);
                            DimensUtils.setViewBackgroundWithPadding(btnLayout, AppHelpers.themedRes(R.color.transparent));
                            setActionTextColor(R.color.ssxinzi8);
                            AdStayRecord record = AppHelpers.getAdStayRecord(appAd.adId);
                            if (record != null) {
                                record.spendTime  += (System.currentTimeMillis() - record.startTime);
                                record.startTime = System.currentTimeMillis();
                                AppHelpers.saveAdStayRecord(record, false);
                            }
                        }
                        else if (status == 3) {
                            new StringBuilder("mAppAd.mId = ").append(appAd.adId)
                                    .append(", status == DownloadNotifier.TYPE_COMPLETE");
                            progressBar.setVisibility(View.GONE);
                            if (downloadInfo.status == 16) {
                                AdStayRecord record = AppHelpers.getAdStayRecord(appAd.adId);
                                new StringBuilder("mAppAd.mId = ").append(appAd.adId)
                                        .append(", download fail");
                                if (record != null) {
                                    // Duration is the open stretch plus banked time. Example:
                                    // startTime 4000, now 9000, spendTime 3500 gives 8500.
                                    long duration = System.currentTimeMillis()
                                            - record.startTime + record.spendTime;
                                    String failedReason = getFailedReason(downloadInfo.id);
                                    JSONObject object = new JSONObject();
                                    object.put("fail_status", failedReason);
                                    object.put("duration", duration);
                                    object.put("log_extra", appAd.logExtra);
                                    new StringBuilder("mAppAd.mId = ").append(appAd.adId)
                                            .append(", download fail, duration = ").append(duration)
                                            .append(", failedReason = ").append(failedReason);
                                    AdEventLogger.onEvent(context, "feed_download_ad", "download_fail", appAd.adId, duration, object, 2);
                                    AppHelpers.saveAdStayRecord(record, true);
                                }

                                btnText = resources.getString(R.string.feed_appad_restart);
                                DimensUtils.setViewBackgroundWithPadding(btnLayout, AppHelpers.themedRes(R.drawable.ad_action_btn_running_bg));
                                setActionTextColor(R.color.ad_action_btn_running_text_color);
                            }
                            else if (downloadInfo.status == 8) {
                                // When the APK is installed, the ad's own button text is used if
                                // it has one, otherwise the open string. When it is not installed,
                                // the text is action complete.
                                btnText = AppUtils.isApkInstalled(context, downloadInfo.filePath)
                                        ? (AppHelpers.isEmpty(appAd.buttonText) ? resources
                                                .getString(R.string.feed_appad_open): appAd.buttonText)
                                                : resources.getString(R.string.feed_appad_action_complete);
                                        setActionTextColor(R.color.ad_action_btn_open_text_color);
                                        DimensUtils.setViewBackgroundWithPadding(btnLayout, AppHelpers.themedRes(R.drawable.ad_action_btn_open_bg));
                                        AdStayRecord record = AppHelpers.getAdStayRecord(appAd.adId);
                                        if (record != null) {
                                            long duration = System.currentTimeMillis()
                                                    - record.startTime + record.spendTime;
                                            new StringBuilder("mAppAd.mId = ").append(appAd.adId)
                                                    .append(", download success, duration = ").append(duration);
                                            AdEventLogger.onEventWithLogExtra(context, "feed_download_ad", "download_success", appAd.adId, duration, appAd.logExtra, 2);
                                            AppHelpers.saveAdStayRecord(record, true);
                                        }
                            }
                            progressBar.setVisibility(View.GONE);
                        }

                        // Same percent as the task, e.g. 50 of 200 gives 25. A total of 0 shows 0.
                        if (total > 0) {
                            int progress = (int) (downloaded * 100 / total);
                            progressBar.setProgress(progress);
                        } else {
                            progressBar.setProgress(0);
                        }

                        // Text is written only while the button layout is visible.
                        if (btnLayout.getVisibility() == View.VISIBLE){
                            actionText.setText(btnText);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Resolves the themed color through resources and sets the text size to 14, which
     * setTextSize(float) reads as sp.
     */
    final void setActionTextColor(int colorRes) {
        actionText.setTextColor(resources.getColor(AppHelpers.themedRes(colorRes)));
        actionText.setTextSize(14);
    }

    /**
     * Records the click time on the ad. With readWeixinName true, handleAdClick receives the
     * current downloadInfo and the shared listener; otherwise both are null.
     */
    final void startDownload(int clickType) {
        if (this.appAd != null) {
            this.appAd.clickTime = System.currentTimeMillis();
            AppData app = AppData.getInstance();
            if (app.readWeixinName()){
                this.appAd.handleAdClick(this.context, clickType,
                        this.downloadInfo, this.downloadListener, 1);
            } else {
                this.appAd.handleAdClick(this.context, clickType, null, null, 1);
            }
        }
    }

    /**
     * Asks DownloadManager for the failure reason of the given download id. The listener adds it
     * to the failure event.
     */
    public final String getFailedReason(long id) {
        return DownloadManager.getInstance().getFailedReson(context, id);
    }

    /**
     * Download cards start the download with click type 1 instead of opening the item. Other types
     * forward position and view to clickHandler when one was given.
     */
    public final void onItemClick(View view) {
        if (actionType == 1) {
            startDownload(1);
        } else {
            if (clickHandler != null) {
                clickHandler.handleItemClick(position, view);
            }
        }
    }

    /** The cover the list shows over a row it is deleting (layout id "delete"); the list adapter sets it. */
    public View deleteView;
}
