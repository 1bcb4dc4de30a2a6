/*
 * Holds the views of one video feed cell, binds a CellRef into them and restyles them for day or
 * night mode. bindViews looks up the views every cell has, once. After that, bind runs for each
 * item and refresh must run before the next bind, because bind installs a one-shot pre-draw
 * listener that widens the touch area of the info view. Optional sections sit in ViewStubs and are
 * inflated on first use by the inflate methods; each applies the night theme at once if it is
 * already active. The fill helpers OR bits into InfoLayout.InfoLayoutData.flags, and static
 * helpers record an item as read and colour keyword ranges in text.
 */
package com.ss.android.article.base.feature.feed.video;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.article.common.util.ColorFilterHelper;
import com.bytedance.common.utility.DimensUtils;
import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.collection.ListenerList;
import com.ss.android.account.AccountManager2;
import com.ss.android.action.ActionController;
import com.ss.android.action.impression.ActionBaseFragment;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.feature.app.config.ApiUrls;
import com.ss.android.article.base.feature.app.cache.ArticleCache;
import com.ss.android.article.base.feature.feed.Refreshable;
import com.ss.android.article.base.feature.feed.activity.InfoLayout;
import com.ss.android.article.base.feature.list.FeedActionHandler;
import com.ss.android.article.base.feature.model.CellRef;
import com.ss.android.article.base.feature.video.IVideoControllerContext;
import com.ss.android.article.base.ui.AdButtonLayout;
import com.ss.android.article.base.ui.DiggLayout;
import com.ss.android.article.base.ui.DrawableButton;
import com.ss.android.article.base.ui.DuplicatePressedRelativeLayout;
import com.ss.android.article.base.ui.ForeGroundImageView;
import com.ss.android.article.common.NightModeAsyncImageView;
import com.ss.android.common.ui.view.AlphaImageView;
import com.ss.android.common.util.NetworkMonitor;
import com.ss.android.feed.R;
import com.ss.android.theme.NightModeHelper;
import com.ss.android.image.AsyncImageView;
import com.ss.android.newmedia.widget.DateFormatter;

import java.util.ArrayList;

/**
 * Use per cell: construct it with the shared helpers, call bindViews once on the item view, then
 * alternate bind and refresh for each item shown. Fields for stub sections stay null until their
 * inflate method runs, and every apply*Theme method checks that before touching them.
 */
public class VideoFeedViewHolder extends ActionBaseFragment implements Refreshable {
    
    public TextView titleView;
    
    public InfoLayout infoLayout;
    
    public ViewGroup abstractCommentLayout;

    public TextView itemAbstract;
    
    public TextView commentContent;
    
    public ViewGroup entityLayout;
    public TextView entityDesc;
    public View entityDivider;
    public TextView entityLike;
    public ImageView entityArrow;

    MoreCommentsHolder moreCommentsHolder;
    
    public ViewGroup switchInfosLayout;
    public ViewGroup headNameInfos;
    public ImageView switchAvatar;
    public TextView switchName;
    public DiggLayout switchVideoDigg;
    public DiggLayout switchVideoBury;
    public DrawableButton switchVideoCommentCount;
    public DrawableButton switchVideoAction;

    public ViewGroup switchSourceInfos;
    public TextView switchSource;
    public TextView switchCommentCount;
    public TextView switchVideoDuration;
    
    public ViewGroup largeImageLayout;
    public ImageView largeImageVideoPlay;
    public AsyncImageView largeImage;
    public DrawableButton largeVideoTime;
    public AdButtonLayout largeButtonAd;
    
    public ViewGroup relatedVideoContainer;

    public View diggInfoLayout;
    public DiggLayout diggLayout;
    public DiggLayout buryLayout;
    public TextView coverActionCommentCount;
    public ImageView coverActionRepost;
    
    public View noDiggInfoLayout;
    public TextView videoSourceInNoDigg;
    public TextView videoDurationInNoDigg;
    public TextView videoCommentInNoDigg;
    public ImageButton videoRepostInNoDigg;
    
    public ViewGroup videoCoverLayout;
    public TextView coverTitle;
    public TextView coverSource;
    public DrawableButton coverDuration;
    public ImageView coverPlayIcon;
    public View coverTopShadow;
    public View coverBottomShadow;
    public AdButtonLayout coverButtonAd;
    
    /**
     * Taken from the context in the constructor; used to resolve colour state lists during
     * re-theming.
     */
    protected final Resources resources;
    
    public DuplicatePressedRelativeLayout rootLayout;
    
    public ViewGroup contentsWrapper;
    
    /**
     * Stays -1 until the first bind, which stores the position it is given without any range
     * check.
     */
    public int position = -1;
    public final FeedActionHandler feedConfig;
    /**
     * The item currently bound. updateDivider and the fill helpers read it, so they must only run
     * after bind has set it.
     */
    public CellRef feedItem;
    
    protected final int viewMode;
    
    protected Context context;
    protected final NetworkMonitor uiHelper;

    public View deleteView;
    
    public ImageView divider;

    public LinearLayout topSourceLayout;
    public ForeGroundImageView topSourceIcon;
    public TextView topSourceIconTv;
    public TextView topSourceText;
    
    protected AppData appConfig;
    
    protected final ActionController actionHelper;
    
    protected int cellType;
    
    private DateFormatter dateFormatter;

    /**
     * Night mode as last applied to these views. It starts false, so a first bind in day mode
     * skips the full re-theme, while a first bind in night mode runs it.
     */
    private boolean nightMode = false;
    
    /**
     * Read from the title view in bindViews and handed to infoLayout, so its text paint uses the
     * title's typeface.
     */
    private Typeface titleTypeface;
    
    protected final int categoryId;
    
    /**
     * Static, so one span is shared by every holder; bind creates it lazily the first time any
     * holder sees a change of night mode.
     */
    protected static ForegroundColorSpan highlightSpan;
    private int sourceIconHeight;
    private int sourceIconMaxWidth;
    
    // 作者作品
    public ViewGroup authorVideoLayout;
    public ViewGroup authorAvatarWrapper;
    public ImageView authorAvatar;
    public TextView adAvatarTv;
    public TextView videoType;
    public TextView authorName;
    public TextView authorVideoWatchCount;
    public DiggLayout authorVideoDigg;
    public DiggLayout authorVideoBury;
    public TextView authorVideoCommentCount;
    public View authorDivider;
    public ImageView authorVideoAction;
    public View anchorView;
    public AdButtonLayout feedVideoButtonAd;

    // share
    public TextView feedShareTv;
    public AlphaImageView feedShareWechat;
    public AlphaImageView feedShareMoment;
    public AlphaImageView feedShareQq;

    /**
     * Set by bind and cleared by refresh; if it is still set at the next bind, refresh was
     * skipped.
     */
    private boolean statusDirty;

    /**
     * The night colour filter while night mode is on, otherwise null; passing null to
     * ImageView.setColorFilter clears any tint.
     */
    private ColorFilter nightColorFilter;

    private RelativeLayout authorRootLayout;

    /**
     * Non-null only when the constructor's context implements IVideoControllerContext.
     */
    protected IVideoControllerContext videoContext;

    /**
     * Clears the state bind leaves behind. It removes the pre-draw listener in case it has not
     * fired yet and drops any touch delegate it installed, so the next bind starts without a stale
     * enlarged hit area.
     */
    @Override
    public void refresh() {
        statusDirty = false;
        contentsWrapper.getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
        contentsWrapper.setTouchDelegate(null);
    }

    /**
     * Must run once after construction and before bind, because bind, updateDivider and the theme
     * code dereference rootLayout, contentsWrapper, divider, titleView and infoLayout, which are
     * found here. It also reads appConfig and context, which the constructor sets.
     */
    public final void bindViews(View convertView) {
        rootLayout = (DuplicatePressedRelativeLayout) convertView.findViewById(R.id.root);
        contentsWrapper = (ViewGroup) convertView.findViewById(R.id.contents_wrapper);
        divider = (ImageView) convertView.findViewById(R.id.divider);
        titleView = (TextView) convertView.findViewById(R.id.title);
        titleTypeface = titleView.getTypeface();
        deleteView = convertView.findViewById(R.id.delete);
        infoLayout = (InfoLayout) convertView.findViewById(R.id.info_layout_group);

        // With the video cell-change setting on, the title gets 10 dp, converted to pixels for
        // this screen density, in the second margin slot.
        if (appConfig.getAppSettings().isVideoCellChange()) {
            DimensUtils.updateLayoutMargin(titleView, -3, (int) DimensUtils.dip2Px(context, 10.0f), -3, -3);
        }

        // The icon limits come from the constructor's dimension lookups, so every cell's
        // infoLayout gets the same bounds for source icons.
        infoLayout.setSourceIconHeight(sourceIconHeight);
        infoLayout.setSourceIconMaxWidth(sourceIconMaxWidth);
        infoLayout.setCommonTxtPaintTypeFace(titleTypeface);

        // Removes any long-click listener from the root view.
        rootLayout.setOnLongClickListener(null);
    }
    
    /**
     * Captures the collaborators and reads dimensions and app settings once. It inflates nothing,
     * so bindViews must follow before bind. appConfig comes from AppData.getInstance(); bindViews
     * and the inflate methods read it for the cell-change setting.
     */
    public VideoFeedViewHolder(
            Context context,
            NetworkMonitor uiHelper,
            FeedActionHandler feedConfig,
            ActionController actionHelper,
            int cellType,
            DateFormatter dateFormatter,
            int viewMode,
            int categoryId) {
        this.context = context;
        this.feedConfig = feedConfig;
        this.cellType = cellType;
        this.uiHelper = uiHelper;
        AccountManager2.getInstance();
        appConfig = AppData.getInstance();
        resources = this.context.getResources();
        this.actionHelper = actionHelper;
        this.dateFormatter = dateFormatter;
        this.viewMode = viewMode;
        // Pixel sizes are resolved once per holder here instead of on every bind.
        this.sourceIconHeight = context.getResources().getDimensionPixelSize(R.dimen.source_icon_height);
        this.sourceIconMaxWidth = context.getResources().getDimensionPixelSize(R.dimen.source_icon_max_width);
        this.categoryId = categoryId;

        // Only a context that implements the interface becomes videoContext; any other context
        // leaves it null.
        if (this.context instanceof IVideoControllerContext) {
            videoContext = (IVideoControllerContext)this.context;
        }
    }

    /**
     * Hides the divider for local items and shows it otherwise. It then re-reads night mode and
     * recomputes nightColorFilter.
     */
    protected void updateDivider() {
        divider.setVisibility(feedItem.isLocal ? View.GONE : View.VISIBLE);

        // nightMode is refreshed here too. Even when bind skipped the re-theme, the cached flag
        // and the filter then match AppData for the apply methods that later inflate calls run.
        nightMode = AppData.isGuardPassed();
        nightColorFilter = nightMode ? ColorFilterHelper.getNightColorFilter() : null;

    }
    
    /**
     * Binds one item; a null cell is ignored and leaves the previous state in place. Otherwise it
     * records the item and position, and re-themes every inflated section only if the global night
     * flag differs from the cached one. It then sets the title, abstract and comment font sizes
     * and queues the touch-area listener. Refresh must run before another item is bound.
     */
    public final void bind(CellRef cell, int position) {
        if (cell == null) {
            return;
        }

        // A second bind without refresh would add the pre-draw listener twice, so the stale state
        // is logged and cleared first.
        if (statusDirty) {
            Logger.warn("status dirty ! This should not occur !");
            refresh();
        }
        statusDirty = true;

        feedItem = cell;

        this.position = position;

        // Theme work is skipped when the mode has not changed since the last bind, so rebinding in
        // the same mode costs only the steps after this block.
        if (nightMode != AppData.isGuardPassed()) {
            nightMode = AppData.isGuardPassed();

            if (highlightSpan == null) {
                highlightSpan = new ForegroundColorSpan(AppHelpers.getColor(context, R.color.ssxinzi5));
            }

            // Computed before the apply methods run, because applySwitchInfosTheme,
            // applyTopSourceTheme and applyAuthorVideoTheme pass this filter to their image views.
            nightColorFilter = nightMode ? ColorFilterHelper.getNightColorFilter() : null;

            titleView.setTextColor(resources.getColorStateList(AppHelpers.themedRes(R.color.item_text)));
            NightModeHelper.applyNightMode(rootLayout, nightMode);
            divider.setBackgroundColor(AppHelpers.getColor(context, R.color.divider));

            InfoLayout.updateTheme();

            // Each apply method returns at once if its section has not been inflated; a section
            // inflated later themes itself in its inflate method.
            applyAbstractTheme();

            applyDiggTheme();

            applyNoDiggTheme();

            applyMoreCommentsTheme();

            applySwitchInfosTheme();

            applyLargeImageTheme();

            applySwitchSourceTheme();

            applyEntityTheme();

            applyAuthorVideoTheme();

            applyCoverTheme();

            applyTopSourceTheme();
        }

        updateDivider();

        // Only values 0 to 3 index the font-size tables, and anything else falls back to 0. For
        // example, a stored size of 5 or -1 uses titleFontSizes[0], while 2 uses
        // titleFontSizes[2].
        int fontSize = appConfig.fontSize;
        if (fontSize < 0 || fontSize > 3)
            fontSize = 0;
        titleView.setTextSize(ApiUrls.titleFontSizes[fontSize]);
        // The abstract and comment views exist only after inflateAbstractComment, hence the null
        // checks.
        if (itemAbstract != null)
            itemAbstract.setTextSize(ApiUrls.abstractFontSizes[fontSize]);
        if (commentContent != null)
            commentContent.setTextSize(ApiUrls.commentFontSizes[fontSize]);
        // Queued after all the text sizing, so the listener measures the info view with this
        // item's layout.
        contentsWrapper.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
    }

    /**
     * One-shot listener that enlarges the tap target of infoLayout.infoView when both it and
     * infoLayout are visible. It always returns true so the frame still draws.
     */
    private ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
            // Removing itself before any other work makes the listener fire once per bind; refresh
            // also removes it if it never fired.
            contentsWrapper.getViewTreeObserver().removeOnPreDrawListener(this);

            View anchor = null;
            // Enlarge the touch area of the visible info view
            if (infoLayout != null
                    && infoLayout.getVisibility() == View.VISIBLE) {

                if (infoLayout != null
                        && infoLayout.infoView != null
                        && infoLayout.infoView.getVisibility() == View.VISIBLE) {
                    anchor = infoLayout.infoView;
                }
            }

            // Without a visible anchor no delegate is set here; refresh has already cleared any
            // earlier one.
            if (anchor != null) {
                // The bounds hold the anchor's left and top relative to contentsWrapper; a null
                // result leaves the touch area unchanged.
                int[] bounds = DimensUtils.getLocationInAncestor(anchor, contentsWrapper);
                if (bounds != null) {
                    Rect tmpRect = new Rect();
                    int margin = (int)DimensUtils.dip2Px(context, 10.0f);
                    int rightMargin = (int)DimensUtils.dip2Px(context, 5.0f);
                    // Left, top and bottom grow by 10 dp and the right edge by 5 dp. At density 2,
                    // an anchor at (100, 50) sized 40 by 20 gives margin 20 and rightMargin 10, so
                    // the rect is left 80, top 30, right 150, bottom 90.
                    tmpRect.left = bounds[0] - margin;
                    tmpRect.top = bounds[1] - margin;
                    tmpRect.right = bounds[0] + anchor.getWidth() + rightMargin;
                    tmpRect.bottom = bounds[1] + anchor.getHeight() + margin;
                    // A ViewGroup holds one TouchDelegate, so this replaces any delegate set on
                    // contentsWrapper before.
                    TouchDelegate touchDelegate = new TouchDelegate(tmpRect, anchor);
                    contentsWrapper.setTouchDelegate(touchDelegate);
                }
            }
            
            return true;
        }
    };
    
    /**
     * Only items without a playable video get a text label. The first non-empty choice wins:
     * stickLabel when stickStyle is positive, then adExtraLabel, then label. If all are empty,
     * data is left untouched.
     */
    protected void fillSourceInfo(InfoLayout.InfoLayoutData data) {

        if (! feedItem.hasPlayableVideo()) {
            String text = null;
            if (feedItem.stickStyle > 0 && ! AppHelpers.isEmpty(feedItem.stickLabel)) {
                text = feedItem.stickLabel;
            } else if (! AppHelpers.isEmpty(feedItem.adExtraLabel)) {
                text = feedItem.adExtraLabel;
            } else if (! AppHelpers.isEmpty(feedItem.label)) {
                text = feedItem.label;
            }

            if (! AppHelpers.isEmpty(text)) {
                int labelStyle = feedItem.labelStyle;
                // OR keeps the flag bits set by the other fill helpers.
                data.flags |= 0x20;
                data.sourceName = text;
                data.labelStyle = labelStyle;
            }
        }
    }

    /**
     * A source icon takes precedence; the label path in fillSourceInfo runs only when the item has
     * no icon, so this method never fills both.
     */
    protected void fillTitleInfo(InfoLayout.InfoLayoutData data) {
        if (feedItem.sourceIcon != null) {
            data.flags |= 0x10;
            data.sourceIcon = feedItem.sourceIcon;
        } else {
            fillSourceInfo(data);
        }
    }

    /**
     * Sets the video bit only for cell types 1 and 3; any other cellType leaves the flags as they
     * were.
     */
    protected final void fillVideoFlag(InfoLayout.InfoLayoutData data) {
        boolean isVideo = false;

        switch (cellType) {
            case 1:
                isVideo = true;
                break;
            case 3:
                isVideo = true;
                break;
        }

        if (isVideo) {
            data.flags |= 0x40;
        }
    }

    /**
     * Adds a relative time only when the item shows group images. behotTime is multiplied by 1000
     * to give milliseconds, and the L suffix keeps the product in long arithmetic; for example,
     * 1500 becomes 1500000.
     */
    protected final void fillDuration(InfoLayout.InfoLayoutData data) {
        if (feedItem.isShowGroupImages()) {
            data.flags |= 8;
            data.timeText = dateFormatter.formatRelativeTime(feedItem.behotTime * 1000L);
        }
    }

    // true only for cell type 1
    protected final boolean isTypeOne() {
        boolean is = false;
        switch (cellType) {
            case 1:
                is = true;
                break;
        }
        return is;
    }

    // true only for cell type 1
    protected final boolean isTypeOneAlt() {
        boolean is = false;
        switch (cellType) {
            case 1:
                is = true;
                break;
        }
        return is;
    }

    // true only for cell type 1
    protected final boolean isTypeOneOther() {
        boolean is = false;
        switch (cellType) {
            case 1:
                is = true;
                break;
        }
        return is;
    }

    /**
     * Inflates the no-digg stub once. The field first holds the stub, then the view it inflates
     * into. The null check matters because a ViewStub removes itself on inflate, so a second
     * lookup of the stub id would find nothing.
     */
    protected final void inflateNoDiggInfo() {
        if (noDiggInfoLayout == null) {
            noDiggInfoLayout = (ViewStub) rootLayout.findViewById(R.id.no_digg_info_layout_stub);
            noDiggInfoLayout = ((ViewStub)noDiggInfoLayout).inflate();

            videoSourceInNoDigg = (TextView) noDiggInfoLayout.findViewById(R.id.video_source_in_no_digg);
            videoDurationInNoDigg = (TextView) noDiggInfoLayout.findViewById(R.id.video_duration_in_no_digg);

            videoRepostInNoDigg = (ImageButton) noDiggInfoLayout.findViewById(R.id.video_repost_in_no_digg);

            videoCommentInNoDigg = (TextView) noDiggInfoLayout.findViewById(R.id.video_comment_in_no_digg);

            // bind re-themes only on a change of mode, so a section inflated while night mode is
            // already on would otherwise lack the night theme until the next change.
            if (nightMode) {
                applyNoDiggTheme();
            }
        }
    }

    /**
     * Looks up its stub inside largeImageLayout, so inflateLargeImage must have run first, or this
     * fails on a null largeImageLayout.
     */
    protected final void inflateVideoCover() {
        if (videoCoverLayout == null) {
            videoCoverLayout = (ViewGroup) ((ViewStub) largeImageLayout.findViewById(R.id.video_cover_layout_stub)).inflate();
            coverDuration = (DrawableButton) videoCoverLayout.findViewById(R.id.cover_duration);
            // init runs on the duration button before any theme or text is applied to it.
            coverDuration.init();
            coverPlayIcon = (ImageView) videoCoverLayout.findViewById(R.id.cover_play_icon);
            coverSource = (TextView) videoCoverLayout.findViewById(R.id.cover_source);
            coverTitle = (TextView) videoCoverLayout.findViewById(R.id.cover_title);

            // Same cell-change rule as the title in bindViews, but with 6 dp for the cover title.
            if (appConfig.getAppSettings().isVideoCellChange()) {
                DimensUtils.updateLayoutMargin(coverTitle, -3, (int) DimensUtils.dip2Px(context, 6.0f), -3, -3);
            }

            coverTopShadow = videoCoverLayout.findViewById(R.id.cover_top_shaow);
            coverBottomShadow = videoCoverLayout.findViewById(R.id.cover_bottom_shaow);
            coverButtonAd = (AdButtonLayout) videoCoverLayout.findViewById(R.id.cover_button_ad);

            if (nightMode) {
                applyCoverTheme();
            }
        }
    }

    /**
     * Inflates and sizes the author row. The night theme is applied before feedVideoButtonAd is
     * looked up, and applyAuthorVideoTheme never touches that button or the share buttons.
     */
    protected final void inflateAuthorVideo() {
        if (authorVideoLayout == null) {
            authorVideoLayout = (ViewGroup) ((ViewStub) rootLayout.findViewById(R.id.digg_author_video_layout_stub)).inflate();
            authorRootLayout = (RelativeLayout) authorVideoLayout.findViewById(R.id.root_layout);
            authorAvatar = (ImageView) authorVideoLayout.findViewById(R.id.author_avatar);
            adAvatarTv = (TextView) authorVideoLayout.findViewById(R.id.ad_avatar_tv);
            authorName = (TextView) authorVideoLayout.findViewById(R.id.author_name);
            videoType = (TextView)authorVideoLayout.findViewById(R.id.video_type);
            authorVideoDigg = (DiggLayout) authorVideoLayout.findViewById(R.id.author_video_digg_layout);
            authorAvatarWrapper = (ViewGroup) authorVideoLayout.findViewById(R.id.author_avatar_wrapper);
            authorVideoBury = (DiggLayout) authorVideoLayout.findViewById(R.id.author_video_bury_layout);
            authorVideoCommentCount = (TextView) authorVideoLayout.findViewById(R.id.author_video_comment_count);
            authorDivider = authorVideoLayout.findViewById(R.id.divider);
            anchorView = authorVideoLayout.findViewById(R.id.anchor_view);
            authorVideoAction = (ImageView) authorVideoLayout.findViewById(R.id.author_video_action);
            authorVideoWatchCount = (TextView) authorVideoLayout.findViewById(R.id.author_video_watch_count);
            feedShareTv = (TextView)authorVideoLayout.findViewById(R.id.feed_share_tv);
            feedShareWechat = (AlphaImageView) authorVideoLayout.findViewById(R.id.feed_share_wechat);
            feedShareMoment = (AlphaImageView) authorVideoLayout.findViewById(R.id.feed_share_moment);
            feedShareQq = (AlphaImageView) authorVideoLayout.findViewById(R.id.feed_share_qq);

            // One sixteenth of the screen width, about 67 px on a 1080 px wide screen, used in the
            // same margin slot for both digg and bury.
            int digg_margin = DimensUtils.scaleToScreenWidth(context, 0.0625f);

            DimensUtils.updateLayoutMargin(authorVideoDigg, -3, -3, digg_margin, -3);

            DimensUtils.updateLayoutMargin(authorVideoBury, -3, -3, digg_margin, -3);

            // The row height is 36 dp with the cell-change setting and 40 dp without; at density 3
            // that is 108 or 120 px. The setting also shrinks the avatar and the ad avatar text
            // view to 20 dp squares.
            ViewGroup.LayoutParams layoutParams = authorRootLayout.getLayoutParams();

            if (appConfig.getAppSettings().isVideoCellChange()) {
                layoutParams.height = (int)DimensUtils.dip2Px(context, 36.0f);

                // The cast requires authorAvatar's parent in the layout to be a FrameLayout.
                FrameLayout.LayoutParams layoutParams1 = (FrameLayout.LayoutParams) authorAvatar.getLayoutParams();
                layoutParams1.height = (int)DimensUtils.dip2Px(context, 20.0f);
                layoutParams1.width = (int)DimensUtils.dip2Px(context, 20.0f);

                ViewGroup.LayoutParams layoutParams2 = adAvatarTv.getLayoutParams();
                layoutParams2.width = (int)DimensUtils.dip2Px(context, 20.0f);
                layoutParams2.height = (int)DimensUtils.dip2Px(context, 20.0f);
            } else {
                layoutParams.height = (int) DimensUtils.dip2Px(context, 40.0f);
            }

            if (nightMode) {
                applyAuthorVideoTheme();
            }

            feedVideoButtonAd = (AdButtonLayout) authorVideoLayout.findViewById(R.id.feed_video_button_ad);
        }
    }

    /**
     * Inflates the large image section, which also holds the stub that inflateVideoCover needs and
     * the related-video container.
     */
    protected final void inflateLargeImage() {
        if (largeImageLayout == null) {
            largeImageLayout = (ViewGroup) ((ViewStub) rootLayout.findViewById(R.id.large_image_layout_stub)).inflate();
            largeImage = (AsyncImageView)largeImageLayout.findViewById(R.id.large_image);
            largeImageVideoPlay = (ImageView)largeImageLayout.findViewById(R.id.large_image_video_play);
            largeVideoTime = (DrawableButton)largeImageLayout.findViewById(R.id.large_video_time);
            largeVideoTime.init();
            relatedVideoContainer = (ViewGroup) largeImageLayout.findViewById(R.id.related_video_container);
            largeButtonAd = (AdButtonLayout) largeImageLayout.findViewById(R.id.large_button_ad);

            if (nightMode) {
                applyLargeImageTheme();
            }
        }
    }

    /**
     * Builds the MoreCommentsHolder from its stub on the first call. The holder is assigned before
     * inflation, so later calls see it and return.
     */
    protected final void inflateMoreComments() {
        if (this.moreCommentsHolder == null) {
            ViewStub stub = (ViewStub)rootLayout.findViewById(R.id.more_comments_digg_info_layout_stub);
            this.moreCommentsHolder = new MoreCommentsHolder();
            MoreCommentsHolder holder = this.moreCommentsHolder;
            View view = stub.inflate();
            holder.mRoot = (ViewGroup) view;
            holder.mVideoTitle = (TextView) view.findViewById(R.id.video_title);
            view.findViewById(R.id.actions);
            holder.mDigg = (DiggLayout) view.findViewById(R.id.multi_video_digg_layout);
            holder.mBury = (DiggLayout) view.findViewById(R.id.multi_video_bury_layout);

            // The digg and bury views get the full screen width as their layout width, matching
            // inflateDiggInfo.
            int screenWidth = DimensUtils.getScreenWidth(view.getContext());
            holder.mDigg.getLayoutParams().width = screenWidth;
            holder.mBury.getLayoutParams().width = screenWidth;

            holder.mCommentWrapper = (ViewGroup) view.findViewById(R.id.comment_wrapper);
            holder.mCommentView = (TextView) view.findViewById(R.id.comment);
            holder.mCommentMore = (ImageView) view.findViewById(R.id.more);
            holder.mBottomDivider = view.findViewById(R.id.divider_line);
            holder.mDividerSpace = view.findViewById(R.id.divider_space);
            holder.mCommentsWrapper = (LinearLayout) view.findViewById(R.id.comments_wrapper);

            if (nightMode) {
                applyMoreCommentsTheme();
            }
        }
    }
    
    /**
     * Uses the same stub-then-view reuse of the field as inflateNoDiggInfo, and the same
     * full-screen width for digg and bury.
     */
    protected final void inflateDiggInfo() {
        if (diggInfoLayout == null) {
            diggInfoLayout = (ViewStub) rootLayout.findViewById(R.id.digg_info_layout_stub);
            diggInfoLayout = ((ViewStub)diggInfoLayout).inflate();
            
            diggLayout = (DiggLayout) diggInfoLayout.findViewById(R.id.digg_layout);
            buryLayout = (DiggLayout) diggInfoLayout.findViewById(R.id.bury_layout);

            int screenWidth = DimensUtils.getScreenWidth(rootLayout.getContext());
            diggLayout.getLayoutParams().width = screenWidth;
            buryLayout.getLayoutParams().width = screenWidth;

            coverActionCommentCount = (TextView) diggInfoLayout.findViewById(R.id.cover_action_comment_count);
            coverActionRepost = (ImageView) diggInfoLayout.findViewById(R.id.cover_action_repost);

            if (nightMode) {
                applyDiggTheme();
            }
        }
    }
    
    /**
     * Right after inflation, commentContent is registered with rootLayout through
     * setDuplicatePressedView, before any theme is applied.
     */
    protected final void inflateAbstractComment() {
        if (abstractCommentLayout == null) {
            abstractCommentLayout = (ViewGroup) ((ViewStub) rootLayout.findViewById(R.id.abstract_comment_stub)).inflate();
            itemAbstract = (TextView) abstractCommentLayout.findViewById(R.id.item_abstract);
            commentContent = (TextView) abstractCommentLayout.findViewById(R.id.comment_content);
            rootLayout.setDuplicatePressedView(commentContent);

            if (nightMode) {
                applyAbstractTheme();
            }
        }
    }

    protected final void inflateEntity() {

        if (entityLayout == null) {
            entityLayout = (ViewGroup) ((ViewStub) rootLayout.findViewById(R.id.entity_layout_stub)).inflate();
            entityDesc = (TextView) entityLayout.findViewById(R.id.desc);
            entityDivider = entityLayout.findViewById(R.id.divider);
            entityLike = (TextView) entityLayout.findViewById(R.id.like);
            entityArrow = (ImageView) entityLayout.findViewById(R.id.arrow);

            if (nightMode) {
                applyEntityTheme();
            }
        }
    }

    /**
     * The inner gaps between digg, bury, comment count and action are about 4.27% of the screen
     * width, and the row's outer ends get 15 dp. On a 1080 px screen at density 3, the gaps are
     * about 46 px and the ends 45 px.
     */
    protected final void inflateSwitchInfos() {
        if (switchInfosLayout == null) {
            switchInfosLayout = (ViewGroup) ((ViewStub) rootLayout.findViewById(R.id.video_switch_infos_stub)).inflate();
            headNameInfos = (ViewGroup) switchInfosLayout.findViewById(R.id.head_name_infos);
            switchAvatar = (ImageView) headNameInfos.findViewById(R.id.switch_avatar);
            switchName = (TextView) headNameInfos.findViewById(R.id.switch_name);
            switchVideoDigg = (DiggLayout) switchInfosLayout.findViewById(R.id.switch_video_digg);
            switchVideoBury = (DiggLayout) switchInfosLayout.findViewById(R.id.switch_video_bury);
            switchVideoCommentCount = (DrawableButton) switchInfosLayout.findViewById(R.id.switch_video_comment_count);
            switchVideoAction = (DrawableButton) switchInfosLayout.findViewById(R.id.switch_video_action);

            int digg_margin = DimensUtils.scaleToScreenWidth(context, 0.0427f);
            int padding = (int) DimensUtils.dip2Px(context, 15.0f);

            switchVideoDigg.setPadding(padding,0,digg_margin,0);
            switchVideoBury.setPadding(digg_margin,0,digg_margin,0);
            switchVideoCommentCount.setPadding(digg_margin,0,digg_margin,0);
            switchVideoAction.setPadding(digg_margin,0,padding,0);

            if (nightMode) {
                applySwitchInfosTheme();
            }
        }
    }
    
    /**
     * Needs videoCoverLayout, so inflateVideoCover, and before it inflateLargeImage, must have
     * run.
     */
    protected final void inflateSwitchSourceInfos() {
        if (switchSourceInfos == null) {
            switchSourceInfos = (ViewGroup) ((ViewStub) videoCoverLayout.findViewById(R.id.video_switch_source_infos_stub)).inflate();
            switchSource = (TextView) switchSourceInfos.findViewById(R.id.switch_source);
            switchCommentCount = (TextView) switchSourceInfos.findViewById(R.id.comment_count);
            switchVideoDuration = (TextView) switchSourceInfos.findViewById(R.id.video_duration);


            if (nightMode) {
                applySwitchSourceTheme();
            }
        }
    }

    /**
     * Applies the same 10 dp cell-change margin as the title. The icon text view draws with fake
     * bold set on its paint.
     */
    protected final void inflateTopSource() {
        if (topSourceLayout == null) {
            topSourceLayout = (LinearLayout) ((ViewStub) rootLayout.findViewById(R.id.top_source_layout_stub)).inflate();

            if (appConfig.getAppSettings().isVideoCellChange()) {
                DimensUtils.updateLayoutMargin(topSourceLayout, -3, (int) DimensUtils.dip2Px(context, 10.0f), -3, -3);
            }

            topSourceIcon = (ForeGroundImageView) topSourceLayout.findViewById(R.id.top_source_icon);
            topSourceIconTv = (TextView) topSourceLayout.findViewById(R.id.top_source_icon_tv);
            topSourceIconTv.getPaint().setFakeBoldText(true);
            topSourceText = (TextView) topSourceLayout.findViewById(R.id.top_source_text);

            if (nightMode) {
                applyTopSourceTheme();
            }
        }
    }

    /**
     * Each apply method restyles one stub section for the current nightMode and does nothing while
     * that section is uninflated, so bind can call all of them unconditionally.
     */
    private void applyNoDiggTheme() {
        if (noDiggInfoLayout != null) {
            Resources resources = context.getResources();
            int bgColorId = AppHelpers.getColor(context, R.color.ssxinmian4);

            noDiggInfoLayout.setBackgroundColor(bgColorId);
            videoCommentInNoDigg.setCompoundDrawablesWithIntrinsicBounds(AppHelpers.themedRes(R.drawable.video_cover_comm_count), 0, 0, 0);
            videoRepostInNoDigg.setImageResource(AppHelpers.themedRes(R.drawable.video_cover_comm_repost));

            int colorStateRes = AppHelpers.themedRes(R.color.video_comments_info);
            videoSourceInNoDigg.setTextColor(resources.getColorStateList(colorStateRes));
            videoDurationInNoDigg.setTextColor(resources.getColorStateList(colorStateRes));
            videoCommentInNoDigg.setTextColor(resources.getColorStateList(colorStateRes));
        }
    }

    /**
     * Uses colour state lists for the description and like text, and themed resource ids for the
     * background, divider and icons.
     */
    private void applyEntityTheme() {
        if (entityLayout != null) {
            entityLayout.setBackgroundResource(AppHelpers.themedRes(R.drawable.rect_mian3xian1_selector));
            entityDesc.setTextColor(AppHelpers.getColorStateList(context, R.color.ssxinzi2_selector));
            entityDivider.setBackgroundResource(AppHelpers.themedRes(R.color.ssxinxian10));
            entityLike.setTextColor(AppHelpers.getColorStateList(context, R.color.ssxinzi3_selector));
            entityLike.setCompoundDrawablesWithIntrinsicBounds(AppHelpers.themedRes(R.drawable.like_heart_textpage_selector),
                    0, 0, 0);
            entityArrow.setImageResource(AppHelpers.themedRes(R.drawable.like_arrow_textpage_selector));
        }
    }

    /**
     * The cast requires the layout's large image view to be a NightModeAsyncImageView; the image
     * switches mode through updateNightMode.
     */
    private void applyLargeImageTheme() {
        if (largeImageLayout != null) {
            ((NightModeAsyncImageView)largeImage).updateNightMode(nightMode);
            largeImageVideoPlay.setImageResource(AppHelpers.themedRes(R.drawable.playicon_video_selector));
            DimensUtils.setBackgroundKeepPadding(largeVideoTime, AppHelpers.themedRes(R.drawable.video_time_length_bg));
            largeVideoTime.setTextColor(AppHelpers.getColorStateList(context, R.color.ssxinzi12), false);
            largeVideoTime.setDrawable(AppHelpers.getDrawable(context, R.drawable.palyicon_video_textpage), false);
            largeVideoTime.setBackgroundResource(AppHelpers.themedRes(R.drawable.video_time_length_bg));


            largeButtonAd.applyTheme(nightMode);

        }
    }
    
    /**
     * The digg and bury views take the boolean mode directly; the other views resolve their
     * resource ids through AppHelpers on each call.
     */
    private void applyDiggTheme() {
        if (diggInfoLayout != null) {
            diggInfoLayout.setBackgroundColor(AppHelpers.getColor(context, R.color.ssxinmian4));
            diggLayout.applyTheme(nightMode);
            buryLayout.applyTheme(nightMode);
            int resId = AppHelpers.themedRes(R.drawable.video_cover_comm_count);
            coverActionCommentCount.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
            int colorId = AppHelpers.themedRes(R.color.video_comments_info);
            coverActionCommentCount.setTextColor(context.getResources().getColorStateList(colorId));
            int id = AppHelpers.themedRes(R.drawable.video_cover_comm_repost);
            coverActionRepost.setImageResource(id);
        }
    }
    
    /**
     * The comment count and the more icon use the same comment-info drawables and colours as the
     * digg section.
     */
    private void applyMoreCommentsTheme() {
        if (this.moreCommentsHolder != null) {
            MoreCommentsHolder holder = this.moreCommentsHolder;
            holder.mRoot.setBackgroundColor(AppHelpers.getColor(context, R.color.ssxinmian4));
            holder.mVideoTitle.setTextColor(AppHelpers.getColorStateList(context, R.color.item_text));

            holder.mBottomDivider.setBackgroundColor(AppHelpers.getColor(context, R.color.ssxinxian7));
            holder.mDividerSpace.setBackgroundColor(AppHelpers.getColor(context, R.color.ssxinmian2));

            // Setup diggs
            holder.mDigg.applyTheme(nightMode);
            holder.mBury.applyTheme(nightMode);

            // comments
            holder.mCommentView.setCompoundDrawablesWithIntrinsicBounds(
                    AppHelpers.themedRes(R.drawable.video_cover_comm_count), 0, 0, 0);
            holder.mCommentView.setTextColor(context.getResources().getColorStateList(
                    AppHelpers.themedRes(R.color.video_comments_info)));
            holder.mCommentMore.setImageResource(AppHelpers.themedRes(R.drawable.more_video_selector));
        }
    }
    
    /**
     * The abstract and comment text get theme colours, and the comment also gets a themed
     * background drawable.
     */
    private void applyAbstractTheme() {
        if (abstractCommentLayout != null) {
            itemAbstract.setTextColor(AppHelpers.getColor(context, R.color.ssxinzi3));
            commentContent.setTextColor(AppHelpers.getColor(context, R.color.ssxinzi2));
            int resId = AppHelpers.themedRes(R.drawable.comment_content_bg);
            commentContent.setBackgroundResource(resId);
        }
    }
    
    /**
     * All three text views share one colour, read once per call.
     */
    private void applySwitchSourceTheme() {
        if (switchSourceInfos != null) {
            int resid = AppHelpers.themedRes(R.color.switch_source_infos_bg);
            switchSourceInfos.setBackgroundResource(resid);
            
            int color = AppHelpers.getColor(context, R.color.ssxinzi3);
            switchSource.setTextColor(color);
            switchCommentCount.setTextColor(color);
            switchVideoDuration.setTextColor(color);
        }
    }

    /**
     * The avatar uses nightColorFilter, so the filter must be computed before this runs, as bind
     * and updateDivider do.
     */
    private void applySwitchInfosTheme() {
        if (switchInfosLayout != null) {
            int resid = AppHelpers.themedRes(R.color.ssxinmian4);
            switchInfosLayout.setBackgroundResource(resid);

            switchAvatar.setColorFilter(nightColorFilter);
            switchName.setTextColor(AppHelpers.getColorStateList(context, R.color.ssxinzi1));

            ColorStateList colorList = AppHelpers.getColorStateList(context, R.color.ssxinzi3);
            switchVideoDigg.applyTheme(nightMode);
            switchVideoBury.applyTheme(nightMode);
            switchVideoCommentCount.setDrawable(AppHelpers.getDrawable(context, R.drawable.video_cover_comm_count), true);
            switchVideoAction.setDrawable(AppHelpers.getDrawable(context, R.drawable.video_cover_comm_repost), true);
            switchVideoCommentCount.setTextColor(colorList, true);
            switchVideoAction.setTextColor(colorList, true);
        }
    }

    /**
     * The icon's background circle, foreground ring and night filter are set together, so a change
     * of mode updates all three layers.
     */
    private void applyTopSourceTheme() {
        if (topSourceLayout != null) {
            topSourceIcon.setBackgroundResource(AppHelpers.themedRes(R.drawable.circle_mian3_solid));
            topSourceIcon.setForeGroundDrawable(AppHelpers.getDrawable(context, R.drawable.circle_xian1));
            topSourceIcon.setColorFilter(nightColorFilter);
            topSourceIconTv.setBackgroundResource(AppHelpers.themedRes(R.drawable.circle_solid_mian7));
            topSourceIconTv.setTextColor(AppHelpers.getColor(context, R.color.ssxinzi7));
            topSourceText.setTextColor(AppHelpers.getColor(context, R.color.ssxinzi3));
        }
    }

    /**
     * Covers the author row views but neither the share buttons nor feedVideoButtonAd.
     */
    private void applyAuthorVideoTheme() {
        if (authorVideoLayout != null) {
            authorAvatar.setColorFilter(nightColorFilter);
            adAvatarTv.setTextColor(AppHelpers.getColor(context, R.color.ssxinzi7));
            adAvatarTv.setBackgroundResource(AppHelpers.themedRes(R.drawable.circle_solid_mian7));
            authorVideoDigg.applyTheme(nightMode);
            authorVideoBury.applyTheme(nightMode);
            authorVideoCommentCount.setTextColor(AppHelpers.getColorStateList(context, R.color.video_comments_info));
            authorVideoCommentCount.setCompoundDrawablesWithIntrinsicBounds(AppHelpers.themedRes(R.drawable.video_cover_comm_count),
                    0, 0, 0);
            authorDivider.setBackgroundResource(AppHelpers.themedRes(R.color.ssxinxian1));
            authorVideoWatchCount.setTextColor(AppHelpers.getColorStateList(context, R.color.ssxinzi3));
        }
    }

    /**
     * The cover title and source share one colour resource; the cover ad button takes the mode
     * flag directly, like the digg views.
     */
    private void applyCoverTheme() {
        if (videoCoverLayout != null) {
            coverTitle.setTextColor(AppHelpers.getColor(context, R.color.article_video_cover_txt_color));
            coverSource.setTextColor(AppHelpers.getColor(context, R.color.article_video_cover_txt_color));
            coverDuration.setTextColor(AppHelpers.getColorStateList(context, R.color.ssxinzi12), false);
            coverDuration.setBackgroundResource(AppHelpers.themedRes(R.drawable.video_time_length_bg));
            coverPlayIcon.setImageResource(AppHelpers.themedRes(R.drawable.playicon_video_selector));
            coverTopShadow.setBackgroundResource(AppHelpers.themedRes(R.drawable.thr_shadow_video));
            coverBottomShadow.setBackgroundResource(AppHelpers.themedRes(R.drawable.two_shadow_video));
            videoCoverLayout.setBackgroundColor(AppHelpers.getColor(context, R.color.video_cover_layout_background));
            coverButtonAd.applyTheme(nightMode);
        }
    }
    
    /**
     * Stamps the item with the current time and persists it. For cellType 0, the article's
     * publishTime is set to that time and the article is marked read, while a type-0 cell without
     * an article is only stamped in memory. Any other type saves the whole cell. Null arguments or
     * a null cache make this a no-op.
     */
    public static void recordRead(Context context, CellRef cell) {
        if (context == null || cell == null) {
            return;
        }
        final ArticleCache articleCache = ArticleCache.getInstance(context);
        if (articleCache != null) {
            long now = System.currentTimeMillis();
            cell.setReadTime(now);
            if (cell.cellType == 0) {
                if (cell.article != null) {
                    cell.article.publishTime = now;
                    articleCache.markItemRead(cell.article);
                }
            } else {
                articleCache.saveCellItem(cell);
            }
        }
    }
    
    /**
     * Uses the search keyword highlight colour; highlightKeywordsWithColor defines the positions
     * format.
     */
    public static CharSequence highlightKeywords(Context context, String text, int[] positions) {
        return highlightKeywordsWithColor(context, text, positions, R.color.search_keyword_highlight);
    }
    
    /**
     * positions holds start and end pairs in ascending order, with each end exclusive. Only the
     * first 20 entries, ten pairs, are read. Empty text, or a null, empty or odd-length array,
     * returns text unchanged. Any invalid pair throws away the spans of earlier pairs too and
     * returns plain text.
     */
    public static CharSequence highlightKeywordsWithColor(Context context, String text, int[] positions, int colorId) {
        if (text != null && text.length() > 0
                && positions != null && positions.length > 0 && positions.length % 2 == 0) {
            final int n = text.length();
            final int m = positions.length > 20 ? 20 : positions.length;
            SpannableString hlText = null;
            int last = 0;
            // For "hello world" (n = 11), positions {0, 5, 6, 11} colour [0,5) and [6,11). With
            // {6, 11, 0, 5}, the second pair starts at 0, below last = 11, so the unchanged text
            // is returned.
            for (int j = 1; j < m; j += 2) {
                final int i = positions[j - 1];
                final int e = positions[j];
                // A pair is rejected if it starts before the previous pair's end, starts past the
                // text, is empty or reversed, or ends past the text.
                if (i < last || i >= n || e <= i || e > n) {
                    hlText = null;
                    break;
                }
                // The spannable copy is made only once a valid pair is found, so a rejected first
                // pair allocates nothing.
                if (hlText == null) {
                    hlText = new SpannableString(text);
                }
                // A new span is made for each range, because setting the same span object again
                // would move it rather than add a second range.
                hlText.setSpan(new ForegroundColorSpan(AppHelpers.getColor(context, colorId)), i, e, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                last = e;
            }
            return hlText != null ? hlText : text;
        }
        return text;
    }
    
    /**
     * Plain holder for the more-comments section; inflateMoreComments fills every view field
     * except mCommentViews.
     */
    public static final class MoreCommentsHolder {
        /**
         * Static, so one ListenerList is shared by all holders.
         */
        static final ListenerList<TextView> pool = new ListenerList<TextView>();
        public ViewGroup mRoot;
        public TextView mVideoTitle;
        public DiggLayout mDigg;
        public DiggLayout mBury;
        public ViewGroup mCommentWrapper;
        public TextView mCommentView;
        public ImageView mCommentMore;
        public View mBottomDivider;
        public View mDividerSpace;
        public LinearLayout mCommentsWrapper;
        /**
         * Starts with capacity 0, so a holder that never shows comments allocates no backing
         * array.
         */
        public ArrayList<TextView> mCommentViews = new ArrayList<TextView>(0);
    }
}
