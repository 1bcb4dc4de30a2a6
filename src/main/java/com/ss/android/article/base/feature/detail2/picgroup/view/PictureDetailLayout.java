/*
 * Shows an article's pictures in a ViewPager with a caption panel, followed by an optional ad page
 * and, when related articles exist, a grid of them as the last page. PictureAdapter creates the
 * pages, and getPageType classifies each position. The page-change listener calls
 * setPageVisibility on every selection, which sets the activity's title bar and toolbar and logs
 * show events. It calls updateCaption when the page changes, which rebuilds and measures the
 * caption. Touches on the caption are split: horizontal swipes go to the pager and vertical ones
 * drag the caption. moveContent and animateContent then move the caption using the dragOffset,
 * contentHeight and contentOffset state, or move and fling the current picture when no caption
 * drag is active. Each picture page tracks its load state in a PictureViewHolder, so a failed load
 * can be retried by tap or automatically when the page becomes primary.
 */
package com.ss.android.article.base.feature.detail2.picgroup.view;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewConfigurationCompat;
import android.support.v4.view.ViewPager;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.common.utility.DimensUtils;
import com.ss.android.ad.click.AdClickHandler;
import com.ss.android.article.base.feature.detail.model.ArticleDetailModel;
import com.ss.android.article.base.feature.detail.model.ArticleInfo;
import com.ss.android.article.base.feature.detail.model.AdCellPoster;
import com.ss.android.article.base.feature.detail.model.GalleryItem;
import com.ss.android.article.base.feature.detail.presenter.RelatedPictureAdapter;
import com.ss.android.article.base.feature.detail.view.ImageActionDialog;
import com.ss.android.article.base.feature.detail2.event.TitleBarAdEvent;
import com.ss.android.article.base.feature.detail2.view.NewDetailActivity;
import com.ss.android.article.base.feature.model.Article;
import com.ss.android.article.base.ui.GridViewWithHeaderAndFooter;
import com.ss.android.article.base.ui.OriginalIconSpan;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.interfaces.SettableDraweeHierarchy;
import com.ss.android.image.DraweeImageViewTouch;
import com.ss.android.common.app.ActivityStateful;
import com.ss.android.common.event.EventLogger;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.detail.R;
import com.ss.android.image.Image;
import com.ss.android.image.ImageRequestFactory;
import com.ss.android.image.picasso.PicassoControllerBuilder;
import com.ss.android.image.model.ImageInfo;
import com.ss.android.messagebus.EventBus;
import com.ss.android.newmedia.util.AdUrlHandler;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The hosting context must be a NewDetailActivity, since init casts it. The title bar, toolbar,
 * avatar and share state for each page type are all set through that activity.
 */
public class PictureDetailLayout extends RelativeLayout {
    /**
     * 广告页面和相关图集页面不显示底部
     */
    public boolean isRelatedPage; //相关图集页面
    public boolean isAdPage;      //广告页面
    /**
     * Highest position ever passed to the adapter's setPrimaryItem, including ad and related
     * pages; it only grows.
     */
    public int maxPageReached = 0;
    /**
     * Guards the ad show event and tracking URLs so they are sent at most once per layout, however
     * often the ad page is selected.
     */
    private boolean adShowLogged;
    private ProgressBar progressBar;
    private boolean contentShown = true; //主题是否显示
    private boolean scrollEnabled = true;
    TextView contentText;  //主题
    int currentPage = 0;  // current page index
    public ViewPager viewPager;
    private boolean original = false;
    Resources resources;
    /**
     * The caption counts as collapsible only when contentHeight exceeds this offset by more than
     * gapThreshold; its translation then ranges from 0 to contentHeight minus contentOffset.
     */
    int contentOffset = 0; //文本布局初始偏移量
    int contentHeight = 0; // 文本测量高度
    int gapThreshold = 0; //小于此值不允许拖动
    PictureDetailCallback callback;
    /**
     * Number of gallery pictures, set by the PictureAdapter constructor. Positions below it are
     * picture pages, and the ad and related pages come after it.
     */
    public int pageCount;
    float touchSlop;
    /**
     * Set on every touch-down on the caption and cleared only by animateContent. While it is set,
     * moveContent and animateContent move the caption instead of the current picture.
     */
    boolean isDragging = false;
    /**
     * Caption translationY captured at touch-down; drag offsets are added to this base.
     */
    float dragOffset = 0;
    /**
     * Highest picture index selected so far, raised by PictureDetailPageChangeListener and read by
     * getReadPct.
     */
    int maxReadIndex;
    /**
     * Assigned only by setBindArticleInfo and only with a valid ad; its presence adds the ad page
     * to getCount and getPageType.
     */
    AdCellPoster adCell;
    public LinearLayout contentLayout;
    private LinearLayout retryLayout;
    public PictureAdapter adapter;
    private ArticleDetailModel articleDetail;
    public String goDetailLabel;
    public Article article;
    public NewDetailActivity activity;

    public PictureDetailLayout(final Context context, AttributeSet attr) {
        super(context, attr);
        this.init(context);
    }

    public PictureDetailLayout(final Context context) {
        super(context);
        this.init(context);
    }

    private void init(final Context context) {
        if (context != null) {
            ViewConfiguration conf = ViewConfiguration.get(context);
            // Paging touch slop scaled for the screen; caption gestures stay unclassified until
            // they move further than this on either axis.
            this.touchSlop = (float)ViewConfigurationCompat.getScaledPagingTouchSlop(conf);
            // Throws ClassCastException for any context that is not a NewDetailActivity.
            this.activity = (NewDetailActivity)context;
            LayoutInflater.from(context);
            View.inflate(context, R.layout.new_native_picture_detail_layout, this);

            this.retryLayout = (LinearLayout)this.findViewById(R.id.retry_layout);
            this.contentText = (TextView)this.findViewById(R.id.picture_content_tv);
            this.viewPager = (ViewPager)this.findViewById(R.id.view_pager);
            this.progressBar = (ProgressBar)this.findViewById(R.id.progress_bar);
            this.contentLayout = (LinearLayout)this.findViewById(R.id.picture_content_layout);
            this.resources = context.getResources();
            this.contentShown = true;

            // Splits gestures that start on the caption. Until the finger moves past the touch
            // slop, every event also reaches the ViewPager, so a swipe can still change page. The
            // gesture is then horizontal when dx is more than twice dy. For example, dx 30 and dy
            // 10 keeps feeding the pager, while dx 20 and dy 15 becomes vertical and is left to
            // the caption.
            this.contentText.setOnTouchListener(new View.OnTouchListener() {
                private float downX;
                private float downY;
                private boolean moved;
                private boolean horizontal;

                @Override
                public final boolean onTouch(final View v, final MotionEvent event) {
                    switch (event.getActionMasked()) {
                        case MotionEvent.ACTION_DOWN:
                            // Each touch-down on the caption switches the layout's move and
                            // animate methods into caption-drag mode.
                            isDragging = true;
                            dragOffset = contentText.getTranslationY();
                            this.moved = false;
                            this.downX = event.getX();
                            this.downY = event.getY();
                            break;
                        case MotionEvent.ACTION_MOVE:
                            if (!this.moved) {
                                float dx = Math.abs(event.getX() - this.downX);
                                float dy = Math.abs(event.getY() - this.downY);
                                if (dx > touchSlop || dy > touchSlop) {
                                    this.moved = true;
                                    this.horizontal = dx > 2 * dy;
                                    if (!this.horizontal) {
                                        // The pager already received the down and the early moves,
                                        // so a synthetic ACTION_CANCEL ends its half-started drag
                                        // before the caption takes over.
                                        viewPager.dispatchTouchEvent(
                                                MotionEvent.obtain(event.getDownTime(),
                                                        event.getEventTime(),
                                                        MotionEvent.ACTION_CANCEL,
                                                        event.getX(),
                                                        event.getY(),
                                                        event.getMetaState()
                                                )
                                        );
                                        // Stops ancestors from taking the rest of the vertical
                                        // gesture.
                                        contentText.getParent().requestDisallowInterceptTouchEvent(true);
                                    }
                                }
                            }
                            break;
                    }
                    // Horizontal gestures are consumed after being forwarded. Vertical ones return
                    // false so the TextView's own touch handling runs. Unclassified events are
                    // forwarded without being consumed.
                    if (this.moved) {
                        if (this.horizontal) {
                            viewPager.dispatchTouchEvent(event);
                            return true;
                        }
                    } else { // forward all potentially horizontal gestures to parent viewpager
                        viewPager.dispatchTouchEvent(event);
                    }
                    return false;
                }
            });

            // Caption height kept in place: a caption taller than this is shifted down by the
            // excess, as updateCaption and the drag code compute.
            this.contentOffset = (int)DimensUtils.dipToPx(context, 177.0F);
            DimensUtils.dipToPx(context, 45.0F);
            // A caption whose excess over contentOffset is at most this many pixels stays fully
            // shown and cannot be dragged.
            this.gapThreshold = (int)DimensUtils.dipToPx(context, 12.0F);

            // Gap of 20 pixels between adjacent pages.
            this.viewPager.setPageMargin(20);
            // Only the whole-layout retry panel is wired here; per-picture retry panels get the
            // same listener when their pages are created.
            this.retryLayout.setOnClickListener(this.clickListener);
        }
    }

    /**
     * Shared by the whole-layout retry panel and every picture page's retry panel, told apart by
     * view id. Clicks are dropped while no callback is set, even clicks meant for per-picture
     * retries.
     */
    final OnClickListener clickListener = new OnClickListener() {
        @Override
        public final void onClick(final View view) {
            if (callback != null) {
                switch (view.getId()) {
                    case R.id.retry_layout:
                        callback.onRetryClicked();
                        break;
                    case R.id.picture_item_retry_layout:
                        retryPicture(view);
                        break;
                }
            }
        }
    };

    /**
     * Hiding uses GONE, so the spinner frees its space.
     */
    public final void setProgressVisible(final boolean visible) {
        DimensUtils.setViewVisibility(this.progressBar, visible ? View.VISIBLE : View.GONE);
    }

    public void setGoDetailLabel(final String goDetailLabel) {
        this.goDetailLabel = goDetailLabel;
    }

    public void setCallback(final PictureDetailCallback callback) {
        this.callback = callback;
    }

    /**
     * Appends the placeholder text "icon" and covers it with an OriginalIconSpan, so the original
     * badge is drawn in its place with 8dp padding on each side. 33 is
     * Spannable.SPAN_EXCLUSIVE_EXCLUSIVE. A null builder is ignored.
     */
    private void setOriginalIcon(final SpannableStringBuilder builder) {
        if (builder != null) {
            int imgStart = builder.length();
            builder.append("icon");
            OriginalIconSpan span = new OriginalIconSpan(this.activity, R.drawable.pgc_original_all);
            span.leftPadding = span.rightPadding = (int)DimensUtils.dipToPx(this.activity, 8.0F);
            builder.setSpan(span, imgStart, builder.length(), 33);
        }
    }

    public void setOriginal(final boolean original) {
        this.original = original;
    }

    /**
     * Applies a page type's chrome when a page is selected; the four constants match getPageType.
     * isRelatedPage and isAdPage are set before anything else, because the caption listeners and
     * canLoadMore read them. Nothing happens if no adapter is set or the activity is finishing.
     */
    public void setPageVisibility(int page) {
        if (this.adapter != null && !this.activity.isFinishing()) {
            final int PRIMARY = 0;
            final int SUB = 1;
            final int GO_DETAIL = 2;
            final int RELATED = 3;
            int pageType = this.adapter.getPageType(page);
            this.isRelatedPage = pageType == RELATED;
            this.isAdPage = pageType == GO_DETAIL;
            // Posted on every call, including reselection of the same page.
            EventBus.post(new TitleBarAdEvent());
            switch (pageType) {
                case PRIMARY:
                case SUB:
                    if (this.articleDetail != null) {
                        this.activity.setUserAvatar2(this.articleDetail.mediaAvatarUrl);
                        this.activity.setShareVisible(this.articleDetail.mediaUserVerified);
                    }
                    // Picture pages restore the bars and caption only while the caption is meant
                    // to be shown. After toggleContent has hidden it, the bars stay hidden and the
                    // caption panel is left as it is.
                    if (contentShown) {
                        this.activity.setTitleBarVisible(true);
                        this.activity.setToolBarVisible(true);
                        setBottomLayoutVisibility(View.VISIBLE);
                    } else {
                        this.activity.setTitleBarVisible(false);
                        this.activity.setToolBarVisible(false);
                    }
                    break;
                case GO_DETAIL:
                    this.activity.setToolBarVisible(false);
                    // The ad's own label is the title when it is non-empty, otherwise a default
                    // string.
                    if (this.adCell != null && !AppHelpers.isEmpty(this.adCell.label)) {
                        this.activity.setPictureTitle(this.adCell.label);
                    } else {
                        this.activity.setPictureTitle(this.activity.getString(R.string.ad_label_new));
                    }
                    // The cancel must come before GONE: cancelling a running fade fires its
                    // listener, which sets the caption INVISIBLE here, and GONE then overrides
                    // that.
                    this.contentLayout.animate().cancel();
                    setBottomLayoutVisibility(View.GONE);

                    // The show event and tracking URLs go out once, on the first selection of the
                    // ad page; log_extra carries the ad's extra data.
                    if (this.adCell != null && !this.adShowLogged) {
                        JSONObject ext = new JSONObject();
                        try {
                            ext.put("log_extra", this.adCell.logExtra);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (this.adCell.trackUrls != null && !this.adCell.trackUrls.isEmpty()) {
                            AdUrlHandler.sendTrackUrls(this.adCell.trackUrls, getContext());
                        }
                        EventLogger.logEvent(this.getContext(), "embeded_ad", "show", this.adCell.adId, 0L, ext);
                        this.adShowLogged = true;
                    }

                    break;
                // Unlike the ad event, related_show is logged on every selection of this page. The
                // article must be set by now, since its ids are read without a null check.
                case RELATED:
                    this.activity.setToolBarVisible(true);
                    this.activity.setPictureTitle(activity.getString(R.string.recommend_picture));
                    this.contentLayout.animate().cancel();
                    setBottomLayoutVisibility(View.GONE);
                    final long itemId = this.article.itemId;
                    final long groupId = this.article.groupId;
                    JSONObject ext = new JSONObject();
                    try {
                        ext.put("item_id", itemId);
                    } catch (JSONException ignored) {
                    }
                    EventLogger.logEvent(this.activity, "slide_detail", "related_show", groupId, 0L, ext);
                    break;
            }

            // Related-grid loading runs only while the related page is selected and is paused on
            // any other page.
            if (this.adapter != null) {
                this.adapter.setCanLoadMore(this.isRelatedPage);
            }
            this.activity.isViewValid();
        }
    }

    /**
     * Forwards to the adapter, which resumes or pauses the related grid's loading; ignored before
     * an adapter is set.
     */
    public final void setCanLoadMore(boolean canLoadMore) {
        if (this.adapter != null) {
            this.adapter.setCanLoadMore(canLoadMore);
        }
    }

    /**
     * Rebuilds the caption for the current page as the index prefix, the optional original badge,
     * then the item's subtitle. After the next layout pass it measures the caption. When the
     * caption is taller than contentOffset by more than gapThreshold, it shifts down by the excess
     * so it starts collapsed. Example with contentOffset 531 and gapThreshold 36: height 600 gives
     * 69, which is over 36, so the translation is 69; height 550 gives 19, so the translation is
     * 0.
     */
    public final void updateCaption() {
        if (this.article != null && this.article.relatedArticles != null && this.article.relatedArticles.size() != 0) {
            int current = this.viewPager.getCurrentItem();

            // Positions past the gallery list, such as the ad or related page, leave the previous
            // caption in place.
            if (current < this.article.relatedArticles.size()) {
                GalleryItem item = this.article.relatedArticles.get(current);
                SpannableStringBuilder builder = new SpannableStringBuilder();
                this.setPageIndex(builder);
                if (this.original) {
                    this.setOriginalIcon(builder);
                }

                builder.append(item.subTitle);
                this.contentText.setText(builder, TextView.BufferType.SPANNABLE);
                // Measuring must wait for layout, because the new text has not been measured yet.
                this.contentLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public final void onGlobalLayout() {
                        // The listener removes itself so each call measures once; the removal
                        // method was renamed in API 16.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            contentLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            contentLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }

                        contentHeight = contentText.getMeasuredHeight();
                        if (contentHeight - contentOffset > gapThreshold) {
                            contentText.setTranslationY((float) (contentHeight - contentOffset));
                        } else {
                            contentText.setTranslationY(0.0F);
                        }
                    }
                });
            }
        }
    }

    /**
     * Appends the 1-based page index and a space, for example "3/10 " for position 2 of 10. An
     * AbsoluteSizeSpan sets "/10" to 12sp, with start at the slash (index 1) and end at 4.
     * TypedValue unit 2 is COMPLEX_UNIT_SP. Nothing is appended without an adapter, pager or
     * gallery list, and article must be non-null.
     */
    public void setPageIndex(SpannableStringBuilder builder) {
        if (this.adapter != null && this.viewPager != null && this.article.relatedArticles != null) {
            int size = this.article.relatedArticles.size();
            int current = this.viewPager.getCurrentItem();
            String indexStr = current + 1 + "/" + size;
            int start = indexStr.indexOf("/");
            int end = indexStr.length();
            builder.append(indexStr);
            int pix = (int)TypedValue.applyDimension(2, 12.0F, this.resources.getDisplayMetrics());
            builder.setSpan(new AbsoluteSizeSpan(pix, false), start, end, 33);
            builder.append(" ");
        }
    }

    /**
     * Follows a drag in progress. In caption mode it moves the caption to dragOffset plus offset,
     * within 0 to contentHeight minus contentOffset, and returns false. Otherwise it moves the
     * current picture, or the related grid, by offset, fades the caption and returns true. smooth
     * selects 200ms animations over direct setters.
     */
    public final boolean moveContent(int offset, int opacity, boolean smooth) {
        boolean handled = false;
        if (this.isDragging) {
            // Captions that cannot collapse ignore drags. With a range of 0 to 69 and dragOffset
            // 69, offset -30 gives 39. Offset -100 gives -31, which snaps to 0 unless the caption
            // is already there. Offset 20 gives 89, which snaps to 69.
            if (this.contentOffset < this.contentHeight - this.gapThreshold) {
                if (offset + this.dragOffset >= 0.0F
                        && offset + this.dragOffset <= (float)(this.contentHeight - this.contentOffset)) {
                    contentText.setTranslationY(offset + this.dragOffset);
                } else if (offset + this.dragOffset < 0.0F && contentText.getTranslationY() > 0.0F) {
                    contentText.setTranslationY(0.0F);
                } else if (offset + this.dragOffset > (float)(this.contentHeight - this.contentOffset)
                        && contentText.getTranslationY() < offset + this.dragOffset) {
                    contentText.setTranslationY((float)(this.contentHeight - this.contentOffset));
                }
            }
        } else {
            // Requires an adapter. The holder is null on the related page, whose view carries no
            // PictureViewHolder, so the grid branch below takes over.
            PictureViewHolder holder = this.adapter.currentHolder();
            if (holder != null) {
                float alpha;
                // Caption alpha falls by ten times the drag's share of the layout height. Height
                // 2000 with offset 100 gives 0.5, and offset 200 or more gives 0. Before layout,
                // when height is 0, the caller's opacity out of 255 is used.
                if (getHeight() != 0) {
                    alpha = 10.0F * Math.abs(offset) / getHeight();
                    alpha = Math.max(1.0F - alpha, 0.0F);
                } else {
                    alpha = opacity / 255.0F;
                }

                // Only the animated path also pushes the caption down by the drag distance; the
                // direct path changes only its alpha.
                if (smooth) {
                    holder.imageView.animate().setDuration(200L).translationY(offset);
                    this.contentLayout.animate().setDuration(200L).translationY(Math.abs(offset)).alpha(alpha);
                } else {
                    holder.imageView.setTranslationY(offset);
                    contentLayout.setAlpha(alpha);
                }
            } else if (this.isRelatedPage && this.adapter.relatedView != null) {
                if (smooth) {
                    this.adapter.relatedView.animate().setDuration(200L)
                            .translationY(offset);
                } else {
                    this.adapter.relatedView.setTranslationY(offset);
                }
            }

            handled = true;
        }

        return handled;
    }

    /**
     * Ends a drag. In caption mode it settles the caption, clears isDragging and returns false.
     * Otherwise a null listener means there is nothing to animate, and it returns true. With a
     * listener, the current picture or related grid slides off by its own height in the drag's
     * direction, the caption slides down and fades out, and the listener observes the picture or
     * grid animation.
     */
    public final boolean animateContent(int offset, Animator.AnimatorListener listener) {
        boolean handled = false;
        if (this.isDragging) {
            // A caption too short to collapse just ends the drag.
            if (this.contentOffset >= this.contentHeight - this.gapThreshold) {
                this.isDragging = false;
            } else {
                if (offset + this.dragOffset >= 0.0F
                        && offset + this.dragOffset <= (float)(this.contentHeight - this.contentOffset)) {
                    // Within range the caption snaps to an end. Negative offsets expand it to 0,
                    // and any other offset, 0 included, collapses it to contentHeight minus
                    // contentOffset. Outside the range it clamps as in moveContent.
                    if (offset < 0) {
                        ViewCompat.animate(contentText).setDuration(200L)
                                .translationY(0.0F).start();
                    } else {
                        ViewCompat.animate(contentText).setDuration(200L)
                                .translationY((float) (this.contentHeight - this.contentOffset)).start();
                    }
                } else if (offset + this.dragOffset < 0.0F && contentText.getTranslationY() > 0.0F) {
                    contentText.setTranslationY(0.0F);
                } else if (offset + this.dragOffset > (float)(this.contentHeight - this.contentOffset)
                        && contentText.getTranslationY() < offset + this.dragOffset) {
                    contentText.setTranslationY((float) (this.contentHeight - this.contentOffset));
                }

                this.isDragging = false;
            }
        } else if (listener == null) {
            handled = true;
        } else {
            PictureViewHolder holder = this.adapter.currentHolder();
            if (holder != null) {
                int h = holder.imageView.getHeight();
                // Negative offsets send the picture off the top and others off the bottom; the
                // caption always moves down by the positive height.
                if (offset < 0) {
                    h = -h;
                }
                holder.imageView.animate().translationY(h).setListener(listener);
                this.contentLayout.animate().translationY(Math.abs(h)).alpha(0.0F);
            } else if (this.isRelatedPage && this.adapter.relatedView != null) {
                int h = this.adapter.relatedView.getHeight();
                if (offset < 0) {
                    h = -h;
                }
                this.adapter.relatedView.animate().translationY(h).setListener(listener);
            }

            handled = true;
        }
        return handled;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn only while this layout itself is VISIBLE.
        if (this.getVisibility() == View.VISIBLE) {
            super.dispatchDraw(canvas);
        }

    }

    /**
     * Hiding uses INVISIBLE, unlike the spinner, so the panel keeps its space.
     */
    public final void setRetryVisible(final boolean visible) {
        DimensUtils.setViewVisibility(this.retryLayout, visible ? VISIBLE : INVISIBLE);
    }

    /**
     * Fades the caption panel out or in over 220ms and flips contentShown at once rather than at
     * the end of the fade, so setPageVisibility during the fade already sees the new state. The
     * title bar animates with the state from before the flip, and only while the activity's view
     * is valid. The matching show_content or hide_content event is logged.
     */
    public final void toggleContent() {
        if (activity.isViewValid()) {
            this.activity.animateTitleBar(this.contentShown);
        }

        if (contentShown) {
            contentLayout.animate().alpha(0f)
                    .setDuration(220).setListener(hideListener);
        } else {
            contentLayout.animate().alpha(1f)
                    .setDuration(220).setListener(showListener);
        }
        this.contentShown = !this.contentShown;
        this.logDetailEvent(this.contentShown ? "show_content" : "hide_content");
    }

    /**
     * Reloads the current page's picture. With no network it only shows a toast. Otherwise it
     * re-sets the current holder's controller on its image view, shows the image view in place of
     * the retry panel and shows the spinner. The passed view is only null-checked: the work always
     * targets the adapter's current holder, and nothing happens if that holder has no controller.
     */
    final void retryPicture(final View view) {
        if (!NetworkUtils.isNetworkAvailable(this.activity)) {
            DimensUtils.showToast(this.activity, R.drawable.close_popup_textpage, R.string.network_unavailable);
        } else if (view != null && this.adapter != null) {
            final PictureViewHolder holder = this.adapter.currentHolder();
            if (holder != null && holder.imageView != null) {
                final DraweeController controller = holder.imageView.getController();
                if (controller != null) {
                    holder.imageView.setController(controller);
                    holder.setLoaded(true);
                    DimensUtils.setViewVisibility(holder.progressBar, VISIBLE);
                }
            }

        }
    }

    /**
     * Reports whether a gesture with the given direction code may begin at point; requires an
     * adapter. On a picture page the picture must be at its initial scale. For code 0 the
     * ViewPager must be unable to scroll toward its start. For codes 2 and 3, the caption must be
     * hidden, or point must lie above the caption panel, or the caption must be unable to scroll
     * by -1 or 1 respectively. Any other code gives false.
     */
    public final boolean canScrollTo(int direction, float point) {
        PictureViewHolder holder = this.adapter.currentHolder();
        boolean can;
        if (holder != null) {
            can = false;
            switch (direction) {
                case 0:
                    can = holder.imageView.isAtInitialScale() && !ViewCompat.canScrollHorizontally(this.viewPager, -1);
                    break;
                case 2:
                    can = holder.imageView.isAtInitialScale() && (
                            !this.contentText.isShown()
                                    || point < this.contentLayout.getY()
                                    || !ViewCompat.canScrollVertically(this.contentText, -1)
                    );
                    break;
                case 3:
                    can = holder.imageView.isAtInitialScale() && (
                            !this.contentText.isShown()
                                    || point < this.contentLayout.getY()
                                    || !ViewCompat.canScrollVertically(this.contentText, 1)
                    );
                    break;
            }
        } else {
            // Pages without a PictureViewHolder allow only codes 2 and 3, and only when the
            // primary view is the related grid scrolled to its top. The grid's holder is stored
            // with untagged setTag, which the keyed picture tags never match.
            View view = this.adapter.primaryView;
            can = view != null && view.getTag() instanceof RelatedViewHolder
                    && (direction == 2 || direction == 3)
                    && !ViewCompat.canScrollVertically(
                    ((RelatedViewHolder)view.getTag()).gridView, -1);
        }

        return can;
    }

    /**
     * Share of pictures read: maxReadIndex 4 with 10 pictures gives 0.5. Index 0 counts as read
     * from the start, and 0 is returned when there are no pictures.
     */
    public float getReadPct() {
        return this.pageCount > 0 ? (float)(this.maxReadIndex + 1) / (float) this.pageCount : 0.0F;
    }

    /**
     * Feeds loaded article info in. The related list goes to the adapter, a valid ad replaces
     * adCell and logs load_finish on each call, and notifyDataSetChanged lets getCount pick up the
     * ad and related pages. An invalid or missing ad leaves any earlier adCell in place.
     * articleInfo and its related list must be non-null; nothing happens before an adapter is set.
     */
    public void setBindArticleInfo(ArticleInfo articleInfo) {
        if (this.adapter != null) {
            this.adapter.appendRelated(articleInfo.relatedArticles);

            AdCellPoster adCell = articleInfo.adCell;
            if (adCell != null && adCell.isValid()) {
                this.adCell = adCell;
                JSONObject ext = new JSONObject();
                try {
                    ext.put("log_extra", this.adCell.logExtra);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                EventLogger.logEvent(this.activity, "embeded_ad", "load_finish", this.adCell.adId, 0L, ext);
            }

            this.adapter.notifyDataSetChanged();
        }

    }

    public void setArticleDetail(ArticleDetailModel articleDetail) {
        this.articleDetail = articleDetail;
    }

    /**
     * Events with empty names are skipped.
     */
    public final void logDetailEvent(final String event) {
        if (!AppHelpers.isEmpty(event)) {
            EventLogger.logEvent(this.activity, "slide_detail", event);
        }
    }

    /**
     * While false (the comment panel covers the gallery) the pictures and the caption take no
     * touch: the layout keeps every event to itself.
     */
    public void setScrollEnabled(boolean enabled) {
        this.scrollEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return !this.scrollEnabled || super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return !this.scrollEnabled || super.onTouchEvent(event);
    }

    /**
     * The bottom layout is the caption panel.
     */
    public void setBottomLayoutVisibility(int visibility) {
        this.contentLayout.setVisibility(visibility);
    }

    /**
     * Fade-in listener: the panel is made visible as the fade starts, but stays INVISIBLE on ad
     * and related pages. A cancelled fade also restores alpha 1, so an interrupted show never
     * leaves a half-faded panel.
     */
    private final Animator.AnimatorListener showListener = new Animator.AnimatorListener() {
        @Override
        public final void onAnimationStart(final Animator animator) {
            setBottomLayoutVisibility(isRelatedPage || isAdPage? View.INVISIBLE : View.VISIBLE);
        }

        @Override
        public final void onAnimationEnd(final Animator animator) {
        }

        @Override
        public final void onAnimationCancel(final Animator animator) {
            setBottomLayoutVisibility(isRelatedPage || isAdPage? View.INVISIBLE : View.VISIBLE);
            contentLayout.setAlpha(1f);
        }

        @Override
        public final void onAnimationRepeat(final Animator animator) {
        }
    };

    /**
     * Fade-out listener: the panel becomes INVISIBLE only when the fade ends, so the fade plays
     * out, and a cancel by itself changes nothing.
     */
    private final Animator.AnimatorListener hideListener = new Animator.AnimatorListener() {
        @Override
        public final void onAnimationStart(final Animator animator) {
        }

        @Override
        public final void onAnimationEnd(final Animator animator) {
            setBottomLayoutVisibility(View.INVISIBLE);
        }

        @Override
        public final void onAnimationCancel(final Animator animator) {
        }

        @Override
        public final void onAnimationRepeat(final Animator animator) {
        }
    };

    /**
     * onRetryClicked comes from the whole-layout retry panel, and onReachedEnd from
     * PictureDetailPageChangeListener whenever the last page is selected.
     */
    public interface PictureDetailCallback {

        void onRetryClicked();

        void onReachedEnd();
    }

    /**
     * Views of one picture or ad page. needsReload is true after a failed load and makes
     * setPrimaryItem retry once the page becomes primary with network available. borderLayout is
     * assigned only on the ad page.
     */
    static final class PictureViewHolder {
        LinearLayout retryLayout;
        DraweeImageViewTouch imageView;
        ProgressBar progressBar;
        boolean needsReload;
        PictureRecommendBorderLayout borderLayout;

        /**
         * A loaded page shows the image and hides the retry panel; an unloaded one does the
         * reverse.
         */
        final void setLoaded(boolean loaded) {
            this.needsReload = !loaded;
            DimensUtils.setViewVisibility(this.imageView, loaded ? VISIBLE : GONE);
            DimensUtils.setViewVisibility(this.retryLayout, loaded ? GONE : VISIBLE);
        }
    }

    /**
     * Holder for the single related-grid page.
     */
    static final class RelatedViewHolder {
        GridViewWithHeaderAndFooter gridView;
    }

    /**
     * Page order: gallery pictures at 0 to pageCount minus 1, then the ad page if adCell is valid,
     * then the related grid if related items exist.
     */
    public final class PictureAdapter extends PagerAdapter {
        List<Article> relatedItems;
        private View primaryView;
        /**
         * Only one related-grid view exists; it is created once and returned for every
         * instantiation of the related page.
         */
        private View relatedView;
        RelatedPictureAdapter relatedAdapter;
        private LayoutInflater inflater;
        /**
         * Pool of picture-page views removed by destroyItem; only positions below pageCount enter
         * or leave it.
         */
        private LinkedList<View> recycledViews = new LinkedList<>();
        public List<GalleryItem> galleryItems = new ArrayList<>();
        /**
         * Starts at -1 so the first setPrimaryItem call always takes effect.
         */
        private int primaryPosition = -1;

        /**
         * Copies the article's gallery list and sets the outer pageCount; with a null or empty
         * list, pageCount keeps its value. A null context or article leaves the inflater null.
         */
        public PictureAdapter(Context context, Article article) {
            if (context != null && article != null) {
                this.inflater = LayoutInflater.from(context);
                if (article.relatedArticles != null && article.relatedArticles.size() > 0) {
                    this.galleryItems.addAll(article.relatedArticles);
                    PictureDetailLayout.this.pageCount = this.galleryItems.size();
                }

            }
        }

        public final void setCanLoadMore(boolean canLoadMore) {
            if (this.relatedAdapter != null) {
                this.relatedAdapter.canLoadMore = canLoadMore;
                if (canLoadMore) {
                    this.relatedAdapter.resume();
                } else {
                    this.relatedAdapter.pause();
                }
            }
        }

        @Override
        public final int getCount() {
            // For example, 8 pictures plus a valid ad plus related items gives 10, and no gallery
            // list gives 0.
            int count = 0;
            if (this.galleryItems != null) {
                count = this.galleryItems.size();
                count = count + (this.relatedItems != null && this.relatedItems.size() > 0 ? 1 : 0);
                count = count + (PictureDetailLayout.this.adCell != null && PictureDetailLayout.this.adCell.isValid() ? 1 : 0);
            }
            return count;
        }

        @Override
        public final boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        /**
         * Returns the stored position tag so existing pages survive notifyDataSetChanged; an
         * untagged object is POSITION_NONE and gets recreated.
         */
        @Override
        public final int getItemPosition(Object object) {
            int position = POSITION_NONE;
            if (object instanceof View) {
                Object posObj = ((View)object).getTag(R.id.picture_detail_item_position);
                if (posObj instanceof Integer) {
                    position = (Integer)posObj;
                }
            }
            return position;
        }

        @Override
        public final Object instantiateItem(ViewGroup viewGroup, final int position) {
            View view = null;
            // Recycled views are reused only for picture positions, so the ad and related pages
            // never receive one.
            if (position < PictureDetailLayout.this.pageCount && !this.recycledViews.isEmpty()) {
                view = this.recycledViews.removeFirst();
            }

            switch (getPageType(position)) {
                case 0:
                case 1:
                    PictureViewHolder holder = null;
                    if (view == null) {
                        view = this.inflater.inflate(R.layout.picture_detail_item, viewGroup, false);
                        holder = new PictureViewHolder();
                        holder.imageView = (DraweeImageViewTouch) view.findViewById(R.id.zoomimageview);
                        holder.retryLayout = (LinearLayout) view.findViewById(R.id.picture_item_retry_layout);
                        holder.progressBar = (ProgressBar) view.findViewById(R.id.picture_item_progress_bar);
                        view.setTag(R.id.picture_detail_holder_tag, holder);
                        view.setTag(R.id.picture_detail_item_position, position);
                        holder.retryLayout.setOnClickListener(PictureDetailLayout.this.clickListener);
                    } else {
                        Object obj = view.getTag(R.id.picture_detail_holder_tag);
                        if (obj instanceof PictureViewHolder) {
                            holder = (PictureViewHolder)obj;
                        }
                    }

                    if (holder != null) {
                        // Reused views start in the loading state, with the retry panel hidden and
                        // the spinner shown.
                        DimensUtils.setViewVisibility(holder.retryLayout, View.GONE);
                        DimensUtils.setViewVisibility(holder.progressBar, View.VISIBLE);
                        GalleryItem item = this.getGalleryItem(position);
                        ImageInfo subImage = null;
                        if (item != null) {
                            subImage = item.subImage;
                        }

                        // An item without a valid image is left with the spinner showing and no
                        // image bound.
                        if (holder.imageView != null && subImage != null && subImage.isValid()) {
                            this.bindImage(holder, subImage);
                            holder.imageView.setMyOnClickListener(PictureDetailLayout.this.toggleListener);
                            holder.imageView.setOnLongClickListener(new OnLongClickListener() {
                                @Override
                                public final boolean onLongClick(View v) {
                                    // The long press looks the item up again by the position
                                    // captured at bind time and opens the image action dialog for
                                    // its URL.
                                    GalleryItem item = getGalleryItem(position);
                                    if (item != null && item.subImage != null) {
                                        Image image = AppHelpers.toImage(item.subImage);
                                        if (image != null) {
                                            PictureDetailLayout.this.showOptDailog(image.url);
                                        }
                                    }

                                    return true;
                                }
                            });
                        }
                    }
                    break;
                // The ad page uses the same holder type with an extra border panel, which stays
                // hidden until the related grid has items.
                case 2:
                    holder = null;
                    if (PictureDetailLayout.this.adCell != null) {
                        if (view == null) {
                            view = this.inflater.inflate(R.layout.picture_detail_recommend, viewGroup, false);
                            holder = new PictureViewHolder();
                            holder.imageView = (DraweeImageViewTouch) view.findViewById(R.id.zoomimageview);
                            holder.retryLayout = (LinearLayout) view.findViewById(R.id.picture_item_retry_layout);
                            holder.progressBar = (ProgressBar) view.findViewById(R.id.picture_item_progress_bar);
                            holder.borderLayout = (PictureRecommendBorderLayout) view.findViewById(R.id.picture_recom_border);
                            view.setTag(R.id.picture_detail_holder_tag, holder);
                            view.setTag(R.id.picture_detail_item_position, position);
                            holder.retryLayout.setOnClickListener(PictureDetailLayout.this.clickListener);
                        } else {
                            Object obj = view.getTag(R.id.picture_detail_holder_tag);
                            if (obj instanceof PictureViewHolder) {
                                holder = (PictureViewHolder)obj;
                            }
                        }
                    }

                    if (holder != null) {
                        DimensUtils.setViewVisibility(holder.retryLayout, View.GONE);
                        DimensUtils.setViewVisibility(holder.progressBar, View.VISIBLE);
                        DimensUtils.setViewVisibility(holder.borderLayout, View.GONE);
                        final ImageInfo adImage = PictureDetailLayout.this.adCell.image;
                        this.bindImage(holder, adImage);
                        // Tapping the ad opens its web or download target through AdClickHandler,
                        // with a click action carrying the ad's id and log extra.
                        holder.imageView.setMyOnClickListener(new OnClickListener() {
                            @Override
                            public final void onClick(final View view) {
                                AdClickHandler.ClickAction clickAction = new AdClickHandler.ClickAction(PictureDetailLayout.this.getContext(),
                                        "embeded_ad", "click", PictureDetailLayout.this.adCell.adId, PictureDetailLayout.this.adCell.logExtra);
                                AdClickHandler.openUrl(PictureDetailLayout.this.getContext(), PictureDetailLayout.this.adCell.webUrl, PictureDetailLayout.this.adCell.downloadUrl, PictureDetailLayout.this.adCell.appName, PictureDetailLayout.this.adCell.orientation, clickAction);
                            }
                        });
                        holder.imageView.setOnLongClickListener(new OnLongClickListener() {
                            @Override
                            public final boolean onLongClick(final View view) {
                                showOptDailog(adImage);
                                return true;
                            }
                        });
                        // The border panel appears only when related items exist; tapping it jumps
                        // to the last page, which is then the related grid.
                        if (this.relatedAdapter != null && this.relatedAdapter.getCount() > 0) {
                            DimensUtils.setViewVisibility(holder.borderLayout, View.VISIBLE);
                            holder.borderLayout.setOnClickListener(new OnClickListener() {
                                @Override
                                public final void onClick(final View view) {
                                    if (relatedAdapter != null && relatedAdapter.getCount() > 0) {
                                        PictureDetailLayout.this.viewPager.setCurrentItem(getCount() - 1);
                                    }

                                }
                            });
                        }

                        holder.imageView.setFitToWidth(true);
                    }
                    break;
                // The related grid is built once. Header and footer placeholders, each as tall as
                // the title bar minus the vertical gap, pad the top and bottom of the grid.
                case 3:
                    RelatedViewHolder holder1 = null;
                    if (this.relatedView == null) {
                        this.relatedView = this.inflater.inflate(R.layout.picture_detail_related_image_layout, viewGroup, false);
                        holder1 = new RelatedViewHolder();
                        holder1.gridView = (GridViewWithHeaderAndFooter) this.relatedView.findViewById(R.id.related_picture_gridview);
                        View topPlaceholder = new View(PictureDetailLayout.this.activity);
                        View bottomPlaceholder = new View(PictureDetailLayout.this.activity);
                        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                                LayoutParams.MATCH_PARENT,
                                PictureDetailLayout.this.resources.getDimensionPixelOffset(R.dimen.pic_detail_title_bar_height)
                                        - PictureDetailLayout.this.resources.getDimensionPixelOffset(R.dimen.pic_detail_related_picture_vertical_gap));
                        topPlaceholder.setLayoutParams(params);
                        bottomPlaceholder.setLayoutParams(params);
                        holder1.gridView.addHeaderView(topPlaceholder);
                        holder1.gridView.addFooterView(bottomPlaceholder);
                        this.relatedView.setTag(holder1);
                    } else {
                        holder1 = (RelatedViewHolder)this.relatedView.getTag();
                    }

                    // When article and activity are set, the grid adapter, cache key and recycler
                    // are bound on each instantiation. The lifecycle monitor is unregistered
                    // before registering, so repeated instantiation never registers it twice.
                    if (holder1 != null && this.relatedAdapter != null) {
                        holder1.gridView.setAdapter(this.relatedAdapter);
                        if (PictureDetailLayout.this.article != null && PictureDetailLayout.this.activity != null) {
                            this.relatedAdapter.cacheKey = AppHelpers.itemKey(PictureDetailLayout.this.article.groupId, PictureDetailLayout.this.article.itemId);
                            this.relatedAdapter.bindGridView(holder1.gridView);
                            holder1.gridView.setRecyclerListener(this.relatedAdapter);
                            if (PictureDetailLayout.this.activity instanceof ActivityStateful) {
                                ActivityStateful activity = (ActivityStateful)PictureDetailLayout.this.activity;
                                activity.unregisterLifeCycleMonitor(this.relatedAdapter);
                                activity.registerLifeCycleMonitor(this.relatedAdapter);
                            }
                        }
                    }

                    view = this.relatedView;
                    break;
            }

            // Removing first keeps addView from throwing IllegalStateException when the view, such
            // as the single related view, still has this parent.
            viewGroup.removeView(view);
            viewGroup.addView(view);
            // The position tag is refreshed because reused views still carry their old position.
            view.setTag(R.id.picture_detail_item_position, position);

            return view;
        }

        /**
         * Only picture-position views go back to the pool; ad and related views are just removed.
         */
        @Override
        public final void destroyItem(ViewGroup viewGroup, int position, Object object) {
            if (object instanceof View) {
                View view = (View)object;
                viewGroup.removeView(view);
                if (position < PictureDetailLayout.this.pageCount) {
                    this.recycledViews.add(view);
                }
            }
        }

        /**
         * Returns null for negative indices, indices past the gallery list, or a null list.
         */
        public final GalleryItem getGalleryItem(int index) {
            return this.galleryItems != null && index < this.galleryItems.size() && index >= 0 ? this.galleryItems.get(index) : null;
        }

        /**
         * ViewPager calls this repeatedly, so the work runs only when the primary position
         * changes. It raises maxPageReached, records primaryView for currentHolder, and retries a
         * page whose earlier load failed if the network is available.
         */
        @Override
        public final void setPrimaryItem(ViewGroup viewGroup, int position, Object object) {
            if (this.primaryPosition != position && object instanceof View) {
                this.primaryPosition = position;
                PictureDetailLayout.this.maxPageReached = position <= PictureDetailLayout.this.maxPageReached ? PictureDetailLayout.this.maxPageReached : position;
                this.primaryView = (View)object;
                PictureViewHolder holder = this.currentHolder();
                if (holder != null && holder.needsReload && NetworkUtils.isNetworkAvailable(PictureDetailLayout.this.activity)) {
                    PictureDetailLayout.this.retryPicture(holder.retryLayout);
                }
            }

        }

        /**
         * Loads imageInfo into the holder's view through a controller built from the image's first
         * available requests, passing the old controller to the builder when one exists. A custom
         * hierarchy takes the result. A null drawable counts as failure, results with progress
         * below 1 are ignored, and a complete drawable is set on the view, marks the holder loaded
         * and hides the spinner. Failure and retry both show the retry panel. Null info, or info
         * that yields no Image, binds nothing.
         */
        private void bindImage(final PictureViewHolder holder, final ImageInfo imageInfo) {
            if (imageInfo != null) {
                Image image = AppHelpers.toImage(imageInfo);
                if (image != null) {
                    PicassoControllerBuilder builder = AppHelpers.newControllerBuilder()
                            .reset().setFirstAvailableImageRequests(ImageRequestFactory.createRequests(image));
                    if (holder.imageView.getController() != null) {
                        builder.setOldController(holder.imageView.getController());
                    }
                    holder.imageView.setController(builder.build());
                    holder.imageView.setFitToScreen(true);
                    holder.imageView.setHierarchy(new SettableDraweeHierarchy() {
                        @Override
                        public final Drawable getTopLevelDrawable() {
                            return PictureDetailLayout.this.getResources().getDrawable(R.color.transparent);
                        }

                        @Override
                        public final void setImage(Drawable drawable, float progress, boolean immediate) {
                            if (drawable == null) {
                                this.setFailure(null);
                            } else if (!(progress < 1.0F)) {
                                holder.imageView.setImageDrawable(drawable);
                                holder.setLoaded(true);
                                holder.progressBar.setVisibility(View.GONE);
                            }

                        }

                        @Override public final void reset() {
                        }

                        @Override public final void setProgress(float progress, boolean immediate) {
                        }

                        @Override
                        public final void setFailure(Throwable throwable) {
                            holder.setLoaded(false);
                            holder.progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public final void setRetry(Throwable throwable) {
                            holder.setLoaded(false);
                            holder.progressBar.setVisibility(View.GONE);
                        }

                        @Override public final void setControllerOverlay(Drawable overlay) {
                        }
                    });
                }
            }
        }

        /**
         * Null before any setPrimaryItem and on the related page, whose view has no keyed
         * PictureViewHolder.
         */
        final PictureViewHolder currentHolder() {
            PictureViewHolder holder = null;
            if (this.primaryView != null) {
                Object tag = this.primaryView.getTag(R.id.picture_detail_holder_tag);
                if (tag instanceof PictureViewHolder) {
                    holder = (PictureViewHolder)tag;
                }
            }
            return holder;
        }

        /**
         * Classifies a position from pageCount and the ad. With 5 pictures and a valid ad, count
         * is 6: position 0 is PRIMARY, 1 to 4 are SUB, 5 is GO_DETAIL and 6 is RELATED. Without
         * the ad, 5 is RELATED. Position 0 is always PRIMARY.
         */
        public final int getPageType(int position) {
            final int PRIMARY = 0;
            final int SUB = 1;
            final int GO_DETAIL = 2;
            final int RELATED = 3;

            int count = PictureDetailLayout.this.pageCount;
            if (PictureDetailLayout.this.adCell != null && PictureDetailLayout.this.adCell.isValid()) {
                ++count;
            }
            int type;
            if (position == 0) {
                type = PRIMARY;
            } else if (PictureDetailLayout.this.adCell != null && PictureDetailLayout.this.adCell.isValid() && position == count - 1) {
                type = GO_DETAIL;
            } else if (position == count) {
                type = RELATED;
            } else {
                type = SUB;
            }
            return type;
        }

        /**
         * Replaces the related list. The first call creates the grid adapter, and later calls
         * clear its old list and install the new one. The pager is then refreshed for a possibly
         * new related page, and the caption is rebuilt. items must be non-null; an empty list, or
         * a missing activity or article, changes nothing.
         */
        public final void appendRelated(List<Article> items) {
            if (PictureDetailLayout.this.activity != null && PictureDetailLayout.this.article != null && items.size() != 0) {
                if (this.relatedAdapter == null) {
                    this.relatedAdapter = new RelatedPictureAdapter(PictureDetailLayout.this.activity, items, PictureDetailLayout.this.article);
                } else {
                    if (this.relatedAdapter.items != null) {
                        this.relatedAdapter.items.clear();
                    }
                    this.relatedAdapter.items = items;
                    this.relatedAdapter.notifyDataSetChanged();
                }

                this.relatedItems = items;
                if (PictureDetailLayout.this.adapter != null) {
                    PictureDetailLayout.this.adapter.notifyDataSetChanged();
                }

                PictureDetailLayout.this.updateCaption();
            }

        }
    }

    /**
     * A tap on any picture toggles the caption and bars.
     */
    final OnClickListener toggleListener = new OnClickListener() {
        @Override
        public final void onClick(final View view) {
            PictureDetailLayout.this.toggleContent();
        }
    };

    /**
     * Opens the image action dialog for a URL; empty URLs are ignored.
     */
    void showOptDailog(String url) {
        if (this.activity != null && !AppHelpers.isEmpty(url) && this.activity instanceof Activity) {
            (new ImageActionDialog(this.activity, url)).show();
        }

    }

    /**
     * Same dialog built from an ImageInfo, used for the ad image.
     */
    void showOptDailog(ImageInfo info) {
        if (this.activity != null && info != null && this.activity instanceof Activity) {
            (new ImageActionDialog(this.activity, info)).show();
        }

    }
}
