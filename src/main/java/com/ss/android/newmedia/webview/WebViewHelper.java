/*
 * Static helpers with no state: one builds a script-injection URL string, the other changes a
 * view's settings after its page has loaded.
 */
package com.ss.android.newmedia.webview;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;

/**
 * Helpers for the detail page's WebView: the script that loads the ad action log for an ad page,
 * and the page set-up once a page has finished loading.
 */
public final class WebViewHelper {

    private WebViewHelper() {
    }

    /**
     * A javascript: URL that adds the action-log script (jsUrl, with the ad id as its "cid"
     * parameter) to the page's head; null when the app has no script URL.
     */
    public static String buildUrl(String jsUrl, long cid) {
        if (TextUtils.isEmpty(jsUrl)) {
            return null;
        }
        String src = Uri.parse(jsUrl).buildUpon()
                .appendQueryParameter("cid", String.valueOf(cid)).build().toString();
        // Backslashes are escaped before quotes so the added escapes are not doubled, which keeps
        // the URL inside the single-quoted JS string literal.
        return "javascript:(function(){var s=document.createElement('script');s.type='text/javascript';"
                + "s.src='" + src.replace("\\", "\\\\").replace("'", "\\'")
                + "';(document.head||document.documentElement).appendChild(s);})()";
    }

    /**
     * Lets the finished page load its network images.
     */
    public static void prepareWebView(WebView view) {
        if (view != null) {
            // Clears network image blocking on the view's settings.
            view.getSettings().setBlockNetworkImage(false);
        }
    }
}
