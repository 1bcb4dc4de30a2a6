/*
 * Receives callbacks from the article page's JavaScript bridge and forwards each one to the
 * attached ArticleDetailView, dropping it when no view is attached. Most methods pass their
 * arguments through unchanged. onContentHeightChanged filters by value and by config.
 * onWebViewAttached builds log extras, reports DOM readiness for web articles and shows the
 * loading state.
 */
package com.ss.android.article.base.feature.detail2.article.webclient;

import android.content.Context;
import android.webkit.WebView;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.frameworks.base.mvp.MvpInteractor;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.feature.detail2.article.header.DetailViews;
import com.ss.android.article.base.feature.detail2.article.view.ArticleDetailView;
import com.ss.android.article.base.feature.detail2.jsbridge.ArticleJsBridge;
import com.ss.android.article.base.feature.detail2.loader.ArticleDetailParams;

import org.json.JSONException;
import org.json.JSONObject;

public class DetailWebPresenter extends MvpInteractor<ArticleDetailView> implements ArticleJsBridge.VideoListener {
    private ArticleDetailParams detailParams;
    private AppData appConfig;
    private DetailViews detailViews;

    static {
        DetailWebPresenter.class.getName();
    }

    public DetailWebPresenter(Context context, ArticleDetailParams params, DetailViews detailViews) {
        super(context);
        this.detailParams = params;
        this.detailViews = detailViews;
        // AppData is fetched once here, and its resize flag is then checked on every height
        // change.
        this.appConfig = AppData.getInstance();
    }

    @Override
    public final void onPlayNativeVideo(String videoUrl, int hQPosition, int animate, int left, int top, String id) {
        if (hasMvpView()) {
            getView().onPlayNativeVideo(videoUrl, hQPosition, animate, left, top, id);
        }
    }

    @Override
    public final void onPlayVideo(String videoUrl, int hQPosition, int animate, String id) {
        if (hasMvpView()) {
            getView().onPlayVideo(videoUrl, hQPosition, animate, id);
        }
    }

    @Override
    public final void onTitleBarPgcChanged(boolean show) {
        if (hasMvpView()) {
            getView().onTitleBarPgcChanged(show);
        }
    }

    @Override
    public final void onContentHeightChanged(int height) {
        // Negative heights are dropped, and so is every height while WebView resizing is disabled
        // in AppData. For example, -1 never reaches the view, while 0 does when resizing is
        // enabled.
        if (height >= 0 && this.appConfig.isResizeWebViewEnabled() && hasMvpView()) {
            getView().onContentHeightChanged(height);
        }
    }

    @Override
    public final void onSeriesLinkPosition(int where) {
        if (hasMvpView()) {
            getView().onSeriesLinkPosition(where);
        }
    }

    @Override
    public final void onCommentSubmitted(String platform, String commentId, long commentCreateTime, int submitSource) {
        if (hasMvpView()) {
            getView().onCommentSubmitted(platform, commentId, commentCreateTime, submitSource);
        }
    }

    @Override
    public final void onWebViewAttached(WebView web) {
        // Does nothing unless the web view, the article and detailViews are all present.
        if (web != null && this.detailParams.article != null && this.detailViews != null) {
            JSONObject extras = null;
            // If a put throws, extras keeps the keys added so far and is still passed on.
            // log_extra is added only when downloadAppExtra is non-empty.
            try {
                extras = new JSONObject();
                extras.put("article_type", this.detailParams.article.articleType);
                if (!AppHelpers.isEmpty(this.detailParams.downloadAppExtra)) {
                    extras.put("log_extra", this.detailParams.downloadAppExtra);
                }
            } catch (JSONException e) {
            }
            // DOM-ready stats are reported only for web articles, while showLoading below runs for
            // any article.
            if (this.detailViews != null && this.detailParams.article.isWebArticle()) {
                this.detailViews.stats.reportDomReady(web, this.detailParams.article, this.detailParams.adId, extras);
            }
            if (hasMvpView()) {
                getView().showLoading();
            }
        }
    }
}
