/*
 * Receives article query results that ArticleQueryHandler delivers on the main thread.
 */
package com.ss.android.article.base.feature.feed.presenter;

public interface ArticleQueryCallback {
    void onArticleQueryResult(boolean isRefresh, ArticleQueryObj queryObj);

    void onArticleQuery(ArticleQueryObj articleQueryObj);
}
