/*
 * WebView subclass that strips the system-added JavaScript interfaces in every constructor, before
 * any page can load.
 */
package com.ss.android.newmedia.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The app's WebView: it drops the JavaScript interfaces that older system WebViews add on their
 * own (searchBoxJavaBridge_, accessibility, accessibilityTraversal), so pages cannot reach them.
 */
public class SSWebView extends WebView {

    public SSWebView(Context context) {
        super(context);
        // Every constructor makes the same call, so views inflated from XML through the two- and
        // three-argument forms are covered too.
        removeSystemInterfaces();
    }

    public SSWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        removeSystemInterfaces();
    }

    public SSWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        removeSystemInterfaces();
    }

    /**
     * Runs the three removals in order inside one try.
     */
    private void removeSystemInterfaces() {
        try {
            removeJavascriptInterface("searchBoxJavaBridge_");
            removeJavascriptInterface("accessibility");
            removeJavascriptInterface("accessibilityTraversal");
        } catch (Throwable t) {
            // a WebView without these interfaces
        }
    }
}
