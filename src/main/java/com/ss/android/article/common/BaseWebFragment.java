/*
 * Shows a web page inside a pull-to-refresh web view and leaves what to load to subclasses through
 * loadContent. onCreateView finds the cover and loading-animation views, createWebView wraps the
 * refreshable web view with JavaScript and DOM storage on, and onActivityCreated reads the
 * arguments, sets the pull mode and starts the first load. The fragment is its own page load
 * listener. It shows the refresh header on the first page start and the loading animation until
 * the first page finishes, ends refreshing on finish or error, and sends a day-mode script to the
 * page after each finish.
 */
package com.ss.android.article.common;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bytedance.common.utility.DimensUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.ss.android.article.base.R;
import com.ss.android.article.base.feature.app.share.ArticleJsBridge;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.ui.LoadingFlashView;
import com.ss.android.common.util.WebViewLoader;
import com.ss.android.dialog.DialogFactory;
import com.ss.android.image.loader.ImageLoader;
import com.ss.android.newmedia.widget.BrowserFragment;
import com.ss.android.newmedia.webview.SSWebView;

import java.util.List;

public abstract class BaseWebFragment extends BrowserFragment implements ImageLoader, BrowserFragment.PageLoadListener {
    private LoadingFlashView loadingFlashView;
    private PullToRefreshSSWebView pullToRefreshView;
    private FrameLayout loadAnimFrame;
    private View browserCover;
    /**
     * Defaults to true, so pull-to-refresh stays on unless the arguments turn it off.
     */
    private boolean enablePullRefresh = true;
    public String url;
    private boolean showCover = false;
    /**
     * Stays true until the first onPageFinished; while true, each page start shows the loading
     * animation again.
     */
    private boolean firstLoad = true;
    /**
     * 标记新启动的本页面时自动执行下拉刷新的动作，在触发过一次后不再触发
     */
    private boolean refreshPending = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        browserCover = view.findViewById(R.id.browser_cover);
        loadAnimFrame = (FrameLayout) view.findViewById(R.id.load_anim_frame);
        loadingFlashView = (LoadingFlashView) view.findViewById(R.id.load_anim_view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    public abstract void loadContent();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The listener is registered before the superclass setup runs, so page callbacks from then
        // on reach this fragment.
        setPageLoadListener(this);
        if(getArguments() != null) {
            getArguments().getString("key");
            url = getArguments().getString("url");
            getArguments().getBoolean("enable_refresh");
            getArguments().getInt("refresh_min_interval");
            // An absent "enable_pull_refresh" key keeps pulling enabled, and an absent
            // "user_cover" key leaves the cover hidden.
            enablePullRefresh = getArguments().getBoolean("enable_pull_refresh", true);
            showCover = getArguments().getBoolean("user_cover", false);
        }
        super.onActivityCreated(savedInstanceState);
        
        if(!showCover)
            browserCover.setVisibility(View.GONE);
        
        // Relies on pullToRefreshView, which is assigned only in createWebView, being set by this
        // point.
        if(enablePullRefresh) {
            pullToRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            pullToRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<SSWebView>() {
                @Override
                public void onRefresh(PullToRefreshBase<SSWebView> refreshView) {
                    // A pull made while a load is in progress is dropped rather than starting a
                    // second load.
                    if(BaseWebFragment.this.isLoading) {
                        return;
                    }
                    refreshPage();
                }
            });

        } else {
            pullToRefreshView.setMode(PullToRefreshBase.Mode.DISABLED);
        }
        
        // The first load runs whether or not pulling is enabled.
        refreshPage();
    }
    
    /**
     * Shared by the initial load and by the pull gesture, and both go through the subclass's
     * loadContent.
     */
    final void refreshPage() {
        loadContent();
        System.currentTimeMillis();
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.base_browser_fragment;
    }

    @Override
    protected final SSWebView createWebView(View containerView) {
        pullToRefreshView =
                (PullToRefreshSSWebView) containerView
                        .findViewById(R.id.webview);
        // Lets the page keep scrolling while the refresh header is shown.
        pullToRefreshView.setScrollingWhileRefreshingEnabled(true);
        SSWebView contentView = pullToRefreshView.getRefreshableView();
        contentView.getSettings().setJavaScriptEnabled(true);
        contentView.getSettings().setDomStorageEnabled(true);
        return contentView;
    }

    @Override
    public void initJsBridge() {
        // The bridge is built only once. It gets this fragment as both its image loader and its
        // fragment, plus the web view that exists at call time.
        if (jsBridge == null) {
            ArticleJsBridge bridge = new ArticleJsBridge(AppData.getInstance3(), getActivity());
            bridge.setImageLoader((ImageLoader)this);
            bridge.setWebView(webView);
            bridge.setFragment((Fragment) this);
            jsBridge = bridge;
        }
    }


    @Override
    protected final void refreshTheme() {
        super.refreshTheme();
        if (pullToRefreshView != null) {
            DialogFactory.isNightMode();
            pullToRefreshView.getLoadingLayoutProxy().setTheme(false);
            WebViewLoader.loadUrl(webView, "javascript: TouTiao.setDayMode(1)");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

	@Override
	public void onPageStarted() {
        // Makes the header spin only on the first page start of this fragment instance. Later
        // loads show the header only when the user pulls.
        if (refreshPending) {
            pullToRefreshView.setRefreshing(true);
            refreshPending = false;
        }
        if (firstLoad) {
	        // Moves the loading frame down by the first header's content size so the animation
	        // sits below the header. For example, a 60 px header gives a 60 px top margin.
	        List<com.handmark.pulltorefresh.library.internal.LoadingLayout> headerLayoutList = pullToRefreshView.getHeaderLayoutList();
	        if (headerLayoutList != null && headerLayoutList.size() > 0) {
	            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) loadAnimFrame.getLayoutParams();
	            lp.setMargins(lp.leftMargin, headerLayoutList.get(0).getContentSize(), lp.rightMargin, lp.bottomMargin);
	        }
	        DimensUtils.setViewVisibility(loadAnimFrame, View.VISIBLE);
            DimensUtils.setViewVisibility(loadingFlashView, View.VISIBLE);
        }
	}

	@Override
	public void onPageFinished() {
        pullToRefreshView.onRefreshComplete();
        // The script argument depends on isGuardPassed: 0 when it returns true, 1 otherwise.
        final String dayModeScript = AppData.getInstance3().isGuardPassed() ? "javascript: TouTiao.setDayMode(0)"
                : "javascript: TouTiao.setDayMode(1)";
        WebViewLoader.loadUrl(webView, dayModeScript);
        // Clearing firstLoad here keeps the loading animation from reappearing on later page
        // starts.
        if (firstLoad) {
            DimensUtils.setViewVisibility(loadAnimFrame, View.GONE);
            DimensUtils.setViewVisibility(loadingFlashView, View.GONE);
            firstLoad = false;
        }
	}

	@Override
	public void onPageError() {
        // Only the refresh header is stopped here. firstLoad is left as it is, so the loading
        // animation stays visible and is shown again on the next start.
        pullToRefreshView.onRefreshComplete();
	}
}
