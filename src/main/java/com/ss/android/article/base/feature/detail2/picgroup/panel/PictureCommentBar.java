/*
 * Drives the comment bar over a picture gallery detail page. The constructor finds the title bar
 * and write-comment views inside the passed root view and sends back, more and write-comment
 * clicks to one listener. bindAnimationListeners builds the slide-in and slide-out callbacks once.
 * Those callbacks set isAnimating and isCommentVisible, switch the status bar color, lock or
 * unlock scrolling of the detail layout, and pause or resume impression tracking through
 * commentLoader. loadComments creates that loader and one impression item per article. As an
 * ImpressionTarget, the bar reports those items and counts as visible only while the panel is
 * closed.
 */
package com.ss.android.article.base.feature.detail2.picgroup.panel;

import android.content.res.Resources;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.common.utility.UIUtils;
import com.ss.android.action.impression.ActionBaseFragment;
import com.ss.android.action.impression.ActionCache;
import com.ss.android.action.impression.ActionSession;
import com.ss.android.action.impression.ImpressionTarget;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.feature.detail.model.ArticleInfo;
import com.ss.android.article.base.feature.detail2.config.DetailStyleApplier;
import com.ss.android.article.base.feature.detail2.picgroup.PictureDetailFragment;
import com.ss.android.article.base.feature.detail2.picgroup.view.PictureDetailLayout;
import com.ss.android.article.base.feature.detail2.view.NewDetailActivity;
import com.ss.android.article.base.feature.model.Article;
import com.ss.android.detail.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 图集的评论栏组件.
 */
public final class PictureCommentBar implements ImpressionTarget {

    // 对应资源
    public Resources resources;
    // 配置
    public AppData appSettings;
    // 宿主页面
    public PictureDetailFragment host;
    // 蒙层View
    public View overlayView;

    //标题栏
    public RelativeLayout titleBarLayout;
    //返回键
    public ImageView backIcon;
    //更多按钮
    public ImageView moreIcon;
    //分割线
    public View dividerLine;
    //底部写评论View
    public LinearLayout writeCommentLayout;
    //分割线
    public View writeCommentDivider;
    //写评论文字
    public TextView writeCommentText;
    // 标题栏的View
    public View titleDivider;
    // 详情布局
    public PictureDetailLayout detailLayout;

    // 评论的总个数
    public int commentTotal;

    /** 是否正在加载评论 */
    public boolean isLoadingComments;

    //Active Model
    public String articleUrl;//对应的文章的URL,用于加载评论
    /**
     * Active model for the comment bar; commentItems is built once per bar in loadComments and
     * returned by getImpressions.
     */
    public ArticleInfo articleInfo;//对应的文章
    /**
     * Stays null until the first loadComments call, so getImpressions returns null before then.
     */
    private List<ActionBaseFragment> commentItems;//评论的列表
    /**
     * Created at most once, and only when a non-empty URL arrives; notifyOpened and notifyClosed
     * do nothing while it is null.
     */
    public ActionSession commentLoader; // 评论加载器

    //Animation state
    /** 评论Bar是否可见 */
    public boolean isCommentVisible = false;
    /** 是否正在文章动画中 */
    public boolean isAnimating = false;
    public boolean isHidden;// header是否已经隐藏
    public boolean isScrollable = true;
    /**
     * One of the conditions in isVisible; while it stays false (its default) no item counts as
     * impressionable.
     */
    public boolean canShowBar = false;
    // 动画结束后是否打开评论输入
    public boolean isPendingClose = false;

    public int scrollOffset = 0;
    /** The comment list stands at its top (kept by the page as the list scrolls). */
    public boolean atTop = true;
    public int scrollDistance = 0;

    /**
     * The titleBarLayout parameter is the root that is searched, while the field of the same name
     * holds a child of it; the back and more icons are found inside that child, the rest in the
     * root. All three clicks share one listener, which must tell them apart by view.
     */
    public PictureCommentBar(PictureDetailFragment host, Resources resources, View titleBarLayout,
                             View overlayView, View.OnClickListener listener) {
        this.host = host;
        this.appSettings = AppData.getInstance3();
        this.overlayView = overlayView;
        this.resources = resources;

        // 标题栏
        this.titleBarLayout = (RelativeLayout)titleBarLayout.findViewById(R.id.picture_article_comment_titlebar);
        this.writeCommentLayout = (LinearLayout)titleBarLayout.findViewById(R.id.picture_article_write_comment_layout);
        this.titleDivider = titleBarLayout.findViewById(R.id.picture_article_comment_title_divider);
        // Applies the detail page's background color to the divider once, at construction.
        DetailStyleApplier.setBackgroundColor(this.titleDivider);

        this.dividerLine = titleBarLayout.findViewById(R.id.bottom_listview_layout_title_dividerline);
        this.writeCommentDivider = titleBarLayout.findViewById(R.id.commentlist_write_comment_divider);
        this.writeCommentText = (TextView)titleBarLayout.findViewById(R.id.commentlist_write_comment_tv);
        this.backIcon = (ImageView)this.titleBarLayout.findViewById(R.id.picture_article_comment_back_icon);
        this.moreIcon = (ImageView)this.titleBarLayout.findViewById(R.id.picture_article_comment_more);
        this.backIcon.setOnClickListener(listener);
        this.moreIcon.setOnClickListener(listener);
        writeCommentLayout.setOnClickListener(listener);
    }

    ///////////////////////////////////////////////////////////////////////////
    // header
    ///////////////////////////////////////////////////////////////////////////

    /**
     * 设置图集详情是否隐藏.
     */
    public final void setHeaderHidden(boolean hidden) {
        // The bars are made visible for either value of hidden; only the detail layout depends on
        // it, e.g. hidden=true leaves the bars VISIBLE and sets detailLayout to GONE.
        UIUtils.setViewVisibility(this.writeCommentLayout, View.VISIBLE);
        UIUtils.setViewVisibility(this.titleBarLayout, View.VISIBLE);
        UIUtils.setViewVisibility(this.titleDivider, View.VISIBLE);
        UIUtils.setViewVisibility(this.dividerLine, View.VISIBLE);
        // detailLayout is assigned from outside and may still be null here.
        if (this.detailLayout != null) {
            UIUtils.setViewVisibility(this.detailLayout, hidden ? View.GONE : View.VISIBLE);
        }
    }
    ///////////////////////////////////////////////////////////////////////////
    // callbacks
    ///////////////////////////////////////////////////////////////////////////
    /**
     * 动画监听的接口，用于监听评论Panel的开合.
     */
    public Animation.AnimationListener slideInListener;
    public Animation.AnimationListener slideOutListener;
    /**
     * 评论面板展开动画.
     */
    public Animation slideInAnimation;
    /**
     * 评论面板收起动画.
     */
    public Animation slideOutAnimation;
    // 对应动画播放的监听函数
    public final void bindAnimationListeners() {
        // Each listener is created lazily and only once, so repeated calls keep the same
        // instances.
        if (slideInListener == null) {
            final PictureCommentBar bar = this;
            slideInListener = new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    bar.isAnimating = true;
                    // Skipped while the activity is finishing; otherwise the host's activity is
                    // cast to NewDetailActivity, so the host must live in one.
                    if (!bar.host.isActivityFinishing()) {
                        ((NewDetailActivity)bar.host.getActivity()).statusBar.setStatusBarColorRes(R.color.status_bar_color_white);
                    }
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Marks the panel as open; isVisible then returns false, which stops
                    // impressions.
                    bar.isAnimating = false;
                    bar.isCommentVisible = true;

                    // The pending flag is used once: the input opens and the flag clears, so a
                    // later slide-in won't open it again.
                    if (bar.isPendingClose) {
                        bar.host.openCommentInput();
                        bar.isPendingClose = false;
                    }
                    // Unregisters from the loader while the panel is open; isVisible also
                    // returns false while comments are visible.
                    bar.notifyClosed();
                    // 图集详情也不能滚动
                    if (bar.detailLayout != null) {
                        // Stays disabled until closeCommentPanel turns scrolling back on.
                        bar.detailLayout.setScrollEnabled(false);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            };
        }

        if (slideOutListener == null) {
            final PictureCommentBar bar = this;
            slideOutListener = new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    if (!bar.host.isActivityFinishing()) {
                        ((NewDetailActivity)bar.host.getActivity()).statusBar.setStatusBarColorRes(R.color.status_bar_color_gallery);
                    }
                    bar.isAnimating = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Passes false because this listener's onAnimationStart has already set the
                    // gallery status bar color.
                    bar.closeCommentPanel(false);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            };
        }
    }


    ///////////////////////////////////////////////////////////////////////////
    // animation
    ///////////////////////////////////////////////////////////////////////////
    /*
     * 关闭半屏评论
     */
    public final void closeCommentPanel(boolean needRedrawTitleBar) {
        // While the activity is finishing nothing runs, so the flags and the overlay keep their
        // current state.
        if (!host.isActivityFinishing()) {
            isAnimating = false;
            isCommentVisible = false;
            UIUtils.setViewVisibility(this.overlayView, View.GONE);
            ((NewDetailActivity)host.getActivity()).animateTitleBar(false);

            // Resumes impression tracking, which the slide-in end paused.
            notifyOpened();
            if (detailLayout != null) {
                detailLayout.setScrollEnabled(true);
            }
            // Only callers that skipped the slide-out animation need this, because that
            // animation's start already recolors the status bar.
            if (needRedrawTitleBar) {
                ((NewDetailActivity)host.getActivity()).statusBar.setStatusBarColorRes(R.color.status_bar_color_gallery);
            }
        }
    }

    public final void notifyOpened() {
        if (commentLoader != null) {
            commentLoader.onTargetResume(this);
        }
    }

    public final void notifyClosed() {
        if (commentLoader != null) {
            commentLoader.onTargetPause(this);
        }
    }
    ///////////////////////////////////////////////////////////////////////////
    // comment
    ///////////////////////////////////////////////////////////////////////////

    /**
     * 创建评论加载器，并为每篇文章生成对应的条目.
     */
    public final void loadComments(String articleUrl, List<Article> articleList) {
        // The URL is stored only when the session is created; a later call with another URL leaves
        // both unchanged.
        if (commentLoader == null && !AppHelpers.isEmpty(articleUrl)) {
            this.articleUrl = articleUrl;
            commentLoader = ActionCache.getInstance().newSession(12, articleUrl, null);
        }
        // Items are built on the first call only, so articleList must be non-null then; later
        // lists are ignored. Each key comes from the article's groupId and itemId.
        if (this.commentItems == null) {
            commentItems = new ArrayList<>();
            for (Article article : articleList) {
                ActionBaseFragment commentItem = new ActionBaseFragment();
                commentItem.init(37, AppHelpers.itemKey(article.groupId, article.itemId));
                commentItems.add(commentItem);
            }
        }
    }


    @Override
    public final boolean isImpressionable(int index, ActionBaseFragment item) {
        // The index and item are ignored: every item is impressionable exactly when the bar is
        // visible.
        return isVisible();
    }

    @Override
    public final boolean isVisible() {
        // All four must hold: the activity is not finishing, the host fragment is visible,
        // canShowBar is true, and the comment panel is not open.
        return !host.isActivityFinishing() && host.isVisible() &&
                canShowBar &&
                !isCommentVisible;
    }

    @Override
    public final List<ActionBaseFragment> getImpressions() {
        return this.commentItems;
    }
}
