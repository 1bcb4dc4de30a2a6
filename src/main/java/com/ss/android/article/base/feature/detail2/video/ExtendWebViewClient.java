/*
 * Page-load callbacks for VideoExtendLinkActivity. Together they make the loading view appear only
 * when a load runs longer than 350 ms, and they end it when the page finishes.
 */
package com.ss.android.article.base.feature.detail2.video;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class ExtendWebViewClient extends WebViewClient {

    private VideoExtendLinkActivity activity;

    ExtendWebViewClient(VideoExtendLinkActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // The loading view shows only if the page hasn't finished and progress hasn't reached 95
        // within 350 ms, since both of those remove this task.
        activity.handler.postDelayed(activity.hideLoadingTask, 350);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Removing the task first stops a pending show from reappearing after the page has
        // finished.
        activity.handler.removeCallbacks(activity.hideLoadingTask);
        if (activity.loadingView.getVisibility() != View.GONE) {
            activity.loadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Any SSL error cancels that load rather than proceeding.
        handler.cancel();
    }
}
