/*
 * Interactor that only keeps the ArticleDetailParams it is given; ArticleDetailPresenter passes
 * its own instance, and reportEnterEvent reads the detail source, category, ids and logPb through
 * this reference.
 */
package com.ss.android.article.base.feature.detail2.presenter.interactor;

import android.content.Context;

import com.bytedance.frameworks.base.mvp.AbsInteractor;
import com.bytedance.frameworks.base.mvp.MvpView;
import com.ss.android.article.base.feature.detail2.loader.ArticleDetailParams;

public final class DetailInfoPresenter extends AbsInteractor<MvpView> {


    public ArticleDetailParams params;

    public DetailInfoPresenter(Context instance, ArticleDetailParams params) {
        super(instance);
        this.params = params;
    }

}
