/*
 * Loader callback that casts the key to an Article and the result to an ArticleInfo, then forwards
 * both to the view's onInfoLoaded. Nothing happens when no view is attached, so late results are
 * dropped.
 */
package com.ss.android.article.base.feature.detail2.article.webclient;

import com.ss.android.article.base.feature.detail.model.ArticleInfo;
import com.ss.android.article.base.feature.detail2.loader.ArticleDetailLoader;
import com.ss.android.article.base.feature.model.Article;

public final class DetailPresenter$2 implements ArticleDetailLoader.ResultCallback {
    private DetailPresenter presenter;

    public DetailPresenter$2(DetailPresenter presenter) {
        this.presenter = presenter;
    }

    @Override // com.ss.android.article.base.feature.detail2.loader.ArticleDetailLoader.ResultCallback
    public final void onResult(Object key, Object result) {
        Article article = (Article) key;
        ArticleInfo articleInfo = (ArticleInfo) result;
        if (this.presenter.hasMvpView()) {
            this.presenter.getMvpView().onInfoLoaded(article, articleInfo);
        }
    }
}
