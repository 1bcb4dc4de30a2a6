/*
 * Lists the hooks a detail page's WebView clients forward to the page: fullscreen custom views,
 * URL overriding and loading, progress and title updates, request interception returning an image
 * result, and errors, plus access to the JS bridge host.
 */
package com.ss.android.article.base.feature.detail2;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.ss.android.article.base.feature.app.share.ArticleJsBridge;
import com.ss.android.newmedia.net.ImageResult;

public interface DetailWebViewCallbacks {
    void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback);

    void onHideCustomView();

    boolean shouldOverrideUrl(WebView view, String url);

    void onPageFinished(WebView view, String url);

    void onLoadUrl(WebView view, String url);

    void onProgressChanged(WebView view, int newProgress);

    void onReceivedTitle(WebView view, String title);

    ArticleJsBridge getWebAppHost();

    ImageResult interceptRequest(String url);

    void onError(int errorCode, String description);
}
