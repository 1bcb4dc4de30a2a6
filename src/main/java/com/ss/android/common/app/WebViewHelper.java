package com.ss.android.common.app;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * The life of a screen's web view: paused with the screen (unless the screen is finishing, when
 * it is about to be destroyed), and taken off its parent and destroyed with it.
 */
public final class WebViewHelper {

    private WebViewHelper() {
    }

    public static void pauseWebView(Activity activity, WebView webView) {
        if (webView == null || (activity != null && activity.isFinishing())) {
            return;
        }
        webView.onPause();
    }

    public static void destroyWebView(WebView webView) {
        if (webView == null) {
            return;
        }
        if (webView.getParent() instanceof ViewGroup) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
        webView.destroy();
    }
}
