/*
 * Fluent entry point that applies WebHelper's configuration to a WebView and holds no state.
 */
package com.ss.android.newmedia.webview;

import android.content.Context;
import android.webkit.WebView;

import com.ss.android.newmedia.activity.browser.WebHelper;

/**
 * Gives a page's WebView the app's settings (those of the browser's WebHelper) before it loads.
 */
public final class WebViewConfigurator {

    private WebViewConfigurator() {
    }

    /**
     * Each call returns a fresh instance that holds nothing.
     */
    public static WebViewConfigurator with(Context context) {
        return new WebViewConfigurator();
    }

    public void apply(WebView webView) {
        if (webView != null) {
            // The false argument goes straight to WebHelper.configure, and a null view is skipped
            // without error.
            new WebHelper().configure(webView, false);
        }
    }
}
