/*
 * Preloads article web pages in the background, one at a time, while the host is resumed and a
 * network is available. Articles wait in a bounded PreloadQueue. preloadNext takes the first
 * eligible article, marks it current and hands its URL to the AsyncLoader. The loader's callback
 * fetches the page with requestPreload; onLoaded records a load time for status 0 or 200 and then
 * calls preloadNext again. The lifecycle callbacks gate this chain through the paused and resumed
 * flags, and pause, resume or stop the loader.
 */
package com.ss.android.article.base.feature.feed.presenter;

import android.content.Context;
import android.webkit.WebView;

import com.bytedance.article.common.util.ErrorCodeResolver;
import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.NetworkUtils.NetworkType;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.feature.app.cache.ArticleCache;
import com.ss.android.article.base.feature.model.Article;
import com.ss.android.common.app.LifeCycleMonitor2;
import com.ss.android.common.applog.AppLog;
import com.ss.android.common.loader.AsyncLoader;
import com.ss.android.common.util.NetworkMonitor;
import com.ss.android.http.legacy.SimpleHeader;
import com.ss.android.newmedia.util.AdUrlHandler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public final class WebArticlePreloadHelper implements LifeCycleMonitor2 {
    /**
     * Holds at most 10 articles; see PreloadQueue for the eviction rule.
     */
    PreloadQueue preloadQueue = new PreloadQueue(10, 16);
    /**
     * preloading and currentItem describe the single in-flight load: preloadNext sets both and
     * onLoaded clears both.
     */
    boolean preloading = false;
    Article currentItem = null;
    Context context;
    NetworkMonitor networkInfo;
    private boolean paused = false;
    private boolean resumed = false;
    private AppData appConfig;
    private String userAgent;
    private String webUserAgent;
    private AsyncLoader.LoaderCallback<String, Article, Void, Void, Integer> loaderCallback = new AsyncLoader.LoaderCallback<String, Article, Void, Void, Integer>()
    {
        @Override
        public final Integer doInBackground(String url, Article article, Void unused)
        {
            return WebArticlePreloadHelper.this.requestPreload(article, url);
        }

        @Override
        public final void onLoaded(String url, Article article, java.util.Collection<Void> unused, Integer status)
        {
            int i;
            // A null status is treated as 0, which counts as success below.
            if (status != null)
                i = status.intValue();
            else
                i = 0;

            Article current = WebArticlePreloadHelper.this.currentItem;
            // State is cleared before any early return, so the following preloadNext is never
            // blocked by a stale preloading flag.
            WebArticlePreloadHelper.this.currentItem = null;
            WebArticlePreloadHelper.this.preloading = false;
            if (current != null) {
                WebArticlePreloadHelper.this.preloadQueue.remove(Long.valueOf(current.groupId));
            }
            if ((current == null) || (url == null)) {
                WebArticlePreloadHelper.this.preloadNext();
                return;
            }
            if (Logger.debug()) {
                StringBuilder message = new StringBuilder("preload web done ");
                message.append(current.groupId);
                message.append(" ").append(i).append(" ").append(url);
            }
            // Both 0 and 200 count as a finished preload. The current time is stored in
            // downloadedBytes and saved to ArticleCache as the web load time.
            if ((i == 0) || (i == 200)){
                current.downloadedBytes = System.currentTimeMillis();
                ArticleCache.getInstance(WebArticlePreloadHelper.this.context).saveWebLoadTime(current.groupId, current.itemId, current.downloadedBytes, true);
            }
            WebArticlePreloadHelper.this.preloadNext();
        }
    };
    private AsyncLoader<String, Article, Void, Void, Integer> loader = new AsyncLoader(8, 1, this.loaderCallback);

    public WebArticlePreloadHelper(Context context, NetworkMonitor networkMonitor) {
        this.context = context.getApplicationContext();
        this.networkInfo = networkMonitor;
        this.appConfig = AppData.getInstance3();
        this.userAgent = this.appConfig.getUserAgent();
        // Alternate user agent, used only for articles that are both web articles and flagged (see
        // requestPreload).
        this.webUserAgent = AdUrlHandler.getUserAgent(this.context, (WebView) null);
    }

    @Override
    public final void onResume() {
        // paused is reset here, so preloadNext can run again after onPause.
        this.paused = false;
        this.resumed = true;
        this.loader.resume();
        preloadNext();
    }

    @Override
    public final void onPause() {
        this.paused = true;
        this.resumed = false;
        this.loader.pause();
    }

    @Override
    public final void onStop() {
        this.resumed = false;
    }

    @Override
    public final void onDestroy() {
        this.resumed = false;
        this.loader.stop();
    }

    final void preloadNext() {
        if ((this.paused) || (!this.resumed) || (this.preloading) || (this.preloadQueue.isEmpty())) {
            return;
        }
        NetworkType networkType = this.networkInfo.networkType;
        if ((networkType == null) || (networkType == NetworkType.NONE)) {
            return;
        }
        long l = System.currentTimeMillis();

        // Walks the queue from least to most recently accessed and removes every entry it visits,
        // so ineligible articles are dropped rather than retried. The walk stops at the first
        // eligible article and leaves later entries queued. For example, an article whose
        // updateCount is 10,000 ms before now fails the 30-second check and is discarded.
        Iterator<Map.Entry<Long, Article>> iterator = this.preloadQueue.entrySet().iterator();
        while (iterator.hasNext())
        {
            Article article = iterator.next().getValue();
            iterator.remove();

            // skip items preloaded within the last 30 seconds
            if ((article.shouldPreloadWeb(networkType)) && (l - article.updateCount >= 30000L)) {
                String str = article.articleUrl;
                if (ErrorCodeResolver.isHttpUrl(str)) {
                    // updateCount holds the time of the last preload attempt, which the 30-second
                    // check compares against.
                    article.updateCount = l;
                    this.currentItem = article;
                    this.preloading = true;
                    if (Logger.debug()) {
                        StringBuilder message = new StringBuilder("preload web type: ");
                        message.append(article.articleUrl);
                    }
                    this.loader.loadData(str, article, null, null);
                    return;
                }
            }
        }
    }

    /**
     * Returns the HTTP status of the fetch, or AppLog.getErrorStatus() when an exception is
     * thrown, so onLoaded always receives a value.
     */
    final int requestPreload(Article article, String url)
    {
        try
        {
            ArrayList headers = new ArrayList();
            headers.add(new SimpleHeader("Accept-Encoding", "gzip"));
            String str = this.userAgent;
            if ((article.isWebArticle()) && (article.isWebArticleFlagged())) {
                str = this.webUserAgent;
            }
            AdUrlHandler.appendRequestHeaders(headers, str, article.wapHeaders);
            return AdUrlHandler.fetch(url, headers).statusCode;
        }
        catch (Exception e)
        {
            return AppLog.getErrorStatus();
        }
    }

    /**
     * LinkedHashMap in access order (third super argument true), so removeEldestEntry evicts the
     * least recently accessed article once size exceeds mMaxSize. With maxSize 10, the eleventh
     * distinct put drops one entry.
     */
    static class PreloadQueue extends LinkedHashMap<Long, Article>
    {
        private static final long serialVersionUID = -586159710183835312L;
        final int mMaxSize;

        public PreloadQueue(int maxSize, int initialCapacity)
        {
            super(initialCapacity, 0.75F, true);
            this.mMaxSize = maxSize;
            // The check runs after the map is built, so an invalid maxSize throws only once super
            // has returned.
            if (maxSize <= 0){
                throw new IllegalArgumentException("maxSize <= 0");
            }
        }

        @Override
        protected boolean removeEldestEntry(Map.Entry<Long, Article> eldest) {
            return size() > this.mMaxSize;
        }
    }
}
