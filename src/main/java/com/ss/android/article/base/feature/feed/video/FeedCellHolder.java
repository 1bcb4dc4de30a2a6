/*
 * Holds the views of one feed cell and restyles them each time a CellRef is bound. bindView finds
 * the views every cell has, bindFrom copies view references from another holder, and each inflate
 * method turns a ViewStub into an optional section only on its first call. AdHolder objects keep
 * the ad sub-views per ad area, so later inflate calls restore them once their stubs are gone.
 * bindData stores the item and position, and runs a full theme pass over the inflated sections
 * only when the night flag has changed. It then sets the divider and text sizes and queues a
 * one-shot pre-draw listener that widens a pop icon's touch area. refresh clears that per-bind
 * state and is expected between binds, and static helpers record read time and highlight keyword
 * ranges.
 */
package com.ss.android.article.base.feature.feed.video;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.article.common.util.ErrorCodeResolver;
import com.bytedance.common.utility.DimensUtils;
import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.collection.ListenerList;
import com.ss.android.account.AccountManager2;
import com.ss.android.action.ActionController;
import com.ss.android.action.impression.ActionBaseFragment;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.feature.app.config.ApiUrls;
import com.ss.android.article.base.feature.app.cache.ArticleCache;
import com.ss.android.article.base.feature.feed.FeedCellStyleConfig;
import com.ss.android.article.base.feature.feed.Refreshable;
import com.ss.android.article.base.feature.feed.activity.InfoLayout;
import com.ss.android.article.base.feature.feed.activity.NewInfoLayout;
import com.ss.android.article.base.feature.list.FeedActionHandler;
import com.ss.android.article.base.feature.model.Article;
import com.ss.android.article.base.feature.model.CellRef;
import com.ss.android.article.base.feature.video.IVideoControllerContext;
import com.ss.android.article.base.ui.AdButtonLayout;
import com.ss.android.article.base.ui.DiggLayout;
import com.ss.android.article.base.ui.DrawableButton;
import com.ss.android.article.base.ui.DuplicatePressedRelativeLayout;
import com.ss.android.article.base.ui.ForeGroundImageView;
import com.ss.android.article.base.ui.GridImageLayout;
import com.ss.android.article.base.ui.LargeVideoGrayAreaLayout;
import com.ss.android.article.common.NightModeAsyncImageView;
import com.ss.android.common.util.NetworkMonitor;
import com.ss.android.feed.R;
import com.ss.android.theme.NightModeHelper;
import com.ss.android.image.AsyncImageView;
import com.ss.android.newmedia.widget.DateFormatter;

import java.util.ArrayList;

public class FeedCellHolder extends ActionBaseFragment implements Refreshable {
   /**
    * Caches the views found or inflated inside one ad info area, so a later inflate call for the
    * same area can restore them after its ViewStub has been consumed. The cell keeps one instance
    * per area in mRightAdHolder, mLargeAdHolder and mCreativityAdHolder, and each field stays null
    * until the matching inflate method fills it.
    */
   public static final class AdHolder {
        public View actionDivider;
        public TextView actionInfoText;
        public ViewGroup appInfoLayout;
        public TextView appNameText;
        public TextView appDetailText;
        public ImageView actionIcon;
        public ProgressBar actionProgress;
        public RelativeLayout actionLayout;
        public TextView actionText;
        public ViewGroup downloadLayout;
        public TextView downloadSizeText;
        public TextView downloadStatusText;
        public ProgressBar downloadProgress;
        public ViewGroup lbsLayout;
        public TextView lbsAddressText;
        public TextView lbsCurrentPriceText;
        public TextView lbsOriginPriceText;
        public TextView lbsSoldNumberText;
    }

    /**
     * Views of the comment-tag section, plus a pool of tag TextViews shared by every holder.
     * obtainTag takes views out of the pool and recycleTags puts a container's children back, so
     * tag views move between cells instead of being rebuilt for each bind.
     */
    public static final class CommentTagHolder {
        /**
         * Static, so the pool is shared across all CommentTagHolder instances and outlives any
         * single cell; views placed in it are built with the application context in obtainTag.
         */
        private static final ListenerList<TextView> tagPool = new ListenerList<>();
        public ImageView tagActionIcon;
        public ViewGroup tagContainer;
        public DiggLayout tagDiggLayout;
        public View tagDividerView;
        public View tagFooterView;
        public DiggLayout tagBuryLayout;
        public TextView tagCommentCountText;
        public TextView tagTitleText;
        public ViewGroup tagCommentLayout;
        public LinearLayout tagTextContainer;
        public ArrayList<TextView> tagTexts;
        {
            // Starts empty with capacity 0; recycleTags clears it after returning the container's
            // children to the pool.
            tagTexts = new ArrayList<>(0);
        }

        /**
         * Returns a pooled TextView when tagPool.obtain() yields one; otherwise builds a new one
         * with 12sp text, 5dp extra line spacing, at most three lines ending in an ellipsis and
         * wrap-content LinearLayout params. The text color list is set on both paths, so a
         * recycled view picks up the current theme even though updateCommentTags never recolors
         * tags already shown.
         */
        public static TextView obtainTag(Context mContext) {
            TextView tagTxt = tagPool.obtain();
            if (tagTxt == null) {
                // Built from the application context rather than the passed context, since the
                // view may sit in the static pool after this cell is gone.
                tagTxt = new TextView(mContext.getApplicationContext());
                tagTxt.setTextSize(12.0F);
                tagTxt.setLineSpacing(DimensUtils.dip2Px(mContext, 5f), 1F);
                tagTxt.setMaxLines(3);
                tagTxt.setEllipsize(TextUtils.TruncateAt.END);
                AppData.getInstance();
                AppData.isGuardPassed();
                tagTxt.setTextColor(AppHelpers.getColorStateList(mContext, R.color.ssxinzi3));
                tagTxt.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                return tagTxt;
            } else {
                AppData.getInstance();
                AppData.isGuardPassed();
                tagTxt.setTextColor(AppHelpers.getColorStateList(mContext, R.color.ssxinzi3));
                return tagTxt;
            }
        }

        /**
         * Removes the container's children from last to first and hands each to the pool; removing
         * from the end keeps the indexes of children not yet visited unchanged. With three
         * children count drops to 2 and indexes 2, 1 and 0 are removed in that order. Every child
         * must be a TextView or the cast fails, and tagTexts is cleared only when at least one
         * child existed.
         */
        public static void recycleTags(CommentTagHolder holder) {
            int count = holder.tagTextContainer.getChildCount();
            if (count > 0) {
            	count--;
                for (int i = count; i >= 0; i--) {
                    TextView textView = (TextView) holder.tagTextContainer.getChildAt(i);
                    holder.tagTextContainer.removeViewAt(i);
                    tagPool.recycle(textView);
                }
                holder.tagTexts.clear();
            }
        }
    }

    /**
     * Static and created lazily in bindData the first time the night flag changes; once set it is
     * never replaced, so later mode switches keep the same span object.
     */
    protected static ForegroundColorSpan highlightSpan;
    public ViewGroup contentsWrapper;
    public TextView titleText;
    public View deleteView;
    public ImageView dividerView;
    public TextView itemAbstractText;
    public InfoLayout topInfoLayout;
    public InfoLayout rightCreativityInfoLayout;
    public InfoLayout rightInfoLayout;
    public ViewStub infoStub;
    public NewInfoLayout newInfoLayout;
    public ViewGroup rightTitleLayout;
    public TextView rightTitleText;
    public DrawableButton rightVideoTime;
    public AsyncImageView rightPicView;
    public ViewGroup rightContentsWrapper;
    public TextView rightCommentText;
    public ViewGroup abstractCommentLayout;
    public TextView commentContentText;
    /**
     * Stays -1 until bindData stores the adapter position.
     */
    public int feedPosition = -1;
    /**
     * Last night flag applied to the views. bindData compares it with AppData.isGuardPassed() to
     * decide whether to run the theme pass, and the inflate methods apply themed colors right
     * after inflating only when it is true.
     */
    public boolean nightMode = false;
    /**
     * Copied by copyFields and set by inflateRightTitle; its layout params receive the left or
     * right alignment rule there.
     */
    private ViewGroup rightPicWrapper;

    
    /**
     * Set only by inflateRightImageAd, which adjusts its margins to match the image side chosen by
     * the gravity setting.
     */
    private InfoLayout rightInfoLayoutGroup;
    
    
    public LinearLayout topSourceLayout;
    public ForeGroundImageView topSourceIcon;
    
    public TextView topSourceIconText;
    
    public TextView topSourceText;
    /**
     * Image width, height and spacing come from the constructor; width and height size the three
     * multi-image slots and the grid image.
     */
    protected final int imageHeight;
    
    protected final int imageMargin;
    protected final int imageSpacing;
    protected final int imageWidth;
    /**
     * The cell bound by the last bindData; the fill and text-size methods dereference it without a
     * null check, so they need a bind first.
     */
    public CellRef feedItem;
    protected Context context;
    
    protected final FeedActionHandler categoryProvider;
    
    protected final ActionController actionHelper;
    /**
     * fillCreativeFlag treats 1 and 3 as creative styles, and the three isStyleOne* checks return
     * true only for 1.
     */
    protected int displayStyle;
    protected final NetworkMonitor utilsHelper;
    protected final Resources resources;
    /**
     * True from bindData until refresh; a bind that finds it already true logs and calls refresh
     * itself.
     */
    private boolean statusDirty;
    protected AppData appConfig;
    /**
     * Built once in the constructor and re-added on every bindData; it unregisters itself on its
     * first pre-draw, and refresh also removes it in case no draw happened.
     */
    private ViewTreeObserver.OnPreDrawListener preDrawListener;
    /**
     * Null while the night flag is off, otherwise ErrorCodeResolver.getNightColorFilter(); passed
     * to the cell's images so they switch with the theme.
     */
    private ColorFilter nightModeFilter;
    /**
     * Typeface of the main title, captured in bindView and handed to each InfoLayout so their text
     * paint matches the title.
     */
    private Typeface firstTT;
    private LinearLayout rightSubInfoLayout;
    /**
     * Read from dimension resources in the constructor and passed to every InfoLayout this class
     * sets up.
     */
    private int sourceIconHeight;
    private int sourceIconMaxWidth;
    /**
     * Set only when the context passed to the constructor implements IVideoControllerContext;
     * otherwise it stays null.
     */
    protected IVideoControllerContext videoControllerContext;
    public GridImageLayout gridImage;
    private DateFormatter timeFormatter;
    public ViewGroup gridImageContainer;
    public ViewGroup rightImageAdLayout;
    public AsyncImageView rightImageAdImage;
    public TextView rightImageAdTitle;
    public ViewGroup rightImageCreativityLayout;
    public TextView rightImageAdTagIcon;
    public TextView gridTitleText;
    public ViewGroup largeImageLayout;
    public AsyncImageView largeImage;
    public ImageView largeImageVideoPlay;
    
    public DrawableButton largeVideoTime;
    public ViewGroup relatedVideoContainer;
    public RelativeLayout rightImageAdImageLayout;
    public LinearLayout rightImageAdInfoLayout;
    public ViewGroup adInfoLayout;
    public ViewGroup largeImageAdInfoLayout;
    public ViewGroup largeImageAdInfoView;
    public AdButtonLayout largeButtonAd;
    public ImageView actionAdIcon;
    public AsyncImageView multiImageItem1;
    public AsyncImageView multiImageItem2;
    public AsyncImageView multiImageItem0;
    public AsyncImageView[] multiImages;
    public View multiImageAdLayout;
    public ViewGroup multiImageAdContainer;
    public ViewGroup creativityAdInfoLayout;
    /**
     * Package-private and assigned only through copyFields here; updateCommentTags skips its work
     * while it is null.
     */
    CommentTagHolder commentTagHolder;
    
    public DiggLayout videoDiggLayout;
    public DiggLayout videoBuryLayout;
    
    public TextView videoCommentCountText;
    
    public ImageView videoRepostIcon;
    public View videoFooterView;
    public TextView footerText1;
    public TextView footerText2;
    public TextView footerCommentCountText;
    public ImageButton footerRepostButton;
    public View switchFooterView;
    public ViewGroup authorVideoLayout;
    public ViewGroup authorAvatarWrapper;
    
    public DiggLayout authorDiggLayout;
    public DiggLayout authorBuryLayout;
    
    public TextView authorCommentCountText;
    public ImageView authorActionIcon;
    public TextView authorNameText;
    public ViewGroup videoCoverLayout;
    public TextView coverSourceText;
    public AdButtonLayout cover_button_ad;
    public View cover_top_shaow;
    public View cover_bottom_shaow;
    public DrawableButton coverDuration;
    public ImageView coverPlayIcon;
    public TextView coverTitleText;
    
    public View authorDividerView;
    public ViewGroup appAdInfoLayout;
    public TextView adNameText;
    public TextView adDetailText;
    
    public LargeVideoGrayAreaLayout largeImageGrayArea;
    public DrawableButton switchCommentButton;
    public ViewGroup switchInfosLayout;
    /**
     * The lbs, action and app/download ad fields describe only the ad area used by the most recent
     * inflate call, so refreshAdViews restyles only that area's views.
     */
    public TextView lbsAdCurrentPriceText;
    public TextView lbsAdAddressText;
    public TextView lbsAdOriginPriceText;
    public TextView lbsAdSoldNumberText;
    public ViewGroup lbsAdInfoLayout;
    public ProgressBar actionAdProgress;
    public TextView actionAdInfoText;
    public ImageView authorAvatar;
    public ImageView switchAvatar;
    
    public TextView switchNameText;
    public TextView authorWatchCountText;
    /**
     * mLargeAdHolder, mRightAdHolder and mCreativityAdHolder are created by
     * inflateLargeImageAdInfo, inflateRightImageAd, and inflateMultiImageAd or
     * inflateRightImageCreativity.
     */
    public AdHolder mLargeAdHolder;
    
    public AdHolder mRightAdHolder;
    public AdHolder mCreativityAdHolder;
    public DrawableButton switchActionButton;
    
    public DiggLayout switchDiggLayout;
    
    public DiggLayout switchBuryLayout;
    public RelativeLayout actionAdBtnLayout;
    public TextView actionAdText;
    public ViewGroup adDownloadLayout;
    public TextView adDownloadSizeText;
    public TextView adDownloadStatusText;
    public ProgressBar adDownloadProgress;
    public ViewGroup switchHeadLayout;
    public ViewGroup switchSourceInfosLayout;
    public TextView switchSourceText1;
    
    public TextView switchSourceText2;
    public TextView switchSourceText3;
    public DuplicatePressedRelativeLayout rootLayout;
    public View actionAdDivider;
    
	public ViewGroup likeBarLayout;
    public TextView likeText;
    
	public View likeDividerView;
    public TextView likeCountText;
    public ImageView likeArrowIcon;
	public View commentLeftTip;

    /**
     * Stores collaborators and the image dimensions and reads the source icon sizes; it touches no
     * view, so bindView (or bindFrom) must run before bindData. The NetworkMonitor parameter named
     * view ends up in utilsHelper.
     */
    public FeedCellHolder(Context context, NetworkMonitor view, FeedActionHandler categoryProvider,
            ActionController actionHelper, int displayStyle, DateFormatter dateFormatter, int imageWidth, int imageHeight, int imageSpacing, int imageMargin) {
        // Enlarges the touch area of the visible pop icon inside the contents wrapper.
        preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            // Runs once per bindData: it unregisters itself first, so later frames do not rebuild
            // the delegate. Returning true lets the current draw continue.
            @Override
            public final boolean onPreDraw() {
                contentsWrapper.getViewTreeObserver().removeOnPreDrawListener(this);
                View needDelegatView = null;
                // Only one pop icon gets the delegate, since a view holds a single TouchDelegate.
                // The top info layout wins over the right layout, and the right layout wins over
                // the right creativity layout.
                if (topInfoLayout != null && topInfoLayout.getVisibility() == View.VISIBLE
                        && topInfoLayout.popIcon != null && topInfoLayout.popIcon.getVisibility() == View.VISIBLE) {
                    needDelegatView = topInfoLayout.popIcon;
                } else if (rightInfoLayout != null && rightInfoLayout.getVisibility() == View.VISIBLE
                        && rightInfoLayout.popIcon != null && rightInfoLayout.popIcon.getVisibility() == View.VISIBLE) {
                    needDelegatView = rightInfoLayout.popIcon;
                } else if (rightCreativityInfoLayout != null && rightCreativityInfoLayout.getVisibility() == View.VISIBLE && rightCreativityInfoLayout.popIcon != null && rightCreativityInfoLayout.popIcon.getVisibility() == View.VISIBLE) {
                    needDelegatView = rightCreativityInfoLayout.popIcon;
                }
                
                if (needDelegatView != null) {
                    // Position of the chosen icon relative to contentsWrapper; when no location
                    // comes back, no delegate is installed for this bind.
                    int[] location = DimensUtils.getLocationInAncestor(needDelegatView, contentsWrapper);
                    if (location != null) {
                        Rect delegatRect = new Rect();
                        // The touch rect grows 10dp on the left, top and bottom and 5dp on the
                        // right. If 10dp maps to 20px and 5dp to 10px, an icon at (300, 40) sized
                        // 24x24 gives left 280, top 20, right 334 and bottom 84.
                        int padding = (int) DimensUtils.dip2Px(FeedCellHolder.this.context, 10f);
                        int padding2 = (int) DimensUtils.dip2Px(FeedCellHolder.this.context, 5f);
                        
                        delegatRect.left = location[0] - padding;
                        delegatRect.top = location[1] - padding;
                        delegatRect.right = location[0] + needDelegatView.getWidth() + padding2;
                        delegatRect.bottom = location[1] + needDelegatView.getHeight() + padding;
                        
                        TouchDelegate delegat = new TouchDelegate(delegatRect, needDelegatView);
                        // Replaces any delegate from an earlier bind; refresh sets it back to
                        // null.
                        contentsWrapper.setTouchDelegate(delegat);
                    }
                }
                return true;
            }
        };
        this.context = context;
        this.categoryProvider = categoryProvider;
        this.displayStyle = displayStyle;
        utilsHelper = view;
        AccountManager2.getInstance();
        // AppData singleton, read later for app settings and the font size.
        appConfig = AppData.getInstance();
        resources = this.context.getResources();
        this.actionHelper = actionHelper;
        timeFormatter = dateFormatter;
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        this.imageSpacing = imageSpacing;
        // Both icon sizes are read from context resources here, before any view exists.
        sourceIconHeight = context.getResources().getDimensionPixelSize(R.dimen.source_icon_height);
        sourceIconMaxWidth = context.getResources().getDimensionPixelSize(R.dimen.source_icon_max_width);
        this.imageMargin = imageMargin;
        // The cast runs only when the context implements the interface, so a plain context leaves
        // the field null.
        if (this.context instanceof IVideoControllerContext) {
            videoControllerContext = (IVideoControllerContext) this.context;
        }
    }

    /**
     * Finds the views every cell layout has, directly under root; optional sections stay as
     * ViewStubs until an inflate method runs. Because firstTT is captured here, call this before
     * inflateRightTitle or inflateRightImageCreativity so their InfoLayouts receive the title
     * typeface.
     */
    public final void bindView(View root) {
        rootLayout = (DuplicatePressedRelativeLayout) root.findViewById(R.id.root);
        
        contentsWrapper = (ViewGroup) root.findViewById(R.id.contents_wrapper);
        dividerView = (ImageView) root.findViewById(R.id.divider);
        titleText = (TextView) root.findViewById(R.id.title);
        FeedCellStyleConfig.setTextColors(titleText, null);
        firstTT = titleText.getTypeface();
        deleteView = root.findViewById(R.id.delete);
        topInfoLayout = (InfoLayout) root.findViewById(R.id.info_layout_group);
        // With the spacing setting on, the max variant gives the title a 10dp top margin and the
        // info layout 5dp top and 6dp bottom; otherwise 12dp, 6dp and 7dp. The remaining sides get
        // -3, the value this class passes wherever it sets only some margins.
        if (appConfig.getAppSettings().isFeedCellSpacingChange()) {
            if (appConfig.getAppSettings().isMaxCellSpacingChange()) {
                DimensUtils.updateLayoutMargin(titleText, -3, (int) DimensUtils.dip2Px(context, 10f), -3, -3);
                DimensUtils.updateLayoutMargin(topInfoLayout, -3, (int) DimensUtils.dip2Px(context, 5f), -3,
                        (int) DimensUtils.dip2Px(context, 6f));
            } else {
                DimensUtils.updateLayoutMargin(titleText, -3, (int) DimensUtils.dip2Px(context, 12f), -3, -3);
                DimensUtils.updateLayoutMargin(topInfoLayout, -3, (int) DimensUtils.dip2Px(context, 6f), -3,
                        (int) DimensUtils.dip2Px(context, 7f));
            }
        }
        // Passes the constructor's icon sizes and the captured typeface to the top info layout.
        topInfoLayout.setSourceIconHeight(sourceIconHeight);
        topInfoLayout.setSourceIconMaxWidth(sourceIconMaxWidth);
        topInfoLayout.setCommonTxtPaintTypeFace(firstTT);
        // Clears any long-click listener on the root.
        rootLayout.setOnLongClickListener(null);
    }

    /**
     * Makes this holder share another holder's view tree without any view lookup: the night flag
     * is taken first, then copyFields copies the references. Fields it does not list, such as
     * feedItem, nightModeFilter, firstTT, actionAdBtnLayout, actionAdText, actionAdProgress,
     * actionAdInfoText and the app, download and LBS ad views, keep this holder's own values.
     */
    public final void bindFrom(FeedCellHolder holder) {
        nightMode = holder.nightMode;
        copyFields(holder);
    }

    /**
     * Protected so a subclass can copy more references; bindFrom has already copied nightMode when
     * this runs.
     */
    protected void copyFields(FeedCellHolder fc) {
    	rootLayout = fc.rootLayout;
        contentsWrapper = fc.contentsWrapper;
        deleteView = fc.deleteView;
        dividerView = fc.dividerView;
        titleText = fc.titleText;
        topInfoLayout = fc.topInfoLayout;
        rightInfoLayout = fc.rightInfoLayout;
        rightCreativityInfoLayout = fc.rightCreativityInfoLayout;
        infoStub = fc.infoStub;
        newInfoLayout = fc.newInfoLayout;
        rightTitleLayout = fc.rightTitleLayout;
        rightTitleText = fc.rightTitleText;
        rightCommentText = fc.rightCommentText;
        rightPicView = fc.rightPicView;
        rightVideoTime = fc.rightVideoTime;
        relatedVideoContainer = fc.relatedVideoContainer;
        rightContentsWrapper = fc.rightContentsWrapper;
        rightPicWrapper = fc.rightPicWrapper;
        abstractCommentLayout = fc.abstractCommentLayout;
        itemAbstractText = fc.itemAbstractText;
        commentContentText = fc.commentContentText;
        commentLeftTip = fc.commentLeftTip;
        largeImageLayout = fc.largeImageLayout;
        largeImage = fc.largeImage;
        largeImageVideoPlay = fc.largeImageVideoPlay;
        largeImageGrayArea = fc.largeImageGrayArea;
        largeVideoTime = fc.largeVideoTime;
        largeButtonAd = fc.largeButtonAd;
        multiImageAdLayout = fc.multiImageAdLayout;
        multiImageItem0 = fc.multiImageItem0;
        multiImageItem1 = fc.multiImageItem1;
        multiImageItem2 = fc.multiImageItem2;
        multiImages = fc.multiImages;
        largeImageAdInfoLayout = fc.largeImageAdInfoLayout;
        rightImageAdLayout = fc.rightImageAdLayout;
        rightImageAdTitle = fc.rightImageAdTitle;
        rightImageAdImage = fc.rightImageAdImage;
        rightImageAdImageLayout = fc.rightImageAdImageLayout;
        rightImageAdTagIcon = fc.rightImageAdTagIcon;
        adInfoLayout = fc.adInfoLayout;
        largeImageAdInfoView = fc.largeImageAdInfoView;
        rightImageCreativityLayout = fc.rightImageCreativityLayout;
        
        multiImageAdContainer = fc.multiImageAdContainer;
        mRightAdHolder = fc.mRightAdHolder;
        mLargeAdHolder = fc.mLargeAdHolder;
        mCreativityAdHolder = fc.mCreativityAdHolder;
        creativityAdInfoLayout = fc.creativityAdInfoLayout;

        actionAdDivider = fc.actionAdDivider;
        actionAdIcon = fc.actionAdIcon;
        
        videoCoverLayout = fc.videoCoverLayout;
        coverDuration = fc.coverDuration;
        coverPlayIcon = fc.coverPlayIcon;
        coverSourceText = fc.coverSourceText;
        coverTitleText = fc.coverTitleText;
        cover_top_shaow = fc.cover_top_shaow;
        cover_bottom_shaow = fc.cover_bottom_shaow;
        cover_button_ad = fc.cover_button_ad;
        
        commentTagHolder = fc.commentTagHolder;
        gridImage = fc.gridImage;
        gridImageContainer = fc.gridImageContainer;
        gridTitleText = fc.gridTitleText;

        videoDiggLayout = fc.videoDiggLayout;
        videoBuryLayout = fc.videoBuryLayout;
        videoCommentCountText = fc.videoCommentCountText;
        videoRepostIcon = fc.videoRepostIcon;
        footerText1 = fc.footerText1;
        footerText2 = fc.footerText2;
        footerCommentCountText = fc.footerCommentCountText;
        footerRepostButton = fc.footerRepostButton;
        videoFooterView = fc.videoFooterView;
        switchFooterView = fc.switchFooterView;
        

        authorVideoLayout = fc.authorVideoLayout;
        authorAvatarWrapper = fc.authorAvatarWrapper;
        authorAvatar = fc.authorAvatar;
        authorNameText = fc.authorNameText;
        authorDiggLayout = fc.authorDiggLayout;
        authorBuryLayout = fc.authorBuryLayout;
        authorWatchCountText = fc.authorWatchCountText;
        authorCommentCountText = fc.authorCommentCountText;
        authorDividerView = fc.authorDividerView;
        authorActionIcon = fc.authorActionIcon;
        
        switchInfosLayout = fc.switchInfosLayout;
        switchHeadLayout = fc.switchHeadLayout;
        switchAvatar = fc.switchAvatar;
        switchNameText = fc.switchNameText;
        switchDiggLayout = fc.switchDiggLayout;
        switchBuryLayout = fc.switchBuryLayout;
        switchCommentButton = fc.switchCommentButton;
        switchActionButton = fc.switchActionButton;
        switchSourceInfosLayout = fc.switchSourceInfosLayout;
        switchSourceText1 = fc.switchSourceText1;
        switchSourceText2 = fc.switchSourceText2;
        switchSourceText3 = fc.switchSourceText3;
        
        topSourceLayout = fc.topSourceLayout;
        topSourceIcon = fc.topSourceIcon;
        topSourceIconText = fc.topSourceIconText;
        topSourceText = fc.topSourceText;
        
        likeBarLayout = fc.likeBarLayout;
        likeText = fc.likeText;
        likeDividerView = fc.likeDividerView;
        likeCountText = fc.likeCountText;
        likeArrowIcon = fc.likeArrowIcon;
    }

	/**
	 * Large-image cells keep the divider's space with INVISIBLE when the item is local, while
	 * other cells collapse it with GONE. The night flag and filter are refreshed here on every
	 * bind, unlike the theme pass in bindData, which runs only on a change.
	 */
	protected void updateDividerAndFilter() {
		if (feedItem.isLargeImageLayout()) {
            dividerView.setVisibility(feedItem.isLocal ? View.INVISIBLE : View.VISIBLE);
        } else {
            dividerView.setVisibility(feedItem.isLocal ? View.GONE : View.VISIBLE);
        }
        nightMode = AppData.isGuardPassed();
        nightModeFilter = nightMode ? ErrorCodeResolver.getNightColorFilter() : null;
	}
	

    /**
     * A null cellRef is ignored entirely. If the previous bind was never followed by refresh, the
     * log fires and refresh clears the old listener and delegate before the new item is stored.
     */
    public final void bindData(CellRef cellRef, int position) {
        if (cellRef != null) {
        	if (statusDirty) {
                Logger.log("status dirty ! This should not occur !");
                refresh();
            }
        	statusDirty = true;
            feedItem = cellRef;
            feedPosition = position;
            
            // The theme pass runs only when the flag differs from the last one applied, so
            // repeated binds in the same mode skip all recoloring. A holder that starts with
            // nightMode false and is bound while the flag is false never enters this block.
            if (nightMode != AppData.isGuardPassed()) {
            	nightMode = AppData.isGuardPassed();
                if (highlightSpan == null) {
                	highlightSpan = new ForegroundColorSpan(AppHelpers.getColor(context, R.color.ssxinzi5));
                }
                // Recomputed here so the update calls below already see the new filter.
                nightModeFilter = nightMode ? ErrorCodeResolver.getNightColorFilter() : null;

                FeedCellStyleConfig.setTextColors(titleText, resources.getColorStateList(AppHelpers.themedRes(R.color.item_text)));
                NightModeHelper.applyNightMode(rootLayout, nightMode);
                dividerView.setBackgroundColor(AppHelpers.getColor(context, R.color.divider));
                
                // Large-image cells refresh newInfoLayout when it exists; other cells call the
                // static InfoLayout.updateTheme instead.
                if (feedItem.isLargeImageLayout()) {
                	if (newInfoLayout != null) {
                		newInfoLayout.updateNightMode();
                	}
                } else {
                    InfoLayout.updateTheme();
                }
                
                // Each update and apply call returns at once when its section was never inflated,
                // so the whole list can run for any cell type.
                updateAbstractComment();
                updateRightTitle();
                
                updateVideoFooter();
                updateSwitchFooter();
                updateMultiImageAd();
                bindLargeImageAd();
                updateVideoCover();
                updateLargeImageAdInfo();
                updateRightImageAd();
                // refreshAdViews can run several times in one pass (right image ad, creativity,
                // multi-image, large image info), each time restyling the same current ad views.
                if (rightImageCreativityLayout != null) {
                    rightImageAdImage.setColorFilter(nightModeFilter);
                    FeedCellStyleConfig.setTextColors(rightImageAdTitle, resources.getColorStateList(AppHelpers.themedRes(R.color.item_text)));
                    refreshAdViews();
                }
                
                // The multi-image slots are cast to NightModeAsyncImageView, so the inflated
                // layouts must use that class for these images.
                if (multiImageAdLayout != null) {
                	((NightModeAsyncImageView)multiImageItem0).updateNightMode(nightMode);
                    ((NightModeAsyncImageView)multiImageItem1).updateNightMode(nightMode);
                    ((NightModeAsyncImageView)multiImageItem2).updateNightMode(nightMode);
                    refreshAdViews();
                }
                // The tag views themselves are recolored by obtainTag when handed out, not here.
                updateCommentTags();
                updateAuthorVideo();
                
            	applyGridColors();
            	applyLikeBar();
                
            	applySwitchInfos();
                applySwitchSourceInfos();
                applyTopSource();
            }
            
            // Divider and text sizes run on every bind, so a changed font setting shows on the
            // next bind even without a mode change.
            updateDividerAndFilter();
            applyTextSizes();
            // Queues the touch-delegate listener for the next draw of this cell.
            contentsWrapper.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
        }
    }


    /**
     * Applies themed resources to the large-image section; does nothing until inflateLargeImage
     * has run.
     */
    private void bindLargeImageAd() {
        if (largeImageLayout != null) {
        	((NightModeAsyncImageView)largeImage).updateNightMode(nightMode);
            largeImageVideoPlay.setImageResource(AppHelpers.themedRes(R.drawable.playicon_video_selector));
            largeImageGrayArea.setBackgroundResource(AppHelpers.themedRes(R.color.ssxinmian3));
            DimensUtils.setViewBackgroundWithPadding(largeVideoTime, AppHelpers.themedRes(R.drawable.video_time_length_bg));
            largeVideoTime.setTextColor(AppHelpers.getColorStateList(context, R.color.ssxinzi12), false);
            largeVideoTime.setIcon(AppHelpers.getDrawable(context, R.drawable.palyicon_video_textpage), false);
            largeVideoTime.setBackgroundResource(AppHelpers.themedRes(R.drawable.video_time_length_bg));
            largeButtonAd.applyTheme(nightMode);
            largeImageGrayArea.setNightMode(nightMode);
        }
    }
    
    /**
     * largeImage exists whenever this layout does, since inflateLargeImageAdInfo inflates the
     * large image first. After the filter and background it restyles the current ad views.
     */
    private void updateLargeImageAdInfo() {
        if (largeImageAdInfoLayout != null) {
            if (largeImage != null) {
                largeImage.setColorFilter(nightModeFilter);
            }
            DimensUtils.setViewBackgroundWithPadding(largeImageAdInfoLayout, AppHelpers.themedRes(R.drawable.large_image_ad_info_layout_bg));
            refreshAdViews();
        }

    }
    
    /**
     * Recolors the right image ad's image and title, then restyles the current ad views; skipped
     * until inflateRightImageAd runs.
     */
    protected void updateRightImageAd() {
        if (rightImageAdLayout != null) {
            rightImageAdImage.setColorFilter(nightModeFilter);
            FeedCellStyleConfig.setTextColors(rightImageAdTitle, resources.getColorStateList(AppHelpers.themedRes(R.color.item_text)));
            refreshAdViews();
        }
    }

    /**
     * Restyles only the ad views picked by the most recent inflate call: action info text and
     * progress, app and download info, LBS info and the action button. Each step skips its views
     * when they are null, so it does nothing before any ad inflate.
     */
    private void refreshAdViews() {
        refreshActionAdColors();
        applyAppAdColors(true);
        applyLbsColors();
        applyActionAdStyle();
    }

    /**
     * Shared by the multi-image and multi-image ad sections, which fill the same fields; each slot
     * is cast to NightModeAsyncImageView.
     */
    private void updateMultiImageAd() {
        if (multiImageAdLayout != null) {
            ((NightModeAsyncImageView)multiImageItem0).updateNightMode(nightMode);
            ((NightModeAsyncImageView)multiImageItem1).updateNightMode(nightMode);
            ((NightModeAsyncImageView)multiImageItem2).updateNightMode(nightMode);
        }
    }

    /**
     * Themes the video footer: background, digg and bury layouts, comment-count icon and color,
     * and the repost icon. Skipped while videoFooterView is null.
     */
    final void updateVideoFooter() {
        if (videoFooterView != null) {
        	videoFooterView.setBackgroundColor(AppHelpers.getColor(context, R.color.ssxinmian4));
        	videoDiggLayout.applyTheme(nightMode);
        	videoBuryLayout.applyTheme(nightMode);
            
            // The same local holds a drawable id, then a color id, then another drawable id.
            int resId = AppHelpers.themedRes(R.drawable.video_cover_comm_count);
            videoCommentCountText.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
            resId = AppHelpers.themedRes(R.color.video_comments_info);
            videoCommentCountText.setTextColor(context.getResources().getColorStateList(resId));

            resId = AppHelpers.themedRes(R.drawable.video_cover_comm_repost);
            videoRepostIcon.setImageResource(resId);

        }
    }

    /**
     * Recolors the tag section's container, title, divider, footer, digg and bury views and
     * comment count. The pooled tag TextViews are left to obtainTag.
     */
    final void updateCommentTags() {
    	if (commentTagHolder != null) {
    		CommentTagHolder holder = commentTagHolder;
    		Context context = this.context;
    		boolean night = this.nightMode;
    		holder.tagContainer.setBackgroundColor(AppHelpers.getColor(context, R.color.ssxinmian4));
    		FeedCellStyleConfig.setTextColors(holder.tagTitleText, context.getResources().getColorStateList(AppHelpers.themedRes(R.color.item_text)));
    		holder.tagDividerView.setBackgroundColor(AppHelpers.getColor(context, R.color.ssxinxian7));
    		holder.tagFooterView.setBackgroundColor(AppHelpers.getColor(context, R.color.ssxinmian2));
    		holder.tagDiggLayout.applyTheme(night);
    		holder.tagBuryLayout.applyTheme(night);

    		int resId = AppHelpers.themedRes(R.drawable.video_cover_comm_count);
    		holder.tagCommentCountText.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
    		resId = AppHelpers.themedRes(R.color.video_comments_info);
    		holder.tagCommentCountText.setTextColor(context.getResources().getColorStateList(resId));
    		holder.tagActionIcon.setImageResource(AppHelpers.themedRes(R.drawable.more_video_selector));
    	}
    }

    /**
     * Comment count, both footer texts and the repost button share the themed video_comments_info
     * color and drawables; skipped until switchFooterView is set.
     */
    final void updateSwitchFooter() {
    	if (switchFooterView != null) {
    		Resources resources = context.getResources();
    		switchFooterView.setBackgroundColor(AppHelpers.getColor(context, R.color.ssxinmian4));

    		int resId = AppHelpers.themedRes(R.drawable.video_cover_comm_count);
    		footerCommentCountText.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
            resId = AppHelpers.themedRes(R.drawable.video_cover_comm_repost);
    		footerRepostButton.setImageResource(resId);
    		resId = AppHelpers.themedRes(R.color.video_comments_info);
    		footerText1.setTextColor(resources.getColorStateList(resId));
    		footerText2.setTextColor(resources.getColorStateList(resId));
    		footerCommentCountText.setTextColor(resources.getColorStateList(resId));
    	}
    }

    /**
     * Recolors the right title section and refreshes InfoLayout's shared theme; skipped until
     * inflateRightTitle runs.
     */
    private void updateRightTitle() {
        if (rightTitleLayout != null) {
            FeedCellStyleConfig.setTextColors(rightTitleText, resources.getColorStateList(AppHelpers.themedRes(R.color.item_text)));
            DimensUtils.setViewBackgroundWithPadding(rightVideoTime, AppHelpers.themedRes(R.drawable.video_time_length_bg));
            rightVideoTime.setTextColor(AppHelpers.getColorStateList(context, R.color.ssxinzi12), false);
            rightVideoTime.setIcon(AppHelpers.getDrawable(context, R.drawable.palyicon_video_textpage), false);
            rightVideoTime.setBackgroundResource(AppHelpers.themedRes(R.drawable.video_time_length_bg));
            ((NightModeAsyncImageView)rightPicView).updateNightMode(nightMode);
            InfoLayout.updateTheme();
        }
    }

    /**
     * The abstract color comes through AppHelpers.getColor, while the comment text takes
     * zzcomment_text straight from resources without themedRes.
     */
    private void updateAbstractComment() {
        if (abstractCommentLayout != null) {
        	itemAbstractText.setTextColor(AppHelpers.getColor(context, R.color.ssxinzi3));
            commentContentText.setTextColor(resources.getColor(R.color.zzcomment_text));
        }
    }

    
    
    /**
     * The font index comes from appConfig.fontSize and falls back to 0 outside 0..3; for example
     * fontSize 5 becomes 0 and titleTextSizes[0] is used. Large-image cells read the large title
     * table instead. Despite its name, index holds the size value taken from a table, and the same
     * title size goes to all four title views.
     */
    protected final void applyTextSizes() {
        int fontSize = appConfig.fontSize;
        if (fontSize < 0 || fontSize > 3) {
            fontSize = 0;
        }
        int index = ApiUrls.titleTextSizes[fontSize];
        if (feedItem.isLargeImageLayout()) {
            index = ApiUrls.largeTitleTextSizes[fontSize];
        }
        FeedCellStyleConfig.setTextSize(titleText, index);
        FeedCellStyleConfig.setTextSize(rightTitleText, index);
        FeedCellStyleConfig.setTextSize(rightImageAdTitle, index);
        FeedCellStyleConfig.setTextSize(gridTitleText, index);


        // Abstract and comment sizes are set only when the abstract section was inflated;
        // TextView.setTextSize takes the value in sp.
        if (itemAbstractText != null) {
            index = ApiUrls.abstractTextSizes[fontSize];
            itemAbstractText.setTextSize(index);
        }

        if (commentContentText != null) {
            index = ApiUrls.commentTextSizes[fontSize];
            commentContentText.setTextSize(index);
        }

    }
    
    /**
     * A source icon sets flag bit 16 and replaces the label entirely; only without an icon does
     * fillSourceInfo try a label.
     */
    protected void fillTopInfo(InfoLayout.InfoLayoutData layoutData) {
        if (feedItem.sourceIcon != null) {
            layoutData.flags |= 16;
            layoutData.sourceIcon = feedItem.sourceIcon;
        } else {
            fillSourceInfo(layoutData);
        }
    }
    
    /**
     * Skipped for items with a playable video. The stick label wins when stickStyle is above 0,
     * then the ad extra label, then the plain label, and the first non-empty one sets bit 32. With
     * stickStyle 0, an empty ad label and a non-empty label, the plain label is used with
     * feedItem.labelStyle.
     */
    protected void fillSourceInfo(InfoLayout.InfoLayoutData layoutData) {
        if (!feedItem.hasPlayableVideo()) {
            String topSource = null;
            if (feedItem.stickStyle > 0 && !AppHelpers.isEmpty(feedItem.stickLabel)) {
                topSource = feedItem.stickLabel;
            } else if (!AppHelpers.isEmpty(feedItem.adExtraLabel)) {
                topSource = feedItem.adExtraLabel;
            } else if (!AppHelpers.isEmpty(feedItem.label)) {
                topSource = feedItem.label;
            }
            
            if (!AppHelpers.isEmpty(topSource)) {
                layoutData.flags |= 32;
                layoutData.label = topSource;
                layoutData.labelStyle = feedItem.labelStyle;
            }
        }
    }
    
    /**
     * Sets bit 64 for display styles 1 and 3 and leaves the flags alone otherwise; combined with
     * an icon, the flags become 16 | 64 = 80.
     */
    protected final void fillCreativeFlag(InfoLayout.InfoLayoutData layoutData) {
    	boolean enabled;
    	switch (displayStyle) {
            case 1:
            case 3:
                enabled = true;
                break;
            default:
            	enabled = false;
                break;
        }
        if (enabled) {
        	layoutData.flags |= 64;
        }
    }
    
    /**
     * Only when the item shows group images: sets bit 8 and formats behotTime, in seconds, as
     * relative time. Multiplying by 1000L keeps the product in long arithmetic, so 1000 becomes
     * 1000000 ms.
     */
    protected final void fillTimeInfo(InfoLayout.InfoLayoutData layoutData) {
        if (feedItem.isShowGroupImages()) {
        	layoutData.flags |= 8;
            long time = feedItem.behotTime * 1000L;
            layoutData.timeText = timeFormatter.formatRelativeTime(time);
        }
    }
    
    /**
     * True only when displayStyle is 1.
     */
    protected final boolean isStyleOne() {
    	boolean result;
    	switch (displayStyle) {
            case 1:
                result = true;
                break;
            default:
            	result = false;
                break;
        }
        return result;
    }
    
    /**
     * True only when displayStyle is 1, the same test as isStyleOne.
     */
    protected final boolean isStyleOneLarge() {
    	boolean result;
    	switch (displayStyle) {
            case 1:
                result = true;
                break;
            default:
                result = false;
                break;
        }
        return result;
    }
    
    /**
     * True only when displayStyle is 1, the same test as isStyleOne.
     */
    protected final boolean isStyleOneCompact() {
    	boolean result;
    	switch (displayStyle) {
            case 1:
                result = true;
                break;
            default:
                result = false;
                break;
        }
        return result;
    }
    
    @Override
    public void refresh() {
        // Ends a bind: clears the dirty flag, removes the pre-draw listener in case no draw
        // happened, and drops the touch delegate. contentsWrapper must already be set, so bindView
        // or bindFrom has to have run.
        statusDirty = false;
        this.contentsWrapper.getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
        this.contentsWrapper.setTouchDelegate(null);
        // newInfoLayout is emptied and hidden here, so a later bind must show it again.
        if (newInfoLayout != null) {
            newInfoLayout.clearInfo();
            newInfoLayout.setVisibility(View.GONE);
        }
    }
    
    //------------- next are large image's child views
    protected final void inflateVideoCover() {
        // The stub lives inside largeImageLayout, so inflateLargeImage must run first; a second
        // call does nothing. Colors are applied right away only in night mode, because bindData's
        // theme pass runs only when the flag changes and would skip a section inflated later.
        if (videoCoverLayout == null) {
        	videoCoverLayout = (ViewGroup)((ViewStub)largeImageLayout.findViewById(R.id.video_cover_layout_stub)).inflate();
        	coverDuration = (DrawableButton) videoCoverLayout.findViewById(R.id.cover_duration);
        	coverDuration.init();
        	coverPlayIcon = (ImageView) videoCoverLayout.findViewById(R.id.cover_play_icon);
        	coverSourceText = (TextView) videoCoverLayout.findViewById(R.id.cover_source);
        	coverTitleText = (TextView) videoCoverLayout.findViewById(R.id.cover_title);
            
        	cover_top_shaow = videoCoverLayout.findViewById(R.id.cover_top_shaow);
        	cover_bottom_shaow = videoCoverLayout.findViewById(R.id.cover_bottom_shaow);
            
        	cover_button_ad = (AdButtonLayout) videoCoverLayout.findViewById(R.id.cover_button_ad);
            if (nightMode) {
            	updateVideoCover();
            }
        }
    }
    
    /**
     * Inflates the author section once. The comment count width comes from 0.1875 of the screen
     * width and the digg and bury right margins from 0.0625, roughly 202 and 67 px on a
     * 1080-pixel-wide screen. Night colors apply right away only when the flag is on.
     */
    protected final void inflateAuthorVideo() {
    	if (authorVideoLayout == null) {
    		authorVideoLayout = (ViewGroup) ((ViewStub)rootLayout.findViewById(R.id.digg_author_video_layout_stub)).inflate();
    		authorAvatar = (ImageView) authorVideoLayout.findViewById(R.id.author_avatar);
    		authorNameText = (TextView) authorVideoLayout.findViewById(R.id.author_name);
    		authorDiggLayout = (DiggLayout) authorVideoLayout.findViewById(R.id.author_video_digg_layout);
    		authorAvatarWrapper = (ViewGroup) authorVideoLayout.findViewById(R.id.author_avatar_wrapper);
    		authorBuryLayout = (DiggLayout) authorVideoLayout.findViewById(R.id.author_video_bury_layout);
    		authorCommentCountText = (TextView) authorVideoLayout.findViewById(R.id.author_video_comment_count);
    		authorDividerView = authorVideoLayout.findViewById(R.id.divider);
    		authorActionIcon = (ImageView) authorVideoLayout.findViewById(R.id.author_video_action);
    		authorWatchCountText = (TextView) authorVideoLayout.findViewById(R.id.author_video_watch_count);
    		DimensUtils.updateLayout(authorCommentCountText, DimensUtils.getScreenWidthFraction(context, 0.1875F), -3);
    		int imageWidth = DimensUtils.getScreenWidthFraction(context, 0.0625F);
    		DimensUtils.updateLayoutMargin(authorDiggLayout, -3, -3, imageWidth, -3);
    		DimensUtils.updateLayoutMargin(authorBuryLayout, -3, -3, imageWidth, -3);
    		if (nightMode) {
    			updateAuthorVideo();
    		}
    	}
    }
    
    
    /**
     * The local named color first holds a drawable id and then a color id; the avatar gets the
     * current night filter.
     */
    private void updateAuthorVideo() {
        if (authorVideoLayout != null) {
        	authorAvatar.setColorFilter(nightModeFilter);
        	authorDiggLayout.applyTheme(nightMode);
        	authorBuryLayout.applyTheme(nightMode);
        	authorCommentCountText.setTextColor(AppHelpers.getColorStateList(context, R.color.video_comments_info));
        	int color = AppHelpers.themedRes(R.drawable.video_cover_comm_count);
        	authorCommentCountText.setCompoundDrawablesWithIntrinsicBounds(color, 0, 0,0);
            
        	color = AppHelpers.themedRes(R.color.ssxinxian1);
        	authorDividerView.setBackgroundResource(color);
        	authorWatchCountText.setTextColor(AppHelpers.getColorStateList(context, R.color.ssxinzi3_selector));
        }
    }
    
    /**
     * Recolors the cover text, duration, play icon, shadows, background and ad button; skipped
     * until inflateVideoCover runs.
     */
    private void updateVideoCover() {
        if (videoCoverLayout != null) {
        	coverTitleText.setTextColor(AppHelpers.getColor(context, R.color.article_video_cover_txt_color));
        	coverSourceText.setTextColor(AppHelpers.getColor(context, R.color.article_video_cover_txt_color));
        	coverDuration.setTextColor(AppHelpers.getColorStateList(context, R.color.ssxinzi12), false);
        	coverDuration.setBackgroundResource(AppHelpers.themedRes(R.drawable.video_time_length_bg));
        	coverPlayIcon.setImageResource(AppHelpers.themedRes(R.drawable.playicon_video_selector));
        	cover_top_shaow.setBackgroundResource(AppHelpers.themedRes(R.drawable.thr_shadow_video));
        	cover_bottom_shaow.setBackgroundResource(AppHelpers.themedRes(R.drawable.two_shadow_video));
            videoCoverLayout.setBackgroundColor(AppHelpers.getColor(context, R.color.video_cover_layout_background));
        	cover_button_ad.applyTheme(nightMode);
        }
    }

    /**
     * Inflates the large-image stub once and keeps its sub-views. inflateVideoCover and
     * inflateLargeImageAdInfo depend on largeImageLayout being set here.
     */
    protected final void inflateLargeImage() {
        if (largeImageLayout == null) {
        	largeImageLayout = (ViewGroup) ((ViewStub)rootLayout.findViewById(R.id.large_image_layout_stub)).inflate();
        	largeImage = (AsyncImageView) largeImageLayout.findViewById(R.id.large_image);
        	largeImageVideoPlay = (ImageView) largeImageLayout.findViewById(R.id.large_image_video_play);
        	largeImageGrayArea = (LargeVideoGrayAreaLayout) largeImageLayout.findViewById(R.id.large_image_video_gray_area);
        	largeVideoTime = (DrawableButton) largeImageLayout.findViewById(R.id.large_video_time);
        	largeVideoTime.init();
        	relatedVideoContainer = (ViewGroup) largeImageLayout.findViewById(R.id.related_video_container);
        	largeButtonAd = (AdButtonLayout) largeImageLayout.findViewById(R.id.large_button_ad);
            if (nightMode) {
            	bindLargeImageAd();
            }
        }
    }

    /**
     * Type 1 uses adInfoLayout with mRightAdHolder, type 2 largeImageAdInfoView with
     * mLargeAdHolder, and types 3 and 4 creativityAdInfoLayout with mCreativityAdHolder. Any other
     * type, or a missing area, leaves actionAdInfoText as it was and only recolors it.
     */
    protected final void inflateActionAdInfo(int adLayoutType) {
        ViewGroup rootLayout = null;
        AdHolder holder = null;
        switch (adLayoutType) {
            case 1:
                rootLayout = adInfoLayout;
                holder = mRightAdHolder;
                break;
            case 2:
                rootLayout = largeImageAdInfoView;
                holder = mLargeAdHolder;
                break;
            case 3:
                rootLayout = creativityAdInfoLayout;
                holder = mCreativityAdHolder;
                break;
            case 4:
                rootLayout = creativityAdInfoLayout;
                holder = mCreativityAdHolder;
                break;
        }
        if (rootLayout!= null && holder != null) {
            // The stub is found only on the first call for an area; afterwards the text view saved
            // in the holder is restored, so actionAdInfoText tracks the area asked for last.
            ViewStub stub = (ViewStub) rootLayout.findViewById(R.id.action_ad_info_layout_viewstub);
            if (stub != null) {
                actionAdInfoText = (TextView) stub.inflate();
                holder.actionInfoText = actionAdInfoText;
            } else {
                actionAdInfoText = holder.actionInfoText;
            }

            // Type 1 gets 15sp text and type 2 keeps layout defaults. Types 3 and 4 restyle the
            // whole area with a background, margins, padding and 17sp text on every call, not only
            // on first inflation.
            if (actionAdInfoText != null) {
                switch (adLayoutType) {
                    case 1:
                    	actionAdInfoText.setTextSize(15);
                        break;
                    case 3:
                    case 4:
                    	rootLayout.setBackgroundColor(AppHelpers.getColor(context, R.color.ssxinmian3));
                    	LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        // Spacing setting with the max variant gives 5dp top and 8dp bottom
                        // margins, the plain variant 6dp and 9dp, and with the setting off all
                        // four margins come from dimension resources; left and right always do.
                        if (appConfig.getAppSettings().isFeedCellSpacingChange()) {
                            if (appConfig.getAppSettings().isMaxCellSpacingChange()) {
                                layoutParams.setMargins(context.getResources().getDimensionPixelOffset(R.dimen.info_view_group_creativity_margin_left),
                                		(int) DimensUtils.dip2Px(context, 5f), context.getResources().getDimensionPixelOffset(R.dimen.info_view_group_creativity_margin_right),
                                		(int) DimensUtils.dip2Px(context, 8f));
                            } else {
                                layoutParams.setMargins(context.getResources().getDimensionPixelOffset(R.dimen.info_view_group_creativity_margin_left),
                                		(int) DimensUtils.dip2Px(context, 6f), context.getResources().getDimensionPixelOffset(R.dimen.info_view_group_creativity_margin_right),
                                		(int) DimensUtils.dip2Px(context, 9f));
                            }
                        } else {
                            layoutParams.setMargins(context.getResources().getDimensionPixelOffset(R.dimen.info_view_group_creativity_margin_left),
                            		context.getResources().getDimensionPixelOffset(R.dimen.info_view_group_creativity_margin_top),
                            		context.getResources().getDimensionPixelOffset(R.dimen.info_view_group_creativity_margin_right),
                            		context.getResources().getDimensionPixelOffset(R.dimen.info_view_group_creativity_margin_bottom));
                        }
                        rootLayout.setLayoutParams(layoutParams);
                        rootLayout.setPadding(context.getResources().getDimensionPixelOffset(R.dimen.info_view_group_creativity_padding_left),
                        		context.getResources().getDimensionPixelOffset(R.dimen.info_view_group_creativity_padding_top),
                        		context.getResources().getDimensionPixelOffset(R.dimen.info_view_group_creativity_padding_right),
                        		context.getResources().getDimensionPixelOffset(R.dimen.info_view_group_creativity_padding_bottom));
                        actionAdInfoText.setTextColor(AppHelpers.getColor(context, R.color.ssxinzi3));
                        actionAdInfoText.setTextSize(17);
                    	break;
                }
            }
        }
        // Runs even when no area was chosen, recoloring whatever actionAdInfoText and
        // actionAdProgress still point to.
        refreshActionAdColors();
    }

    /**
     * Info text always takes ssxinzi3; the progress bar gets a fresh themed drawable, so the bar
     * follows the current mode.
     */
    protected void refreshActionAdColors() {
        if (actionAdInfoText != null) {
            int color = AppHelpers.getColor(context, R.color.ssxinzi3);
            actionAdInfoText.setTextColor(color);
        }

        if (actionAdProgress != null) {
            Drawable progressDrawable = resources.getDrawable(AppHelpers.themedRes(R.drawable.action_ad_progress_bar_horizontal));
            actionAdProgress.setProgressDrawable(progressDrawable);
            Rect bounds = actionAdProgress.getProgressDrawable().getBounds();
            actionAdProgress.getProgressDrawable().setBounds(bounds);
        }
    }
    
    /**
     * Uses the same type-to-area mapping as inflateActionAdInfo and inflates two stubs in that
     * area: app info, then download progress. Each stub is used only on the first call, and later
     * calls restore the views from the holder.
     */
    protected final void inflateAppAdInfo(int adLayoutType) {
        ViewGroup rootLayout = null;
        AdHolder holder = null;
        switch (adLayoutType) {
            case 1:
                rootLayout = adInfoLayout;
                holder = mRightAdHolder;
                break;
            case 2:
                rootLayout = largeImageAdInfoView;
                holder = mLargeAdHolder;
                break;
            case 3:
            case 4:
                rootLayout = creativityAdInfoLayout;
                holder = mCreativityAdHolder;
                break;
        }
        if (rootLayout!=null && holder != null) {
            ViewStub stub = (ViewStub) rootLayout.findViewById(R.id.app_ad_info_layout_viewstub);
            if (stub != null) {
                appAdInfoLayout = (ViewGroup) stub.inflate();
                adNameText = (TextView) appAdInfoLayout.findViewById(R.id.ad_name_tv);
                adDetailText = (TextView) appAdInfoLayout.findViewById(R.id.ad_detail_info_tv);
                holder.appInfoLayout = appAdInfoLayout;
                holder.appNameText = adNameText;
                holder.appDetailText = adDetailText;
            } else {
                appAdInfoLayout = holder.appInfoLayout;
                adNameText = holder.appNameText;
                adDetailText = holder.appDetailText;
            }

            ViewGroup downloadLayout = null;
            // Repeats the first mapping, so the download views always come from the same area and
            // holder as the app info.
            switch (adLayoutType) {
                case 1:
                    downloadLayout = adInfoLayout;
                    holder = mRightAdHolder;
                    break;
                case 2:
                    downloadLayout = largeImageAdInfoView;
                    holder = mLargeAdHolder;
                    break;
                case 3:
                case 4:
                    downloadLayout = creativityAdInfoLayout;
                    holder = mCreativityAdHolder;
                    break;
            }
            if (downloadLayout != null && holder != null) {
                stub = (ViewStub) downloadLayout.findViewById(R.id.ad_download_progress_layout_viewstub);
                if (stub != null) {
                    adDownloadLayout = (ViewGroup) stub.inflate();
                    adDownloadSizeText = (TextView) adDownloadLayout.findViewById(R.id.ad_download_size);
                    adDownloadStatusText = (TextView) adDownloadLayout.findViewById(R.id.ad_download_status);
                    adDownloadProgress = (ProgressBar) adDownloadLayout.findViewById(R.id.ad_download_progress);
                    holder.downloadLayout = adDownloadLayout;
                    holder.downloadSizeText = adDownloadSizeText;
                    holder.downloadStatusText = adDownloadStatusText;
                    holder.downloadProgress = adDownloadProgress;
                } else {
                    adDownloadLayout = holder.downloadLayout;
                    adDownloadSizeText = holder.downloadSizeText;
                    adDownloadStatusText = holder.downloadStatusText;
                    adDownloadProgress = holder.downloadProgress;
                }
            }
            // Type 1 sets name and detail to 15sp and 12sp, and types 3 and 4 restyle the area
            // with the same margin rules as inflateActionAdInfo and 17sp text. Type 2 changes
            // nothing here.
            if (appAdInfoLayout != null) {
                switch (adLayoutType) {
                    case 1:
                    	adNameText.setTextSize(15);
                    	adDetailText.setTextSize(12);
                        break;
                    case 3:
                    case 4:
                    	rootLayout.setBackgroundColor(AppHelpers.getColor(context, R.color.ssxinmian3));
                    	LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        if (appConfig.getAppSettings().isFeedCellSpacingChange()) {
                            if (appConfig.getAppSettings().isMaxCellSpacingChange()) {
                                layoutParams.setMargins(context.getResources().getDimensionPixelOffset(R.dimen.info_view_group_creativity_margin_left),
                                		(int) DimensUtils.dip2Px(context, 5f),
                                		context.getResources().getDimensionPixelOffset(R.dimen.info_view_group_creativity_margin_right),
                                		(int) DimensUtils.dip2Px(context, 8f));
                            } else {
                                layoutParams.setMargins(context.getResources().getDimensionPixelOffset(R.dimen.info_view_group_creativity_margin_left),
                                		(int) DimensUtils.dip2Px(context, 6f),
                                		context.getResources().getDimensionPixelOffset(R.dimen.info_view_group_creativity_margin_right),
                                		(int) DimensUtils.dip2Px(context, 9f));
                            }
                        } else {
                            layoutParams.setMargins(context.getResources().getDimensionPixelOffset(R.dimen.info_view_group_creativity_margin_left),
                            		context.getResources().getDimensionPixelOffset(R.dimen.info_view_group_creativity_margin_top),
                            		context.getResources().getDimensionPixelOffset(R.dimen.info_view_group_creativity_margin_right),
                            		context.getResources().getDimensionPixelOffset(R.dimen.info_view_group_creativity_margin_bottom));
                        }
                        rootLayout.setLayoutParams(layoutParams);
                        rootLayout.setPadding(context.getResources().getDimensionPixelOffset(R.dimen.info_view_group_creativity_padding_left),
                        		context.getResources().getDimensionPixelOffset(R.dimen.info_view_group_creativity_padding_top),
                        		context.getResources().getDimensionPixelOffset(R.dimen.info_view_group_creativity_padding_right),
                        		context.getResources().getDimensionPixelOffset(R.dimen.info_view_group_creativity_padding_bottom));
                        adNameText.setTextColor(AppHelpers.getColor(context, R.color.ssxinzi3));
                        adNameText.setTextSize(17);
                        adDetailText.setTextSize(17);
                        break;
                }
            }
        }
        // Passing true also recolors the download views that may have just been inflated.
        applyAppAdColors(true);
    }



    /**
     * Name takes ssxinzi3 and detail ssxinzi9; download colors follow only when isDownload is
     * true, which every call in this class passes.
     */
    protected void applyAppAdColors(boolean isDownload) {
        if (appAdInfoLayout != null) {
            int color = AppHelpers.getColor(context, R.color.ssxinzi3);
            adNameText.setTextColor(color);
            color = AppHelpers.getColor(context, R.color.ssxinzi9);
            adDetailText.setTextColor(color);
            if (isDownload) {
                applyDownloadColors();
            }
        }
    }

    /**
     * Size and status texts take ssxinzi3 and the progress bar gets a fresh themed drawable;
     * skipped until a download layout exists.
     */
    protected void applyDownloadColors() {
        if (adDownloadLayout != null) {
            int color = AppHelpers.getColor(context, R.color.ssxinzi3);
            adDownloadSizeText.setTextColor(color);
            adDownloadStatusText.setTextColor(color);
            Drawable progressDrawable = resources.getDrawable(AppHelpers.themedRes(R.drawable.ad_download_progress_bar_horizontal));
            adDownloadProgress.setProgressDrawable(progressDrawable);
            Rect bounds = adDownloadProgress.getProgressDrawable().getBounds();
            adDownloadProgress.getProgressDrawable().setBounds(bounds);
        }
    }

    /**
     * LBS info exists only for types 1 and 2. When the stub is already gone, the views saved in
     * the holder are restored.
     */
    protected final void inflateLbsAdInfo(int adLayoutType) {
        // Any other type, including 3 and 4, leaves the LBS fields as they were, and
        // applyLbsColors still runs on them.
        ViewGroup rootLayout = null;
        AdHolder holder = null;
        switch (adLayoutType) {
            case 1:
                rootLayout = adInfoLayout;
                holder = mRightAdHolder;
                break;
            case 2:
                rootLayout = largeImageAdInfoView;
                holder = mLargeAdHolder;
                break;
        }
        if (rootLayout != null && holder != null) {
            ViewStub stub = (ViewStub) rootLayout.findViewById(R.id.lbs_ad_info_layout_viewstub);
            if (stub != null) {
                lbsAdInfoLayout = (ViewGroup) stub.inflate();
                lbsAdAddressText = (TextView) lbsAdInfoLayout.findViewById(R.id.lbs_ad_address_info_tv);
                lbsAdOriginPriceText = (TextView) lbsAdInfoLayout.findViewById(R.id.lbs_ad_origin_price_tv);
                lbsAdSoldNumberText = (TextView) lbsAdInfoLayout.findViewById(R.id.lbs_ad_sold_number_tv);
                lbsAdCurrentPriceText = (TextView) lbsAdInfoLayout.findViewById(R.id.lbs_ad_current_price_tv);
                holder.lbsLayout = lbsAdInfoLayout;
                holder.lbsAddressText = lbsAdAddressText;
                holder.lbsOriginPriceText = lbsAdOriginPriceText;
                holder.lbsSoldNumberText = lbsAdSoldNumberText;
                holder.lbsCurrentPriceText = lbsAdCurrentPriceText;
            } else {
                lbsAdInfoLayout = holder.lbsLayout;
                lbsAdAddressText = holder.lbsAddressText;
                lbsAdOriginPriceText = holder.lbsOriginPriceText;
                lbsAdSoldNumberText = holder.lbsSoldNumberText;
                lbsAdCurrentPriceText = holder.lbsCurrentPriceText;
            }

        }
        applyLbsColors();
    }

    /**
     * Current price uses ssxinzi4 while address, original price and sold count share ssxinzi3.
     */
    private void applyLbsColors() {
        if (lbsAdInfoLayout != null) {
            int color = AppHelpers.getColor(context, R.color.ssxinzi3);
            lbsAdAddressText.setTextColor(color);
            lbsAdOriginPriceText.setTextColor(color);
            lbsAdSoldNumberText.setTextColor(color);
            color = AppHelpers.getColor(context, R.color.ssxinzi4);
            lbsAdCurrentPriceText.setTextColor(color);
        }
    }

    /**
     * No stub here: the button views are found by id inside the area on first use, detected by
     * holder.actionLayout being null. If the area has no button layout, that field stays null and
     * the lookup repeats on the next call.
     */
    protected final void inflateActionAd(int adLayoutType) {
        ViewGroup layout = null;
        AdHolder holder = null;
        switch (adLayoutType) {
            case 1:
                layout = adInfoLayout;
                holder = mRightAdHolder;
                break;
            case 2:
                layout = largeImageAdInfoView;
                holder = mLargeAdHolder;
                break;
            case 3:
            case 4:
                layout = creativityAdInfoLayout;
                holder = mCreativityAdHolder;
                break;
        }
        if (layout != null && holder != null) {
            if (holder.actionLayout == null) {
                actionAdBtnLayout = (RelativeLayout) layout.findViewById(R.id.ad_action_btn_layout);
                actionAdText = (TextView) layout.findViewById(R.id.action_ad_tv);
                actionAdIcon = (ImageView)layout.findViewById(R.id.action_ad_icon);
                actionAdProgress = (ProgressBar) layout.findViewById(R.id.action_ad_progress);
                actionAdDivider = layout.findViewById(R.id.action_ad_divider);
                
                holder.actionLayout = actionAdBtnLayout;
                holder.actionText = actionAdText;
                holder.actionIcon = actionAdIcon;
                holder.actionProgress = actionAdProgress;
                holder.actionDivider = actionAdDivider;
            } else {
                actionAdBtnLayout = holder.actionLayout;
                actionAdText = holder.actionText;
                actionAdIcon = holder.actionIcon;
                actionAdProgress = holder.actionProgress;
                actionAdDivider = holder.actionDivider;
            }
        }
        applyActionAdStyle();
    }

    /**
     * Child views are restyled only when the button layout exists, and each child is null-checked
     * because an area may lack it.
     */
    protected void applyActionAdStyle() {
        if (actionAdBtnLayout != null) {
        	actionAdBtnLayout.setBackgroundResource(AppHelpers.themedRes(R.drawable.ad_action_btn_begin_bg));
            if (actionAdText != null) {
            	actionAdText.setTextColor(resources.getColorStateList(AppHelpers.themedRes(R.color.ad_action_btn_begin_text_color)));
            }
            if (actionAdDivider != null) {
            	actionAdDivider.setBackgroundResource(AppHelpers.themedRes(R.color.ssxinxian1));
            }
            if (actionAdIcon != null) {
            	actionAdIcon.setImageResource(AppHelpers.themedRes(R.drawable.callicon_ad_textpage));
            }
        }
    }

    /**
     * Inflates the large image first, since largeImageAdInfoLayout relies on it. Call this before
     * inflateActionAdInfo(2) and the other type 2 inflates, because they need largeImageAdInfoView
     * and mLargeAdHolder.
     */
    protected final void inflateLargeImageAdInfo() {
        if (largeImageAdInfoLayout == null) {
            inflateLargeImage();
            largeImageAdInfoLayout = (ViewGroup)((ViewStub)rootLayout.findViewById(R.id.large_image_ad_info_layout_stub)).inflate();
            largeImageAdInfoView = (ViewGroup)largeImageAdInfoLayout.findViewById(R.id.ad_info_layout);
            // A fresh holder is made only with the first inflation, so type 2 ad views saved later
            // survive further calls.
            mLargeAdHolder = new AdHolder();
            updateLargeImageAdInfo();
        }
    }

    
    /**
     * Inflates the right image ad once, adjusts its top margin (8dp or 10dp under the spacing
     * setting) and creates mRightAdHolder for ad type 1. Unlike most inflate methods it applies
     * colors right away whatever the night flag is.
     */
    protected final void inflateRightImageAd() {
        if (rightImageAdLayout == null) {
        	rightImageAdLayout = (ViewGroup) ((ViewStub)rootLayout.findViewById(R.id.right_image_ad_layout_stub)).inflate();
            if (appConfig.getAppSettings().isFeedCellSpacingChange()) {
                if (appConfig.getAppSettings().isMaxCellSpacingChange()) {
                    DimensUtils.updateLayoutMargin(rightImageAdLayout, -3, (int) DimensUtils.dip2Px(context, 8f), -3, -3);
                } else {
                    DimensUtils.updateLayoutMargin(rightImageAdLayout, -3, (int) DimensUtils.dip2Px(context, 10f), -3, -3);
                }
            }
            rightImageAdTitle = (TextView)rightImageAdLayout.findViewById(R.id.right_image_ad_title);
            FeedCellStyleConfig.setTextColors(rightImageAdTitle, null);
            rightImageAdInfoLayout = (LinearLayout)rightImageAdLayout.findViewById(R.id.right_image_ad_info_layout);
            rightSubInfoLayout = (LinearLayout) rightImageAdLayout.findViewById(R.id.right_image_ad_sub_info_layout);
            rightImageAdImage = (AsyncImageView)rightImageAdLayout.findViewById(R.id.right_image_ad_image);
            rightImageAdImageLayout = (RelativeLayout)rightImageAdLayout.findViewById(R.id.right_image_ad_image_layout);
            rightImageAdTagIcon = (TextView)rightImageAdLayout.findViewById(R.id.right_image_ad_image_tag_icon);
            adInfoLayout = (ViewGroup)rightImageAdLayout.findViewById(R.id.ad_info_layout);
            rightInfoLayoutGroup = (InfoLayout) rightImageAdLayout.findViewById(R.id.right_info_layout_group);
            mRightAdHolder = new AdHolder();
            RelativeLayout.LayoutParams infoParams = (RelativeLayout.LayoutParams) rightImageAdInfoLayout.getLayoutParams();
            LinearLayout.LayoutParams subInfoParams = (LinearLayout.LayoutParams) rightSubInfoLayout.getLayoutParams();
            RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams) rightImageAdImageLayout.getLayoutParams();
            // The gravity setting puts the image on the left (rule 9, parent left) with the info
            // to its right. Otherwise the image goes right and the info to its
            // left.
            if (appConfig.getAppSettings().isSingleImageGravityChange()) {
            	infoParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            	infoParams.addRule(RelativeLayout.RIGHT_OF, R.id.right_image_ad_image_layout);
                // Image left gives the sub info a 10dp left margin and the info group 10dp left
                // and 14dp top; image right gives a 23dp right margin and 14dp top with 10dp
                // right.
                subInfoParams.setMargins(((int) DimensUtils.dip2Px(context, 10f)), 0, 0, 0);
                rightSubInfoLayout.setLayoutParams(subInfoParams);
                imageParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                DimensUtils.updateLayoutMargin(rightInfoLayoutGroup, (int) DimensUtils.dip2Px(context, 10f), (int) DimensUtils.dip2Px(context, 14f), -3,
                        -3);
            } else {
            	infoParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            	infoParams.addRule(RelativeLayout.LEFT_OF, R.id.right_image_ad_image_layout);
                subInfoParams.setMargins(0, 0,(int) DimensUtils.dip2Px(context, 23f), 0);
                rightSubInfoLayout.setLayoutParams(subInfoParams);
                imageParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                DimensUtils.updateLayoutMargin(rightInfoLayoutGroup, -3, (int) DimensUtils.dip2Px(context, 14f), (int) DimensUtils.dip2Px(context, 10f),
                        -3);
            }
            updateRightImageAd();
        }
    }
    
    /**
     * Two independent once-only steps: the multi-image ad stub, then the creativity info stub. The
     * first step checks multiMageAdContainer, which only this method sets, so an earlier
     * inflateMultiImage does not stop it and the image fields then point at this layout's images.
     */
    protected final void inflateMultiImageAd() {
        boolean needUpdateNightMode = false;
        if (multiImageAdContainer == null) {
            multiImageAdLayout = ((ViewStub)rootLayout.findViewById(R.id.multi_image_ad_layout_stub)).inflate();
            multiImageAdContainer = (ViewGroup) multiImageAdLayout;
            multiImageItem0 = (AsyncImageView) multiImageAdLayout.findViewById(R.id.item_image_0);
            multiImageItem1 = (AsyncImageView) multiImageAdLayout.findViewById(R.id.item_image_1);
            multiImageItem2 = (AsyncImageView) multiImageAdLayout.findViewById(R.id.item_image_2);
            
            multiImages = new AsyncImageView[3];
            multiImages[0] = multiImageItem0;
            multiImages[1] = multiImageItem1;
            multiImages[2] = multiImageItem2;
            
            AsyncImageView[] images = multiImages;
            int size = images.length;
            // Each slot gets the constructor's imageWidth by imageHeight through its existing
            // params; 200 and 150 give three 200x150 slots.
            for (int i = 0; i < size; i++) {
                AsyncImageView image = images[i];
                ViewGroup.LayoutParams params = image.getLayoutParams();
                params.width = this.imageWidth;
                params.height = this.imageHeight;
            }
            needUpdateNightMode = true;
        } 
        
        if (creativityAdInfoLayout == null) {
            creativityAdInfoLayout = (ViewGroup)((ViewStub) rootLayout.findViewById(R.id.creativity_ad_info_layout_stub)).inflate();
            // Bottom margin of 6dp or 7dp under the spacing setting; a creativity area already
            // made by inflateRightImageCreativity is reused along with its holder.
            if (appConfig.getAppSettings().isFeedCellSpacingChange()) {
                if (appConfig.getAppSettings().isMaxCellSpacingChange()) {
                    DimensUtils.updateLayoutMargin(creativityAdInfoLayout, -3, -3, -3, (int) DimensUtils.dip2Px(context, 6f));
                } else {
                    DimensUtils.updateLayoutMargin(creativityAdInfoLayout, -3, -3, -3, (int) DimensUtils.dip2Px(context, 7f));
                }
            }
            mCreativityAdHolder = new AdHolder();
        } 
        
        // Runs whenever the images were just inflated, passing the current flag either way.
        if (needUpdateNightMode) {
            this.updateMultiImageAd();
        }
    }


    /**
     * Shares the right image ad fields with inflateRightImageAd, so whichever ran last owns
     * rightImageAdTitle, rightImageAdImage and the related layouts. It neither sets adInfoLayout
     * nor applies colors; ad types 3 and 4 use the creativity area made at the end.
     */
    protected final void inflateRightImageCreativity() {
        if (rightImageCreativityLayout == null) {
            rightImageCreativityLayout = (ViewGroup) ((ViewStub)rootLayout.findViewById(R.id.right_image_ad_creativity_layout_stub)).inflate();
            rightImageAdInfoLayout = (LinearLayout)rightImageCreativityLayout.findViewById(R.id.right_image_ad_info_layout);
            rightSubInfoLayout = (LinearLayout) rightImageCreativityLayout.findViewById(R.id.right_image_ad_sub_info_layout);
            rightImageAdTitle = (TextView)rightImageCreativityLayout.findViewById(R.id.right_image_ad_title);
            rightImageAdImage = (AsyncImageView)rightImageCreativityLayout.findViewById(R.id.right_image_ad_image);
            rightImageAdImageLayout = (RelativeLayout)rightImageCreativityLayout.findViewById(R.id.right_image_ad_image_layout);
            rightImageAdTagIcon = (TextView)rightImageCreativityLayout.findViewById(R.id.right_image_ad_image_tag_icon);
            rightCreativityInfoLayout = (InfoLayout) rightImageCreativityLayout.findViewById(R.id.right_info_layout_group);
            if (appConfig.getAppSettings().isFeedCellSpacingChange()) {
                if (appConfig.getAppSettings().isMaxCellSpacingChange()) {
                    // The max variant uses 5dp for the info group and 8dp for the section; the
                    // plain variant 6dp and 10dp.
                    DimensUtils.updateLayoutMargin(rightCreativityInfoLayout, -3, (int) DimensUtils.dip2Px(context, 5f), -3, -3);
                    DimensUtils.updateLayoutMargin(rightImageCreativityLayout, -3, (int) DimensUtils.dip2Px(context, 8f), -3, -3);
                } else {
                    DimensUtils.updateLayoutMargin(rightImageCreativityLayout, -3, (int) DimensUtils.dip2Px(context, 10f), -3, -3);
                    DimensUtils.updateLayoutMargin(rightCreativityInfoLayout, -3, (int) DimensUtils.dip2Px(context, 6f), -3, -3);
                }
            }
            rightCreativityInfoLayout.setSourceIconHeight(sourceIconHeight);
            rightCreativityInfoLayout.setSourceIconMaxWidth(sourceIconMaxWidth);
            rightCreativityInfoLayout.setCommonTxtPaintTypeFace(firstTT);
            // The pop icon gets the same fixed id that inflateRightTitle gives the right info
            // layout's icon.
            rightCreativityInfoLayout.popIcon.setId(R.id.right_popicon);
            RelativeLayout.LayoutParams infoParams = (RelativeLayout.LayoutParams) rightImageAdInfoLayout.getLayoutParams();
            LinearLayout.LayoutParams subInfoParams = (LinearLayout.LayoutParams) rightSubInfoLayout.getLayoutParams();
            RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams) rightImageAdImageLayout.getLayoutParams();
            // Same placement as in inflateRightImageAd: the image side follows the gravity setting
            // and the info group's margins mirror it.
            if (appConfig.getAppSettings().isSingleImageGravityChange()) {
            	infoParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            	infoParams.addRule(RelativeLayout.RIGHT_OF, R.id.right_image_ad_image_layout);
                subInfoParams.setMargins(((int) DimensUtils.dip2Px(context, 10f)), 0, 0, 0);
                rightSubInfoLayout.setLayoutParams(subInfoParams);
                imageParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                DimensUtils.updateLayoutMargin(rightCreativityInfoLayout, (int) DimensUtils.dip2Px(context, 10f), (int) DimensUtils.dip2Px(context, 14f), -3, -3);
            } else {
            	infoParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            	infoParams.addRule(RelativeLayout.LEFT_OF, R.id.right_image_ad_image_layout);
                subInfoParams.setMargins(0, 0,(int) DimensUtils.dip2Px(context, 23f), 0);
                rightSubInfoLayout.setLayoutParams(subInfoParams);
                imageParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                DimensUtils.updateLayoutMargin(rightCreativityInfoLayout, -3, (int) DimensUtils.dip2Px(context, 14f), (int) DimensUtils.dip2Px(context, 10f), -3);
            }
        }

        // Creates the creativity area without the spacing margins that inflateMultiImageAd applies
        // when it inflates this stub.
        if (creativityAdInfoLayout == null) {
            creativityAdInfoLayout = (ViewGroup)((ViewStub) rootLayout.findViewById(R.id.creativity_ad_info_layout_stub)).inflate();
            mCreativityAdHolder = new AdHolder();
        }

    }
    
    /**
     * Inflates the grid once; the grid keeps fixed image sizes from the constructor instead of
     * resizing itself, and the title top margin is 10dp or 12dp under the spacing setting.
     */
    protected final void inflateGridImage() {
        if (gridImageContainer == null) {
        	gridImageContainer = (ViewGroup) ((ViewStub)rootLayout.findViewById(R.id.grid_image_layout_stub)).inflate();
        	gridTitleText = (TextView) gridImageContainer.findViewById(R.id.grid_layout_title);
            FeedCellStyleConfig.setTextColors(gridTitleText, null);
            if(appConfig.getAppSettings().isFeedCellSpacingChange()){
                if(appConfig.getAppSettings().isMaxCellSpacingChange()){
                	DimensUtils.updateLayoutMargin(gridTitleText, -3,(int)DimensUtils.dip2Px(context, 10f), -3, -3);
                }else{
                	DimensUtils.updateLayoutMargin(gridTitleText, -3,(int)DimensUtils.dip2Px(context, 12f), -3, -3);
                }
            }
            gridImage = (GridImageLayout) gridImageContainer.findViewById(R.id.grid_image);
            gridImage.autoResize = false;
            gridImage.imageWidth = imageWidth;
            gridImage.imageHeight = imageHeight;
            // When the category name equals this literal, the grid switches to gallery mode and
            // its label loses its compound drawables.
            if ("组图".equals(categoryProvider.getCategoryName())) {
            	gridImage.galleryMode = true;
            	gridImage.labelView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
            if (nightMode) {
            	applyGridColors();
            }
        }
    }
    
    /**
     * Recolors the grid title and asks the grid to update its theme; skipped until
     * inflateGridImage runs.
     */
    private void applyGridColors() {
        if (gridImageContainer != null) {
        	FeedCellStyleConfig.setTextColors(gridTitleText, resources.getColorStateList(AppHelpers.themedRes(R.color.item_text)));
        	gridImage.updateTheme();
        }
    }
    
    
    /**
     * Inflates the abstract and comment section once, with a 6dp or 7dp bottom margin under the
     * spacing setting, and hands commentContentText to rootLayout.addDuplicateView.
     */
    protected final void inflateAbstractComment() {
        if (abstractCommentLayout == null) {
        	abstractCommentLayout = (ViewGroup) ((ViewStub)rootLayout.findViewById(R.id.abstract_comment_stub)).inflate();
            if (appConfig.getAppSettings().isFeedCellSpacingChange()) {
                if (appConfig.getAppSettings().isMaxCellSpacingChange()) {
                    DimensUtils.updateLayoutMargin(abstractCommentLayout, -3, -3, -3, (int) DimensUtils.dip2Px(context, 6f));
                } else {
                    DimensUtils.updateLayoutMargin(abstractCommentLayout, -3, -3, -3, (int) DimensUtils.dip2Px(context, 7f));
                }
            }
            itemAbstractText = (TextView) abstractCommentLayout.findViewById(R.id.item_abstract);
            commentContentText = (TextView) abstractCommentLayout.findViewById(R.id.comment_content);
            commentLeftTip = abstractCommentLayout.findViewById(R.id.comment_left_tip);
            rootLayout.addDuplicateView(commentContentText);
            if (nightMode) {
            	updateAbstractComment();
            }
        }
    }
    
    /**
     * likeBarLayout is only set through copyFields here; the method does nothing while it is null.
     */
    final void applyLikeBar() {
        if (likeBarLayout != null) {
        	likeBarLayout.setBackgroundResource(AppHelpers.themedRes(R.drawable.rect_mian3xian1_selector));
        	likeText.setTextColor(AppHelpers.getColorStateList(context, R.color.ssxinzi2_selector));
        	likeDividerView.setBackgroundResource(AppHelpers.themedRes(R.color.ssxinxian10));
        	likeCountText.setTextColor(AppHelpers.getColorStateList(context, R.color.ssxinzi3_selector));
        	
        	int heartId = AppHelpers.themedRes(R.drawable.like_heart_textpage_selector);
        	likeCountText.setCompoundDrawablesWithIntrinsicBounds(heartId, 0, 0, 0);
        	
        	int arrowId = AppHelpers.themedRes(R.drawable.like_arrow_textpage_selector);
        	likeArrowIcon.setImageResource(arrowId);
        	
            
        }
    }

    
    /**
     * Uses a different stub from inflateMultiImageAd but the same fields. It checks
     * multiImageAdLayout, so it does nothing after inflateMultiImageAd has run, and it applies
     * night state only when the flag is on.
     */
    protected final void inflateMultiImage() {
        if (multiImageAdLayout == null) {
            multiImageAdLayout = ((ViewStub)rootLayout.findViewById(R.id.multi_image_layout_stub)).inflate();
            multiImageItem0 = (AsyncImageView) multiImageAdLayout.findViewById(R.id.item_image_0);
            multiImageItem1 = (AsyncImageView) multiImageAdLayout.findViewById(R.id.item_image_1);
            multiImageItem2 = (AsyncImageView) multiImageAdLayout.findViewById(R.id.item_image_2);
            
            multiImages = new AsyncImageView[3];
            multiImages[0] = multiImageItem0;
            multiImages[1] = multiImageItem1;
            multiImages[2] = multiImageItem2;
            
            AsyncImageView[] images = multiImages;
            int size = images.length;
            for (int i = 0; i < size; i++) {
                AsyncImageView image = images[i];
                ViewGroup.LayoutParams params = image.getLayoutParams();
                params.width = this.imageWidth;
                params.height = this.imageHeight;
            }
            if (nightMode) {
            	updateMultiImageAd();
            }
        }
    }
    
    /**
     * Inflates the switch info bar once. Inner gaps use 0.0427 of the screen width, about 46 px on
     * a 1080-pixel-wide screen, while the outer edges of digg and action get 15dp.
     */
    protected final void inflateSwitchInfos() {
        if (switchInfosLayout == null) {
        	switchInfosLayout = (ViewGroup) ((ViewStub)rootLayout.findViewById(R.id.video_switch_infos_stub)).inflate();
        	
        	switchHeadLayout = (ViewGroup) switchInfosLayout.findViewById(R.id.head_name_infos);
            
        	switchAvatar = (ImageView) switchHeadLayout.findViewById(R.id.switch_avatar);
        	switchNameText = (TextView) switchHeadLayout.findViewById(R.id.switch_name);
            
        	switchDiggLayout = (DiggLayout) switchInfosLayout.findViewById(R.id.switch_video_digg);
        	switchBuryLayout = (DiggLayout) switchInfosLayout.findViewById(R.id.switch_video_bury);
        	
        	switchCommentButton = (DrawableButton) switchInfosLayout.findViewById(R.id.switch_video_comment_count);
        	switchActionButton = (DrawableButton) switchInfosLayout.findViewById(R.id.switch_video_action);
           
            int padding = DimensUtils.getScreenWidthFraction(context, 0.0427f);
            int padding2 = (int) DimensUtils.dip2Px(context, 15f);
            switchDiggLayout.setPadding(padding2, 0, padding, 0);
            switchBuryLayout.setPadding(padding, 0, padding, 0);
            switchCommentButton.setPadding(padding, 0, padding, 0);
            switchActionButton.setPadding(padding, 0, padding2, 0);
            if (nightMode) {
            	applySwitchInfos();
            }
        }
    }
    
    /**
     * switchSourceInfosLayout is only set through copyFields here; all three source texts share
     * ssxinzi3.
     */
    final void applySwitchSourceInfos() {
    	if (switchSourceInfosLayout != null) {
        	switchSourceInfosLayout.setBackgroundResource(AppHelpers.themedRes(R.color.switch_source_infos_bg));
        	int color = AppHelpers.getColor(context, R.color.ssxinzi3);
        	switchSourceText1.setTextColor(color);
        	switchSourceText2.setTextColor(color);
        	switchSourceText3.setTextColor(color);
        }
    }
    /**
     * The comment and action drawables come from AppHelpers.getDrawable without themedRes; both
     * buttons share the ssxinzi3 color list.
     */
    private void applySwitchInfos() {
        if (switchInfosLayout != null) {
        	switchInfosLayout.setBackgroundResource(AppHelpers.themedRes(R.color.ssxinmian4));
        	switchAvatar.setColorFilter(nightModeFilter);
        	switchNameText.setTextColor(AppHelpers.getColorStateList(context, R.color.ssxinzi1));
            ColorStateList textColors = AppHelpers.getColorStateList(context, R.color.ssxinzi3);
        	switchDiggLayout.applyTheme(nightMode);
        	switchBuryLayout.applyTheme(nightMode);
            
        	Drawable drawableTop = AppHelpers.getDrawable(context, R.drawable.video_cover_comm_count);
        	switchCommentButton.setDrawable(drawableTop, true);
        	drawableTop = AppHelpers.getDrawable(context, R.drawable.video_cover_comm_repost);
        	switchActionButton.setDrawable(drawableTop, true);
            
        	switchCommentButton.setTextColor(textColors, true);
        	switchActionButton.setTextColor(textColors, true);
        }
    }
    
    /**
     * Overridable, unlike most inflate methods. The gravity setting places the picture left with
     * contents to its right, otherwise right with contents to its left, and the title, comment and
     * info margins mirror that side.
     */
    protected void inflateRightTitle() {
    	if (rightTitleLayout == null) {
    		rightTitleLayout = (ViewGroup) ((ViewStub)rootLayout.findViewById(R.id.right_title_layout_stub)).inflate();
    		rightTitleText = (TextView) rightTitleLayout.findViewById(R.id.right_title);
            FeedCellStyleConfig.setTextColors(rightTitleText, null);
            rightContentsWrapper = (ViewGroup) rightTitleLayout.findViewById(R.id.right_contents_wrapper);
            rightPicWrapper = (ViewGroup) rightTitleLayout.findViewById(R.id.right_pic_wrapper);
            rightPicView = (AsyncImageView)rightTitleLayout.findViewById(R.id.right_pic);
            rightVideoTime = (DrawableButton)rightTitleLayout.findViewById(R.id.right_video_time);
            rightCommentText = (TextView) rightTitleLayout.findViewById(R.id.right_comment);
            rightVideoTime.init();
            rightInfoLayout = (InfoLayout)rightTitleLayout.findViewById(R.id.right_info_layout_group);
            rightInfoLayout.setSourceIconHeight(sourceIconHeight);
            rightInfoLayout.setSourceIconMaxWidth(sourceIconMaxWidth);
            rightInfoLayout.setCommonTxtPaintTypeFace(firstTT);
            // Fixed id for the pop icon; the creativity info layout's icon gets the same id.
            rightInfoLayout.popIcon.setId(R.id.right_popicon);
            RelativeLayout.LayoutParams picParams = (RelativeLayout.LayoutParams) rightPicWrapper.getLayoutParams();
            RelativeLayout.LayoutParams contentsParams = (RelativeLayout.LayoutParams) rightContentsWrapper.getLayoutParams();
            LinearLayout.LayoutParams titleParams = (LinearLayout.LayoutParams) rightTitleText.getLayoutParams();
            LinearLayout.LayoutParams commentParams = (LinearLayout.LayoutParams) rightCommentText.getLayoutParams();
            LinearLayout.LayoutParams followParams = (LinearLayout.LayoutParams) rightInfoLayout.getLayoutParams();
            if (appConfig.getAppSettings().isSingleImageGravityChange()) {
                picParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                contentsParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                contentsParams.addRule(RelativeLayout.RIGHT_OF, R.id.right_pic_wrapper);
                titleParams.setMargins(((int) DimensUtils.dip2Px(context, 10f)), 0, 0, 0);
                rightTitleText.setLayoutParams(titleParams);
                commentParams.setMargins(((int) DimensUtils.dip2Px(context, 10f)), (int) DimensUtils.dip2Px(context, 8f), 0, 0);
                rightCommentText.setLayoutParams(commentParams);
                followParams.setMargins(((int) DimensUtils.dip2Px(context, 10f)), (int) DimensUtils.dip2Px(context, 14f), 0, 0);
                rightInfoLayout.setLayoutParams(followParams);
            } else {
                picParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                contentsParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                contentsParams.addRule(RelativeLayout.LEFT_OF, R.id.right_pic_wrapper);
                titleParams.setMargins(0, 0, ((int) DimensUtils.dip2Px(context, 8f)), 0);
                rightTitleText.setLayoutParams(titleParams);
                commentParams.setMargins(0, (int) DimensUtils.dip2Px(context, 8f), ((int) DimensUtils.dip2Px(context, 10f)), 0);
                rightCommentText.setLayoutParams(commentParams);
                followParams.setMargins(0, (int) DimensUtils.dip2Px(context, 14f), (int) DimensUtils.dip2Px(context, 20f), 0);
                rightInfoLayout.setLayoutParams(followParams);
            }
            // Top and bottom margins of 8dp each with the max variant, otherwise 10dp each.
            if (appConfig.getAppSettings().isFeedCellSpacingChange()) {
                if (appConfig.getAppSettings().isMaxCellSpacingChange()) {
                    DimensUtils.updateLayoutMargin(rightTitleLayout, -3, ((int) DimensUtils.dip2Px(context, 8f)), -3,
                            ((int) DimensUtils.dip2Px(context, 8f)));
                } else {
                	DimensUtils.updateLayoutMargin(rightTitleLayout, -3, ((int) DimensUtils.dip2Px(context, 10f)), -3,
                            ((int) DimensUtils.dip2Px(context, 10f)));
                }
            }
            if (nightMode) {
            	updateRightTitle();
            }
    	}
    }
    
    /**
     * Inflates the top source row once, with a 5dp or 6dp top margin under the spacing setting;
     * the icon text draws with fake bold.
     */
    protected final void inflateTopSource() {
        if (topSourceLayout == null) {
        	topSourceLayout= (LinearLayout) ((ViewStub)rootLayout.findViewById(R.id.top_source_layout_stub)).inflate();
            if (appConfig.getAppSettings().isFeedCellSpacingChange()) {
                if (appConfig.getAppSettings().isMaxCellSpacingChange()) {
                    DimensUtils.updateLayoutMargin(topSourceLayout, -3, (int) DimensUtils.dip2Px(context, 5f), -3, -3);
                } else {
                    DimensUtils.updateLayoutMargin(topSourceLayout, -3, (int) DimensUtils.dip2Px(context, 6f), -3, -3);
                }
            }
            topSourceIcon = (ForeGroundImageView)topSourceLayout.findViewById(R.id.top_source_icon);
            topSourceIconText = (TextView)topSourceLayout.findViewById(R.id.top_source_icon_tv);
            topSourceIconText.getPaint().setFakeBoldText(true);
            topSourceText = (TextView) topSourceLayout.findViewById(R.id.top_source_text);
            if (nightMode) {
            	applyTopSource();
            }
        }
    }
    
    /**
     * Themes the icon's background and foreground, gives it the night filter and recolors both
     * texts; skipped until inflateTopSource runs.
     */
    private void applyTopSource() {
    	if (topSourceLayout != null) {
        	topSourceIcon.setBackgroundResource(AppHelpers.themedRes(R.drawable.circle_mian3_solid));
        	topSourceIcon.setForeGroundDrawable(AppHelpers.getDrawable(context, R.drawable.circle_xian1));
        	topSourceIcon.setColorFilter(nightModeFilter);
        	topSourceIconText.setBackgroundResource(AppHelpers.themedRes(R.drawable.circle_solid_mian7));
        	topSourceIconText.setTextColor(AppHelpers.getColor(context, R.color.ssxinzi7));
        	topSourceText.setTextColor(AppHelpers.getColor(context, R.color.ssxinzi3));
        }
    }
    
    
    /**
     * Does nothing when context or cellRef is null, or when no ArticleCache comes back, in which
     * case the read time is left unset too. One timestamp is used for the read time and, for
     * cellType 0, also for article.publishTime before markItemRead; other types go through
     * saveCellItem.
     */
    public static void recordReadTime(Context context, CellRef cellRef) {
        if (context != null && cellRef != null) {
            ArticleCache articleCache = ArticleCache.getInstance(context);
            if (articleCache != null) {
                long time = System.currentTimeMillis();
                cellRef.setReadTime(time);
                if (cellRef.cellType == 0) {
                    Article article = cellRef.article;
                    if (article != null) {
                        article.publishTime = time;
                        articleCache.markItemRead(article);
                    }
                } else {
                	articleCache.saveCellItem(cellRef);
                }
            }
        }
    }
    
    /**
     * The second parameter is applied as the height only when positive, so 0 leaves the height as
     * it was, though setLayoutParams still runs. A view with no params is left untouched.
     */
    protected static void setViewHeight(View view, int sourceIconHeight) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params != null) {
            if (sourceIconHeight > 0) {
                params.height = sourceIconHeight;
            }
            view.setLayoutParams(params);
        }
    }
    
    /**
     * A spannablestring builder for highlighting keywords
     */
    public static CharSequence highlightKeywords(Context res, String result, int[] keywordsIndex) {
        // Uses search_keyword_highlight as the highlight color.
        return highlightKeywordsWithColor(res, result, keywordsIndex, R.color.search_keyword_highlight);
    }
    
    /**
     * keywordsIndex holds flat [start, end) pairs and must be non-empty with even length;
     * otherwise the plain string returns. Only the first 10 pairs are used, and each must start at
     * or after the previous end and lie inside the string. Any bad pair returns the plain string
     * and drops spans already set.
     */
    public static CharSequence highlightKeywordsWithColor(Context res, String result, int[] keywordsIndex, int colorId) {
        if (result != null && result.length() > 0 && keywordsIndex != null && keywordsIndex.length > 0
                && keywordsIndex.length % 2 == 0) {
            int resultLen = result.length();
            int inlen = keywordsIndex.length;
            int MAX_KEYWORDS_NUM = 10;
            // A 26-entry array is cut to 20 entries, so its last three pairs are ignored.
            if (inlen > MAX_KEYWORDS_NUM * 2)
                inlen = MAX_KEYWORDS_NUM * 2;
            
            int start = 0;
            int end = 0;
            
            int lastEnd = 0;
            SpannableString span = new SpannableString(result);
            for (int i = 1; i < inlen; i += 2) {
                start = keywordsIndex[i - 1];
                end = keywordsIndex[i];
                // For "hello world", [0,5,6,11] highlights both words, while [6,11,0,5] fails on
                // the second pair because 0 is below lastEnd 11. A pair starting exactly at the
                // previous end passes.
                if (start < lastEnd || start >= resultLen || end <= start || end > resultLen) {
                    return result;
                }
                // A new span per range, since one span object can mark only one range in a
                // Spannable.
                span.setSpan(new ForegroundColorSpan(AppHelpers.getColor(res, colorId)), start, end,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                lastEnd = end;
            }
            return span;
        } else {

            return result;
        }
    }
    
    public static void setOnClickIfValid(View view, View.OnClickListener listener) {

        // A null listener leaves any existing click listener in place instead of clearing it.
        if (view != null && listener != null) {
            view.setOnClickListener(listener);
        }
    }
}
