/*
 * Factories for the two client objects that every browser WebView is given.
 */
package com.ss.android;

import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;

/**
 * Makes the clients of the app's browser web views.
 */
public interface BrowserProvider {
    WebViewClient createWebViewClient();

    WebChromeClient createChromeClient();
}
