/*
 * Passes WebView progress and title callbacks on to a BrowserActivity after the platform's default
 * handling.
 */
package com.ss.android.newmedia.activity.browser;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * The browser page's chrome client: it reports the load progress and the page title to the
 * BrowserActivity it is attached to.
 */
public class BaseChromeClient extends WebChromeClient {
    /**
     * Package-private and set by BrowserActivity on clients it installs; while it is null the
     * callbacks do only the defaults.
     */
    BrowserActivity activity;

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        if (activity != null) {
            activity.onPageProgress(newProgress);
        }
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        if (activity != null) {
            activity.onPageTitle(title);
        }
    }
}
