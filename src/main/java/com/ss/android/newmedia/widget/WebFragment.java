/*
 * Concrete BrowserFragment built on R.layout.web_fragment. After the base setup it applies the
 * app's WebView settings, reads its arguments, installs a listener that clears history once a
 * requested load finishes, and then loads mUrl. The host calls loadUrl and onBackPressed once the
 * view exists.
 */
package com.ss.android.newmedia.widget;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;

import com.ss.android.newmedia.R;
import com.ss.android.newmedia.webview.SSWebView;
import com.ss.android.newmedia.webview.WebViewConfigurator;

/**
 * A web page in a fragment: it loads the address of its argument "bundle_url" (from the app
 * cache first when "bundle_enable_app_cache" is set), then what loadUrl hands it; back goes back
 * in the page's history. The search screens show their suggestions and results in it.
 */
public class WebFragment extends BrowserFragment {
    protected String mUrl;
    /**
     * Set by loadUrl with clearHistory true and used up by the next onPageFinished, which then
     * wipes the history so back cannot reach older pages.
     */
    private boolean clearHistoryOnLoad;

    @Override
    protected int getLayoutId() {
        return R.layout.web_fragment;
    }

    @Override
    protected SSWebView createWebView(View containerView) {
        // The cast requires the layout's browser_webview to be an SSWebView.
        return (SSWebView) containerView.findViewById(R.id.browser_webview);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Calls super first, because the base must create the bridge and the client before
        // settings and the listener are added.
        super.onActivityCreated(savedInstanceState);
        WebViewConfigurator.with(getActivity()).apply(webView);
        Bundle arguments = getArguments();
        if (arguments != null) {
            mUrl = arguments.getString("bundle_url");
            if (arguments.getBoolean("bundle_enable_app_cache", false)) {
                // The cache mode is set before onPrepare loads the first page, so that first load
                // already uses it.
                webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            }
        }
        setPageLoadListener(new PageLoadListener() {
            @Override
            public void onPageStarted() {
                WebFragment.this.onPageStarted();
            }

            @Override
            public void onPageFinished() {
                // The flag is reset before clearing, so only one finished load clears the history
                // per request.
                if (clearHistoryOnLoad && webView != null) {
                    clearHistoryOnLoad = false;
                    webView.clearHistory();
                }
            }

            @Override
            public void onPageError() {
            }
        });
        // Runs last, after the settings and the listener are in place.
        onPrepare();
    }

    /** Loads the page's first address (mUrl). */
    protected void onPrepare() {
        if (!TextUtils.isEmpty(mUrl)) {
            webView.loadUrl(mUrl);
        }
    }

    /** A page load started (a hook for the subclasses). */
    protected void onPageStarted() {
    }

    /** Loads the address; with clearHistory, back no longer leads to the pages before it. */
    public void loadUrl(String url, boolean clearHistory) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // mUrl is kept even without a view; a later onActivityCreated loads it unless a bundle_url
        // argument overwrites it first.
        mUrl = url;
        if (webView == null) {
            return;
        }
        // Set before loading so that this load's finish sees the flag.
        clearHistoryOnLoad = clearHistory;
        webView.loadUrl(url);
    }

    /** Goes back in the page's history; false when there is nothing to go back to. */
    public boolean onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        // False tells the host that it should handle back itself.
        return false;
    }
}
