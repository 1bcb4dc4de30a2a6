/*
 * Loads one article's detail on a cancelable worker thread and reports the outcome to the given
 * handler. It tries the article cache first, falls back to FeedLoadTask.fetchArticleDetail when
 * the cache has nothing usable, and sends message 10 with the loaded article or message 11 on
 * failure.
 */
package com.ss.android.article.base.feature.app.browser;

import android.os.Message;

import com.bytedance.common.utility.collection.WeakHandler;
import com.ss.android.article.base.app.ArticleBaseApplication;
import com.ss.android.article.base.feature.app.cache.ArticleCache;
import com.ss.android.article.base.feature.detail.model.ArticleDetailModel;
import com.ss.android.article.base.feature.feed.presenter.FeedLoadTask;
import com.ss.android.article.base.feature.model.Article;
import com.ss.android.common.CancelableThread;

public final class DetailLoadRunnable extends CancelableThread {

    public DetailLoadRunnable(WeakHandler handler, Article articleModel) {
        this.messageHandler = handler;
        this.itemModel = articleModel;
    }

    private WeakHandler messageHandler;

    private Article itemModel;

    @Override
    public final void run() {

        super.run();

        ArticleDetailModel detailModel = null;
        // 11: load failed, 10: loaded
        int what = 11;

        try {

            final ArticleCache articleCache = ArticleCache.getInstance(ArticleBaseApplication.getInstance());
            detailModel = articleCache.loadArticleDetail(itemModel, true);
            // A cached model whose article is null counts as a miss, so both that case and a null
            // model go to the fetch.
            if (detailModel == null || detailModel.article == null) {
                // not in the cache, load it through the feed task
                detailModel = FeedLoadTask.fetchArticleDetail(articleCache, itemModel, true, null);
            }

            if (detailModel != null && detailModel.article != null) {
                // success.
                what = 10;
            }
        }
        catch (Throwable t) {
            // Any Throwable, including errors, ends as a failure message instead of escaping the
            // thread.
            t.printStackTrace();
            what = 11;
        }

        Message message = messageHandler.obtainMessage(what);
        // With code 11 obj ends up null: either no model exists or the model's article is null.
        if (detailModel != null) {
            message.obj = detailModel.article;
        }

        messageHandler.sendMessage(message);
    }
}
