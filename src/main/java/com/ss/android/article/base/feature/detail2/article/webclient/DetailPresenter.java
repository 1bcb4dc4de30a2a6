/*
 * Presenter for the article detail screen. It owns one ArticleDetailLoader and registers up to
 * three interactors: the optional FavorPresenter, a DetailWebPresenter, and a DetailWebClient
 * built on both the loader and that presenter. Each lifecycle call reaches the base class first
 * and then resumes, pauses or cancels all of the loader's loads. The JS bridge finishes login on
 * resume, resets on pause and unregisters on destroy. Activity results go to the favor presenter's
 * share handling and then to the web client's interactor.
 */
package com.ss.android.article.base.feature.detail2.article.webclient;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bytedance.frameworks.base.mvp.MvpPresenter;
import com.ss.android.account.sso.QqShareHelper;
import com.ss.android.article.base.feature.detail.presenter.CommentLoadRequest;
import com.ss.android.article.base.feature.detail2.presenter.interactor.FavorPresenter;
import com.ss.android.article.base.feature.detail2.article.header.DetailViews;
import com.ss.android.article.base.feature.detail2.article.view.ArticleDetailView;
import com.ss.android.article.base.feature.detail2.jsbridge.ArticleJsBridge;
import com.ss.android.article.base.feature.detail2.loader.ArticleDetailLoader;
import com.ss.android.article.base.feature.detail2.loader.ArticleDetailParams;
import com.ss.android.article.common.share.tracking.ShareResultCallback;

public final class DetailPresenter extends MvpPresenter<ArticleDetailView> {
    private FavorPresenter favorPresenter;
    public ArticleDetailLoader detailModel;
    public ArticleDetailParams detailParams;
    private DetailWebPresenter detailWebPresenter;
    public DetailWebClient webPresenter;

    public DetailPresenter(Context context, ArticleDetailParams params, DetailViews detailViews, FavorPresenter favorview) {
        super(context);
        this.detailParams = params;
        this.detailModel = new ArticleDetailLoader(getContext(), this.detailParams);
        this.favorPresenter = favorview;
        if (this.favorPresenter != null) {
            addInteractor(this.favorPresenter);
        }
        // DetailWebPresenter is built before DetailWebClient because the client takes it, along
        // with the loader, as a constructor argument.
        this.detailWebPresenter = new DetailWebPresenter(context, this.detailParams, detailViews);
        addInteractor(this.detailWebPresenter);
        this.webPresenter = new DetailWebClient(context, this.detailParams, detailViews, this.detailModel, this.detailWebPresenter);
        addInteractor(this.webPresenter);
    }

    @Override
    public final void onCreate(Bundle savedState, Bundle originalState) {
        super.onCreate(savedState, originalState);
    }

    @Override
    public final void onResume() {
        super.onResume();
        this.detailModel.loadPresenter.resumeAll();
        this.webPresenter.jsBridge.finishLogin();
    }

    @Override
    public final void onPause() {
        super.onPause();
        this.detailModel.loadPresenter.pauseAll();
        // reset is a static call on ArticleJsBridge, not on this presenter's jsBridge instance.
        ArticleJsBridge.reset();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        this.detailModel.loadPresenter.cancelAll();
        this.webPresenter.jsBridge.unregister();
    }

    /**
     * Installs a callback on the shared loader and then starts loadCollectState. pageCallback is a
     * single field, so each call replaces the callback set by the one before. The callback casts
     * its arguments to CommentLoadRequest and Boolean, and a null Boolean would throw on
     * booleanValue.
     */
    public final void loadArticle(String articleUrl, CommentLoadRequest request) {
        final DetailPresenter presenter = this;
        ArticleDetailLoader.ResultCallback callback = new ArticleDetailLoader.ResultCallback() {
            @Override
            public final void onResult(Object first, Object second) {
                CommentLoadRequest loadRequest = (CommentLoadRequest) first;
                Boolean result = (Boolean) second;
                if (presenter.hasMvpView()) {
                    presenter.getMvpView().onCollectStateChanged(loadRequest, result.booleanValue());
                }
            }
        };
        ArticleDetailLoader articleDetailLoader = this.detailModel;
        articleDetailLoader.pageCallback = callback;
        articleDetailLoader.loadPresenter.loadCollectState(articleUrl, request);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (this.favorPresenter != null) {
            FavorPresenter favorPresenter = this.favorPresenter;
            // The first attempt uses a ShareResultCallback flagged false; if it does not handle the
            // result, the result is retried with true.
            if (!QqShareHelper.handleShareResult(requestCode, resultCode, data, new ShareResultCallback(favorPresenter.getContext(), false))) {
                QqShareHelper.handleShareResult(requestCode, resultCode, data, new ShareResultCallback(favorPresenter.getContext(), true), true);
            }
        }
        DetailWebClient detailWebClient = this.webPresenter;
        // The web client's interactor may be null, and in that case the result is not forwarded.
        if (detailWebClient.webInteractor != null) {
            detailWebClient.webInteractor.onActivityResult(requestCode, resultCode, data);
        }
    }
}
