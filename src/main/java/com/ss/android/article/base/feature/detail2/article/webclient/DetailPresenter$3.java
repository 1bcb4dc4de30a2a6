/*
 * Loader callback that casts the key to an Article and the result to an ArticleDetailModel, then
 * passes both to the view's onDetailLoaded. The casts run before the view check, so a wrongly
 * typed value throws even when no view is attached.
 */
package com.ss.android.article.base.feature.detail2.article.webclient;

import com.ss.android.article.base.feature.detail.model.ArticleDetailModel;
import com.ss.android.article.base.feature.detail2.loader.ArticleDetailLoader;
import com.ss.android.article.base.feature.model.Article;

public final class DetailPresenter$3 implements ArticleDetailLoader.ResultCallback {
    private DetailPresenter presenter;

    public DetailPresenter$3(DetailPresenter presenter) {
        this.presenter = presenter;
    }

    @Override // com.ss.android.article.base.feature.detail2.loader.ArticleDetailLoader.ResultCallback
    public final void onResult(Object key, Object result) {
        Article article = (Article) key;
        ArticleDetailModel articleDetailModel = (ArticleDetailModel) result;
        if (this.presenter.hasMvpView()) {
            this.presenter.getMvpView().onDetailLoaded(article, articleDetailModel);
        }
    }
}
