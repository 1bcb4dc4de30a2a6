/*
 * Holds the views and state of one picture gallery detail page as public mutable fields, so page
 * code can share them without repeated lookups. It has no behavior of its own, and each view field
 * stays null until the page assigns it.
 */
package com.ss.android.article.base.feature.detail2.picgroup.panel;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ss.android.article.base.feature.detail.presenter.CommentTabGroup;
import com.ss.android.article.base.feature.detail2.adapter.CommentListAdapter;
import com.ss.android.article.base.ui.LoadingFlashView;
import com.ss.android.article.base.ui.ScrollNotifyWebView;
import com.ss.android.article.base.ui.SwipeBackLayout;
import com.ss.android.newmedia.jsbridge.WebPageStats;
import com.ss.android.newmedia.widget.LoadingStateHelper;

/**
 * 图集详情页的视图持有对象.
 */
public final class PictureDetailHolder {

    /**
     * 左右滑动容器.
     */
    public SwipeBackLayout swipeBackLayout;

    /**
     * 预加载页面.
     */
    public LoadingFlashView loadingView;

    /**
     * 内容根视图.
     */
    public View contentView;

    /**
     * 滚动的ListView.
     */
    public ListView listView;

    /**
     * 标题栏网页.
     */
    public ScrollNotifyWebView titleBar;

    /**
     * 标题栏文本.
     */
    public TextView titleText;

    /**
     * 底部栏.
     */
    public View bottomBar;

    /**
     * 沙发栏.
     */
    public SofaBar sofaBar;

    /**
     * 评论栏.
     */
    public PictureCommentBar commentBar;

    /**
     * 加载状态.
     */
    public LoadingStateHelper playerController;

    ///////////////////////////////////////////////////////////////////////////
    // attrs
    ///////////////////////////////////////////////////////////////////////////

    /**
     * 评论列表对应的适配器.
     */
    public CommentListAdapter detailAdapter;

    /**
     * 评论加载的presenter.
     */
    public CommentTabGroup presenter;

    /**
     * 是否首次加载.
     */
    public boolean isFirstLoad = false;

    /**
     * 是否加载失败.
     */
    public boolean isError = false;

    /**
     * 是否当前页面可见
     */
    public boolean isVisible;

    /**
     * 是否正在刷新.
     */
    public boolean isRefreshing;

    /**
     * Unlike the view fields, this one is created together with the holder, so it is non-null
     * before the page binds anything.
     */
    public WebPageStats gestureHelper = new WebPageStats();

    /**
     * 是否允许右滑关闭.
     */
    public boolean isSwipeEnabled = false;

    /**
     * 是否左右滑动Item.
     */
    public boolean isTransitioning = false;
}
