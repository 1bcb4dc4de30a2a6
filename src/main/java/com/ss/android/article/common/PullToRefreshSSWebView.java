/*
 * Wraps a web view in a pull-to-refresh container. isReadyForPullStart records in atTop whether
 * the page is scrolled to the top. The inner OverScrollWebView reads atTop in overScrollBy and
 * passes overscroll to AppHelpers.overScrollHeader to move the header. Each constructor installs
 * the shared refresh listener and the chrome and error-page web clients; the chrome client ends
 * the refresh when a load reaches 100%. The web view's state is saved and restored along with the
 * container's own state.
 */
package com.ss.android.article.common;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ss.android.common.util.AppHelpers;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.ss.android.article.base.R;
import com.ss.android.article.base.feature.app.browser.ErrorPageWebViewClient;
import com.ss.android.newmedia.webview.SSWebView;

/**
 * Pull-to-refresh wrapper around an SSWebView that allows for 'scrolling' past the edge of the content.
 */
public class PullToRefreshSSWebView extends PullToRefreshBase<SSWebView> {

    @TargetApi(9)
    final class OverScrollWebView extends SSWebView {

        private PullToRefreshSSWebView pullToRefreshView;

        public OverScrollWebView(Context context, AttributeSet attrs) {
            super(context, attrs);
            pullToRefreshView = PullToRefreshSSWebView.this;
        }

        /**
         * The superclass result is returned unchanged. The header is fed only when the last
         * isReadyForPullStart call found the page at the top. The range passed is the scaled
         * content height minus the view's inner height, clamped at 0. Example: content 2000 at
         * scale 1.5 in a 1000 px view with no padding gives 3000 - 1000 = 2000.
         */
        @Override
        protected final boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
                int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
            final boolean returnValue = super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
                    maxOverScrollX, maxOverScrollY, isTouchEvent);

            // Does all of the hard work...
            if (pullToRefreshView.atTop) {
                float contentHeight = pullToRefreshView.getRefreshableView().getContentHeight();
                AppHelpers.overScrollHeader(pullToRefreshView, deltaX, scrollX, deltaY, scrollY,
                        Math.max(0, (int) Math.floor(pullToRefreshView.getRefreshableView().getScale() * contentHeight)
                                - (getHeight() - getPaddingBottom() - getPaddingTop())), 2, 1.5f, isTouchEvent);
            }

            return returnValue;
        }
    }

    /**
     * Written only by isReadyForPullStart and read by OverScrollWebView during overscroll.
     */
    protected boolean atTop;

    private final WebChromeClient chromeClient = new WebChromeClient() {
        public final void onProgressChanged(WebView view, int progress) {
            // A page load that reaches 100% calls onRefreshComplete() on the container.
            if (progress == 100) {
                onRefreshComplete();
            }
        }
    };

    private final WebViewClient webViewClient = new ErrorPageWebViewClient();

    public PullToRefreshSSWebView(Context context) {
        super(context);
        setupWebView();
    }

    public PullToRefreshSSWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupWebView();
    }

    public PullToRefreshSSWebView(Context context, Mode mode) {
        super(context, mode);
        setupWebView();
    }

    public PullToRefreshSSWebView(Context context, Mode mode, AnimationStyle style) {
        super(context, mode, style);
        setupWebView();
    }

    /**
     * A single static instance shared by every container.
     */
    private static final WebViewReloadListener<SSWebView> refreshListener = new WebViewReloadListener();

    private void setupWebView() {
        super.setOnRefreshListener(refreshListener);
        this.getRefreshableView().setWebChromeClient(this.chromeClient);
        this.getRefreshableView().setWebViewClient(this.webViewClient);
    }

    @Override
    public Orientation getPullToRefreshScrollDirection() {
        return Orientation.VERTICAL;
    }

    @Override
    protected final View createRefreshableView(Context context, AttributeSet attrs) {
        // The view is created with the container's attributes and gets the webview id in every
        // instance.
        SSWebView webView = new OverScrollWebView(context, attrs);
        webView.setId(R.id.webview);
        return webView;
    }

    @Override
    protected final boolean isReadyForPullStart() {
        this.atTop = this.getRefreshableView().getScrollY() == 0;
        return this.atTop;
    }

    @Override
    protected final boolean isReadyForPullEnd() {
        // getContentHeight is in CSS pixels, so it is multiplied by the scale to get view pixels.
        // Example: 1200 at scale 2.0 is 2400; with a view height of 800, the end is reached at
        // scrollY >= 1600.
        float exactContentHeight = this.getRefreshableView().getContentHeight();
        int actualContentHeight = (int) Math.floor(exactContentHeight * this.getRefreshableView().getScale());
        int currentScrollYPosition = this.getRefreshableView().getScrollY();
        return currentScrollYPosition >= actualContentHeight - this.getRefreshableView().getHeight();
    }

    @Override
    protected final void onPtrRestoreInstanceState(Bundle savedInstanceState) {
        // The container's state is restored first, then the web view restores its own state from
        // the same bundle.
        super.onPtrRestoreInstanceState(savedInstanceState);
        this.getRefreshableView().restoreState(savedInstanceState);
    }

    @Override
    protected final void onPtrSaveInstanceState(Bundle saveInstanceState) {
        super.onPtrSaveInstanceState(saveInstanceState);
        this.getRefreshableView().saveState(saveInstanceState);
    }
}
