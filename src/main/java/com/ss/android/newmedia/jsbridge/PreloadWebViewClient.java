/*
 * Follows the hidden preload WebView and releases the next waiting PagePreloader task. On a real
 * page start it marks loading and arms a 5-second timeout. The timeout blanks the view and wakes
 * waiters unless a page finished first. On finish it blanks the view, clears loading, wakes
 * waiters, bumps the version that disarms the timeout, and records the path in urlCache.
 */
package com.ss.android.newmedia.jsbridge;

import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class PreloadWebViewClient extends WebViewClient {
    final PagePreloader preloader;

    PreloadWebViewClient(PagePreloader pagePreloader) {
        this.preloader = pagePreloader;
    }

    @Override
    public final void onPageStarted(WebView webView, String url, Bitmap favicon) {
        super.onPageStarted(webView, url, favicon);
        // about:blank is the stop page this class loads itself; treating it as a real load would
        // arm another timeout.
        if (url.equals("about:blank")) {
            return;
        }
        this.preloader.loading = true;
        this.preloader.handler.postDelayed(new Runnable() {
            // Captured at page start. Example: version is 3 here, the page finishes and version
            // becomes 4, so run sees 4 != 3 and does nothing.
            private int expectedVersion;

            {
                this.expectedVersion = preloader.version;
            }

            @Override
            public final void run() {
                if (preloader.version == this.expectedVersion) {
                    preloader.preloadView.loadUrl("about:blank");
                    preloader.loading = false;
                    synchronized (preloader) {
                        // Wakes a PreloadTask blocked in wait so the next queued URL can load.
                        preloader.notify();
                    }
                }
            }
        }, 5000L);
    }

    @Override
    public final void onPageFinished(WebView webView, String url) {
        super.onPageFinished(webView, url);
        if (url.equals("about:blank")) {
            return;
        }
        webView.loadUrl("about:blank");
        this.preloader.loading = false;
        synchronized (this.preloader) {
            this.preloader.notify();
        }
        // Disarms the timeout armed in onPageStarted for this load.
        this.preloader.version++;
        // Only finished pages are recorded, so isCached, and the preload flag in WebPageStats,
        // report this path from now on.
        PagePreloader.urlCache.put(Uri.parse(url).getPath(), null);
    }

    @Override
    public final void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(webView, request, error);
        // Clears loading without notify or a version bump, so a waiting task is released only by
        // the pending timeout or its own 5-second limit.
        this.preloader.loading = false;
    }
}
