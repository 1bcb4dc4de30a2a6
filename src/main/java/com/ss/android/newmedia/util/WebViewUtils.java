/*
 * Reads a WebView user agent string, using a given view's settings before the system default.
 */
package com.ss.android.newmedia.util;

import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

public final class WebViewUtils {
    private WebViewUtils() {
    }

    /**
     * The user agent of the given WebView, or the system WebView's default one without a view;
     * null when neither can be read.
     */
    public static String getUserAgent(Context context, WebView view) {
        try {
            if (view != null) {
                return view.getSettings().getUserAgentString();
            }
            // Needs only a Context, so no WebView has to be created to read the default.
            return WebSettings.getDefaultUserAgent(context);
        } catch (Throwable t) {
            return null;
        }
    }
}
