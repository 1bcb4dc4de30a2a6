/*
 * Wraps the WebView calls a screen makes during its lifecycle: pauseWebView is called while the
 * screen pauses, and destroyWebView is called when it is destroyed. Both ignore null input and
 * catch any Throwable, so a failing WebView cannot crash the lifecycle callback. After
 * destroyWebView the WebView must not be used again.
 */
package com.ss.android.common.app;

import android.app.Activity;
import android.webkit.WebView;

/**
 * The steps of a screen's WebView that follow the screen's life: paused with the screen,
 * emptied and let go when the screen is destroyed.
 */
public final class WebViewHelper {

    private WebViewHelper() {
    }

    /** Pauses the WebView's timers and plug-ins while the screen is paused (not when it finishes). */
    public static void pauseWebView(Activity activity, WebView webView) {
        // A finishing screen is skipped because its WebView is about to be destroyed anyway.
        if (activity == null || webView == null || activity.isFinishing()) {
            return;
        }
        try {
            webView.onPause();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /** Stops the WebView, takes it out of its parent and destroys it. */
    public static void destroyWebView(WebView webView) {
        if (webView == null) {
            return;
        }
        try {
            webView.stopLoading();
            // The WebView is taken out of its parent before destroy, so the view tree no longer
            // holds the destroyed view.
            if (webView.getParent() instanceof android.view.ViewGroup) {
                ((android.view.ViewGroup) webView.getParent()).removeView(webView);
            }
            webView.destroy();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
