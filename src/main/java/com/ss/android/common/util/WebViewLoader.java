/*
 * Chooses a loader by API level once, at class load, and routes every loadUrl call through it. On
 * KitKat and later, a "javascript:" URL is run with evaluateJavascript, and any other URL or a
 * failed evaluation falls back to WebView.loadUrl. A null WebView is ignored, and throwables from
 * loading are swallowed.
 */
package com.ss.android.common.util;

import android.annotation.TargetApi;
import android.os.Build;
import android.webkit.WebView;

public final class WebViewLoader {
    /**
     * Assigned once in the static initializer and never replaced.
     */
    private static DefaultWebViewLoader loader;

    @TargetApi(19)
    static final class KitKatWebViewLoader extends DefaultWebViewLoader {
        private KitKatWebViewLoader() {
            super((byte) 0);
        }

        KitKatWebViewLoader(byte b) {
            this();
        }

        @Override // com.ss.android.common.util.WebViewLoader.DefaultWebViewLoader
        public final void loadUrl(WebView webView, String url) {
            boolean evaluated = false;
            if (webView == null) {
                return;
            }
            // A null url skips evaluation and goes straight to loadUrl.
            if (url != null && url.startsWith("javascript:")) {
                try {
                    // The whole string, including the "javascript:" prefix, is evaluated. The null
                    // callback discards the result.
                    webView.evaluateJavascript(url, null);
                    evaluated = true;
                } catch (Throwable th) {
                    if (th instanceof IllegalStateException) {
                        // falls back to loadUrl below
                    }
                }
            }
            if (evaluated) {
                return;
            }
            try {
                webView.loadUrl(url);
            } catch (Throwable unused) {
            }
        }
    }

    static {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            loader = new KitKatWebViewLoader((byte) 0);
        } else {
            loader = new DefaultWebViewLoader((byte) 0);
        }
    }

    public static void loadUrl(WebView webView, String url) {
        loader.loadUrl(webView, url);
    }

    static class DefaultWebViewLoader {
        public void loadUrl(WebView webView, String url) {
            if (webView == null) {
                return;
            }
            try {
                webView.loadUrl(url);
            } catch (Throwable unused) {
            }
        }

        private DefaultWebViewLoader() {
        }

        /**
         * The byte argument is ignored. The constructor only delegates to the private one.
         */
        DefaultWebViewLoader(byte b) {
            this();
        }
    }
}
