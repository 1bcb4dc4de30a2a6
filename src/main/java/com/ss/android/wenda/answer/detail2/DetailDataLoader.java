/*
 * Runs the answer page's background loads and delivers the results to a detail listener that is
 * held only weakly. All four workers follow one pattern. doInBackground calls a fetch or cache
 * method of this class, and onLoaded hands the result to the listener if that listener has not
 * been collected. Detail loads by id go to the network fetcher. Link-based loads first try a
 * cached detail looked up by key, then the article cache. Cell requests fetch comment data.
 */
package com.ss.android.wenda.answer.detail2;

import android.content.Context;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.common.utility.collection.WeakHandler;
import com.ss.android.article.base.app.ArticleBaseApplication;
import com.ss.android.article.base.feature.app.cache.ArticleCache;
import com.ss.android.article.base.feature.detail.model.ArticleDetailModel;
import com.ss.android.article.base.feature.detail.model.ArticleInfo;
import com.ss.android.article.base.feature.detail.presenter.ArticleDetailPresenter;
import com.ss.android.article.base.feature.detail.presenter.CommentLoadRequest;
import com.ss.android.article.base.feature.detail.presenter.CommentLoadTask;
import com.ss.android.article.base.feature.feed.presenter.ArticleDetailFetcher;
import com.ss.android.article.base.feature.model.Article;
import com.ss.android.common.loader.AsyncLoader;
import com.ss.android.model.FeedItem;

import java.lang.ref.WeakReference;

public final class DetailDataLoader {
    /**
     * Network path. The flag passed to loadArticleDetail is true when no Article was given. The
     * result, possibly null, reaches onDetailByIdLoaded.
     */
    private AsyncLoader.Worker<String, Article, FeedItem, Void, ArticleDetailModel> detailCallbacks = new AsyncLoader.Worker<String, Article, FeedItem, Void, ArticleDetailModel>() {
        @Override
        public final ArticleDetailModel doInBackground(String str, Article article, FeedItem feedItem) {
            return DetailDataLoader.this.loadArticleDetail(feedItem, article == null);
        }

        @Override
        public final void onLoaded(String str, Article article, FeedItem feedItem, ArticleDetailModel articleDetailModel) {
            ArticleDetailPresenter.DetailLoadListener detailLoadListener = DetailDataLoader.this.callbackRef.get();
            if (detailLoadListener != null) {
                detailLoadListener.onDetailByIdLoaded(str, article, articleDetailModel);
            }
        }
    };
    /**
     * Cache path for link requests. It reports through onLocalDetailLoaded, the same callback that
     * the cached shortcut in requestArticleDetailByLink uses.
     */
    private AsyncLoader.Worker<String, Article, FeedItem, Void, ArticleDetailModel> detailFallbackCallbacks = new AsyncLoader.Worker<String, Article, FeedItem, Void, ArticleDetailModel>() {
        @Override
        public final ArticleDetailModel doInBackground(String str, Article article, FeedItem feedItem) {
            return DetailDataLoader.this.loadCachedArticleDetail(feedItem, article == null);
        }

        @Override
        public final void onLoaded(String str, Article article, FeedItem feedItem, ArticleDetailModel articleDetailModel) {
            ArticleDetailPresenter.DetailLoadListener detailLoadListener = DetailDataLoader.this.callbackRef.get();
            if (detailLoadListener != null) {
                detailLoadListener.onLocalDetailLoaded(article, feedItem, articleDetailModel);
            }
        }
    };
    /**
     * Comment fetch worker. Its Boolean result, together with the original request, goes to
     * onCollectStateChanged.
     */
    private AsyncLoader.Worker<String, CommentLoadRequest, Void, Void, Boolean> cellCallbacks = new AsyncLoader.Worker<String, CommentLoadRequest, Void, Void, Boolean>() {
        @Override
        public final Boolean doInBackground(String str, CommentLoadRequest commentLoadRequest, Void voidR) {
            return CommentLoadTask.fetchComments(DetailDataLoader.this.context, commentLoadRequest);
        }

        @Override
        public final void onLoaded(String str, CommentLoadRequest commentLoadRequest, Void voidR, Boolean bool) {
            ArticleDetailPresenter.DetailLoadListener detailLoadListener = DetailDataLoader.this.callbackRef.get();
            if (detailLoadListener != null) {
                detailLoadListener.onCollectStateChanged(commentLoadRequest, bool.booleanValue());
            }
        }
    };
    /**
     * Info worker. The key is ignored, and the String third argument is passed on as the info
     * scope.
     */
    private AsyncLoader.Worker<String, Article, String, Void, ArticleInfo> infoCallbacks = new AsyncLoader.Worker<String, Article, String, Void, ArticleInfo>() {
        @Override
        public final ArticleInfo doInBackground(String key, Article article, String scope) {
            return DetailDataLoader.this.loadArticleInfo(article, scope);
        }

        @Override
        public final void onLoaded(String key, Article article, String scope, ArticleInfo articleInfo) {
            ArticleInfo articleInfo2 = articleInfo;
            ArticleDetailPresenter.DetailLoadListener detailLoadListener = DetailDataLoader.this.callbackRef.get();
            if (detailLoadListener != null) {
                detailLoadListener.onInfoLoaded(article, articleInfo2);
            }
        }
    };
    private ArticleCache appCache;
    /**
     * Application-wide context from ArticleBaseApplication, used for comment fetches.
     */
    Context context;
    AsyncLoader<String, Article, FeedItem, Void, ArticleDetailModel> detailLoader;
    AsyncLoader<String, Article, FeedItem, Void, ArticleDetailModel> detailFallbackLoader;
    AsyncLoader<String, Article, String, Void, ArticleInfo> infoLoader;
    AsyncLoader<String, CommentLoadRequest, Void, Void, Boolean> cellLoader;
    /**
     * Used only to post a cached detail back in requestArticleDetailByLink.
     */
    private WeakHandler handler;
    /**
     * category, source and extra are fixed at construction and go with every info fetch; source
     * also goes with detail fetches.
     */
    private String category;
    private String source;
    private String extra;
    /**
     * Weak so that this loader does not keep the listener alive. Every delivery re-reads the
     * reference and drops the result if the listener has been collected.
     */
    WeakReference<ArticleDetailPresenter.DetailLoadListener> callbackRef;

    public DetailDataLoader(ArticleDetailPresenter.DetailLoadListener detailLoadListener, WeakHandler weakHandler, String category, String source, String extra) {
        this.context = ArticleBaseApplication.getInstance();
        this.appCache = ArticleCache.getInstance(this.context);
        this.handler = weakHandler;
        this.category = category;
        this.source = source;
        this.extra = extra;
        this.callbackRef = new WeakReference<>(detailLoadListener);
        // detailLoader uses AsyncLoader's default settings. The other three are built with
        // explicit numeric settings.
        this.detailLoader = new AsyncLoader<>(this.detailCallbacks);
        this.detailFallbackLoader = new AsyncLoader<>(6, 1, this.detailFallbackCallbacks);
        this.infoLoader = new AsyncLoader<>(4, 1, this.infoCallbacks);
        this.cellLoader = new AsyncLoader<>(4, 1, this.cellCallbacks);
    }

    /**
     * Returns null for a null item or a negative groupId, and also when the fetcher throws
     * anything. A groupId of 0 still gets fetched.
     */
    final ArticleDetailModel loadArticleDetail(FeedItem feedItem, boolean z) {
        if (feedItem != null && feedItem.groupId >= 0) {
            try {
                return ArticleDetailFetcher.fetchArticleDetail(this.appCache, feedItem, feedItem.groupId, this.source, z);
            } catch (Throwable th) {
                StringBuilder sb = new StringBuilder("get article detail exception: ");
                sb.append(th);
            }
        }
        return null;
    }

    /**
     * Any Exception from the cache read becomes null. An Error is not caught here.
     */
    final ArticleDetailModel loadCachedArticleDetail(FeedItem feedItem, boolean z) {
        try {
            return this.appCache.loadArticleDetail(feedItem, z);
        } catch (Exception unused) {
            return null;
        }
    }

    /**
     * A null article gives null without fetching, and any Throwable also gives null.
     */
    final ArticleInfo loadArticleInfo(Article article, String str) {
        try {
            return article == null ? null : ArticleDetailFetcher.fetchArticleInfo(this.appCache, article, str, this.category, this.source, this.extra);
        } catch (Throwable unused) {
            return null;
        }
    }

    /**
     * Queues a network detail load under key str. The result arrives later on the listener's
     * onDetailByIdLoaded.
     */
    public final void requestArticleDetail(String str, Article article, FeedItem feedItem) {
        this.detailLoader.loadData(str, article, feedItem, null);
    }

    public final void requestArticleDetailByLink(String str, final Article article, final FeedItem feedItem) {
        final ArticleDetailModel cachedDetail = AppHelpers.getCachedDetail(str);
        // The cache worker runs when no cached detail exists for the key, or when neither the
        // caller's article nor the cached detail has an article. A null caller article with a
        // cached article still takes the shortcut.
        if (cachedDetail == null || (article == null && cachedDetail.article == null)) {
            this.detailFallbackLoader.loadData(str, article, feedItem, null);
        } else {
            // The cached hit goes through the handler, so the listener is called from a later
            // message rather than inside this call. It is dropped if the listener is gone by then.
            this.handler.post(new Runnable() {
                @Override
                public final void run() {
                    ArticleDetailPresenter.DetailLoadListener detailLoadListener = DetailDataLoader.this.callbackRef.get();
                    if (detailLoadListener != null) {
                        detailLoadListener.onLocalDetailLoaded(article, feedItem, cachedDetail);
                    }
                }
            });
        }
    }

    /**
     * Queues a comment fetch for the request under key str. The outcome is reported through
     * onCollectStateChanged.
     */
    public final void requestCellData(String str, CommentLoadRequest commentLoadRequest) {
        this.cellLoader.loadData(str, commentLoadRequest, null, null);
    }
}
