/*
 * Declares the callbacks an article detail screen answers as an MVP view: loading and error
 * states, web view progress and custom views, load results, gallery display and navigation.
 * Because it extends ArticleJsBridge.VideoListener, it also receives the bridge's video and web
 * events. ArticleDetailLoader.onHtmlLoaded reaches it through the web client's MVP view to call
 * buildPageUrl.
 */
package com.ss.android.article.base.feature.detail2.article.view;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.bytedance.frameworks.base.mvp.MvpView;
import com.ss.android.article.base.feature.detail.model.ArticleDetailModel;
import com.ss.android.article.base.feature.detail.model.ArticleInfo;
import com.ss.android.article.base.feature.detail.presenter.CommentLoadRequest;
import com.ss.android.article.base.feature.detail2.article.header.DetailViews;
import com.ss.android.article.base.feature.detail2.jsbridge.ArticleJsBridge;
import com.ss.android.article.base.feature.detail2.DetailView;
import com.ss.android.article.base.feature.model.Article;
import com.ss.android.image.model.ImageInfo;

import java.util.List;

/**
 * When an implementation is passed to ArticleJsBridge.setImageLoader, it is stored as both the web
 * listener and the video listener. It gets gallery events only if it also implements
 * GalleryListener.
 */
public interface ArticleDetailView extends MvpView, ArticleJsBridge.VideoListener, DetailView {

    void showLoading();

    void hideLoading();

    void showError();

    /**
     * ArticleDetailLoader calls this once a page URL is chosen, whether or not it loaded that URL
     * into the web view itself, and it ignores the returned string.
     */
    String buildPageUrl(DetailViews views, String url, boolean isHtmlArticle);

    void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback);

    void onHideCustomView();

    void onWebProgress(WebView webView, int newProgress);

    void onLoadResult(ArticleDetailModel model);

    void onCollectStateChanged(CommentLoadRequest request, boolean success);

    void onInfoLoaded(Article article, ArticleInfo articleInfo);

    void onDetailLoaded(Article article, ArticleDetailModel articleDetailModel);

    void showImageGallery(List<ImageInfo> images, int originIndex);

    void onPageFinished(WebView webView);

    void onReceivedTitle(String title);

    void loadUrl(String url);

    Fragment getFragment();

    void startActivity(Intent intent);

    /** The web view has started showing a page of the article. */
    void bindWebView(WebView webView);

    /** The web view follows a link to another page: the page shows it from the start. */
    void refreshPage();

    void setTitle(String title);

}
