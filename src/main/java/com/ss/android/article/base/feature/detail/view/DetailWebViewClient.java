/*
 * Base WebViewClient for article detail pages, built on the error-page client. Navigation, title,
 * error, page-finish and history events go to a weakly held DetailWebViewCallbacks host. Each
 * loaded resource is checked against the host's JS bridge. It keeps currentUrl, set through
 * setCurrentUrl, which CacheWebViewClient compares request URLs against. It also clears the
 * WebView history once a page tagged for clearing is reached.
 */
package com.ss.android.article.base.feature.detail.view;

import android.graphics.Bitmap;
import android.webkit.WebView;

import com.bytedance.article.common.util.ErrorCodeResolver;
import com.bytedance.common.utility.Logger;
import com.ss.android.article.base.feature.app.browser.ErrorPageWebViewClient;
import com.ss.android.article.base.feature.app.share.ArticleJsBridge;
import com.ss.android.article.base.feature.detail2.DetailWebViewCallbacks;
import com.ss.android.detail.R;

import java.lang.ref.WeakReference;

public class DetailWebViewClient extends ErrorPageWebViewClient {
    /**
     * Written by setCurrentUrl and read in CacheWebViewClient.shouldInterceptRequest, which the
     * WebView calls off the UI thread. volatile makes the latest value visible there.
     */
    protected volatile String currentUrl;
    /**
     * A weak reference, so a host that has gone away is skipped rather than kept alive.
     */
    protected final WeakReference<DetailWebViewCallbacks> hostRef;

    public DetailWebViewClient(DetailWebViewCallbacks host) {
        hostRef = new WeakReference<DetailWebViewCallbacks>(host);
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        if (Logger.isDebugEnabled()) {
            ErrorCodeResolver.check(url);
        }
        DetailWebViewCallbacks listener;
        listener = hostRef.get();
        ArticleJsBridge host = listener != null ? listener.getWebAppHost() : null;
        if (host != null) {
            try {
                // Every resource URL is offered to the bridge. Exceptions are discarded so one bad
                // URL does not stop resource handling.
                host.checkBridgeUrl(url);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        DetailWebViewCallbacks listener = hostRef.get();
        if (listener != null) {
            // The host gets the URL through onReceivedTitle at page start.
            listener.onReceivedTitle(view, url);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        DetailWebViewCallbacks listener = hostRef.get();
        // Without a host this returns false, so the WebView loads the URL itself.
        return listener != null ? listener.shouldOverrideUrl(view, url) : false;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // The parent handles the error first, then the host gets the code and description.
        super.onReceivedError(view, errorCode, description, failingUrl);

        DetailWebViewCallbacks listener = hostRef.get();
        if (listener != null) {
            listener.onError(errorCode, description);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        DetailWebViewCallbacks listener = hostRef.get();
        if (listener != null) {
            listener.onPageFinished(view, url);
        }
    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        super.doUpdateVisitedHistory(view, url, isReload);
        if (Logger.isDebugEnabled()) {
            new StringBuilder("doUpdateVisitedHistory ").append(url).append(" ").append(isReload);
        }

        // clear the history once the page marked for clearing has been loaded
        String originalUrl = view.getOriginalUrl();
        if (originalUrl != null && originalUrl.equals(view.getTag(R.id.webview_clear_history_key))) {
            if (view.canGoBack() || view.canGoForward()) {
                view.clearHistory();
            }
            view.setTag(R.id.webview_clear_history_key, null);
        }

        DetailWebViewCallbacks listener = hostRef.get();
        if (listener != null) {
            view.getTag(R.id.webview_history_key);
            // The host hears about each history update together with the new URL.
            listener.onLoadUrl(view, url);
        }
        // Marks the view as having had at least one history update, whether or not a host is
        // present.
        view.setTag(R.id.webview_history_key, true);
    }

    @Override
    public void onScaleChanged(WebView view, float oldScale, float newScale) {
        super.onScaleChanged(view, oldScale, newScale);
    }

    /**
     * Later CacheWebViewClient requests are matched against this value.
     */
    public final void setCurrentUrl(String currentUrl) {
        this.currentUrl = currentUrl;
    }
}
