/*
 * Supplies the web view clients for the in-app browser: an error-page WebViewClient and a plain
 * BaseChromeClient. Each call creates a new instance.
 */
package com.ss.android.article.base.app;

import android.webkit.WebViewClient;

import com.ss.android.BrowserProvider;
import com.ss.android.article.base.feature.app.browser.ErrorPageWebViewClient;
import com.ss.android.newmedia.activity.browser.BaseChromeClient;

public final class ArticleBrowserProvider implements BrowserProvider {
    public ArticleBrowserProvider() {
    }

    @Override
    public final WebViewClient createWebViewClient() {
        return new ErrorPageWebViewClient();
    }

    @Override
    public final BaseChromeClient createChromeClient() {
        return new BaseChromeClient();
    }
}
