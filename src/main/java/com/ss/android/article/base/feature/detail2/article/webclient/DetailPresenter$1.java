/*
 * Loader callback that casts the result to an ArticleDetailModel and passes it to the view's
 * onLoadResult, ignoring the key. A result arriving after the view is detached is dropped.
 */
package com.ss.android.article.base.feature.detail2.article.webclient;

import com.ss.android.article.base.feature.detail.model.ArticleDetailModel;
import com.ss.android.article.base.feature.detail2.loader.ArticleDetailLoader;

public final class DetailPresenter$1 implements ArticleDetailLoader.ResultCallback {
    private DetailPresenter presenter;

    public DetailPresenter$1(DetailPresenter presenter) {
        this.presenter = presenter;
    }

    @Override // com.ss.android.article.base.feature.detail2.loader.ArticleDetailLoader.ResultCallback
    public final void onResult(Object key, Object result) {
        // The cast throws ClassCastException if the loader hands back another type, and this
        // happens before the view check.
        ArticleDetailModel articleDetailModel = (ArticleDetailModel) result;
        if (this.presenter.hasMvpView()) {
            this.presenter.getMvpView().onLoadResult(articleDetailModel);
        }
    }
}
