/*
 * Warms the WebView cache by loading URLs one after another in one hidden WebView and remembering
 * which URL paths finished loading. preload queues a PreloadTask on a single-thread executor. Its
 * background step waits up to five seconds while a load is marked active, skips paths already in
 * urlCache, and sets loading. Its main-thread step loads the URL with the caller's headers.
 * PreloadWebViewClient clears loading, wakes waiters and records the path.
 */
package com.ss.android.newmedia.jsbridge;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.webkit.WebView;

import com.ss.android.common.util.AppHelpers;

import com.ss.android.newmedia.NewMediaApplication;
import com.ss.android.newmedia.util.InfoLRUCache;
import com.ss.android.newmedia.webview.SSWebView;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class PagePreloader {
    private static PagePreloader instance;
    private static Object instanceLock = new Object();
    /**
     * Keyed by URL path only, with unused values. Filled by PreloadWebViewClient.onPageFinished
     * and emptied by clearCache.
     */
    static Map<String, Void> urlCache = null;
    private final ExecutorService executor;
    Handler handler;
    WebView preloadView;
    boolean loading = false;
    /**
     * Incremented on each finished page, so a pending timeout Runnable that captured the older
     * value does nothing.
     */
    int version;

    static {
        new InfoLRUCache(16, 4);
        urlCache = new InfoLRUCache(64, 32);
    }

    public final void preload(String url, Map<String, String> headers) {
        new PreloadTask(headers).executeOnExecutor(this.executor, url);
    }

    final class PreloadTask extends AsyncTask<String, Void, String> {
        private Map<String, String> headers;

        public PreloadTask(Map<String, String> headers) {
            this.headers = headers;
        }

        @Override
        protected final String doInBackground(String... urls) {
            // wait for the previous page to finish, at most 5 seconds
            if (PagePreloader.this.loading) {
                synchronized (PagePreloader.this) {
                    try {
                        // PreloadWebViewClient's notify ends the wait early. After 5000 ms the
                        // task continues even if the previous load is still marked active.
                        PagePreloader.this.wait(5000L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            // A null result makes onPostExecute skip the load.
            if (isCached(urls[0])) {
                return null;
            }
            synchronized (PagePreloader.this) {
                PagePreloader.this.loading = true;
            }
            return urls[0];
        }

        @Override
        protected final void onPostExecute(String url) {
            // Built once on the main thread with the application context and reused for every
            // later preload; cache mode -1 is WebSettings.LOAD_DEFAULT.
            if (PagePreloader.this.preloadView == null) {
                PagePreloader.this.preloadView = new SSWebView(NewMediaApplication.getInstance());
                PagePreloader.this.preloadView.setWebViewClient(new PreloadWebViewClient(PagePreloader.this));
                PagePreloader.this.preloadView.getSettings().setCacheMode(-1);
            }
            if (AppHelpers.isEmpty(url) || PagePreloader.this.preloadView == null) {
                return;
            }
            PagePreloader.this.preloadView.loadUrl(url, this.headers);
        }
    }

    /**
     * Compares only the parsed path, so URLs with different hosts or queries but the same path
     * /news/1 match one entry. Returns true when AppHelpers.isEmpty reports the URL empty.
     */
    public static boolean isCached(String url) {
        return AppHelpers.isEmpty(url) || urlCache.containsKey(Uri.parse(url).getPath());
    }

    /**
     * The Handler made in the constructor binds to the looper of the first calling thread.
     */
    public static PagePreloader getInstance() {
        if (instance == null) {
            synchronized (instanceLock) {
                if (instance == null) {
                    instance = new PagePreloader();
                }
            }
        }
        return instance;
    }

    public static void clearCache() {
        urlCache.clear();
    }

    private PagePreloader() {
        this.executor = Executors.newSingleThreadExecutor();
        this.handler = new Handler();
    }
}
