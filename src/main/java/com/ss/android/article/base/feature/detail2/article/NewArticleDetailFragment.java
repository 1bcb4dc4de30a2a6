package com.ss.android.article.base.feature.detail2.article;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.bytedance.article.base.mvp.AbsMvpFragment;
import com.bytedance.frameworks.base.mvp.AbsMvpPresenter;
import com.ss.android.action.comment.data.CommentItem;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.feature.detail.model.ArticleDetailModel;
import com.ss.android.article.base.feature.detail.model.ArticleInfo;
import com.ss.android.article.base.feature.detail.presenter.CommentLoadRequest;
import com.ss.android.article.base.feature.detail.view.DetailScrollView;
import com.ss.android.article.base.feature.detail.view.DetailWebChromeClient;
import com.ss.android.article.base.feature.detail.view.DetailWebViewClient;
import com.ss.android.article.base.feature.detail2.BaseDetailPageView;
import com.ss.android.article.base.feature.detail2.article.header.DetailViews;
import com.ss.android.article.base.feature.detail2.article.view.ArticleDetailView;
import com.ss.android.article.base.feature.detail2.article.webclient.DetailPresenter;
import com.ss.android.article.base.feature.detail2.loader.ArticleDetailLoader;
import com.ss.android.article.base.feature.detail2.loader.ArticleDetailParams;
import com.ss.android.article.base.feature.detail2.view.NewDetailActivity;
import com.ss.android.article.base.feature.model.Article;
import com.ss.android.article.base.feature.video.IVideoFullscreen;
import com.ss.android.article.base.feature.video.MediaHelper;
import com.ss.android.article.base.ui.ScrollNotifyWebView;
import com.ss.android.common.event.EventLogger;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.detail.R;
import com.ss.android.image.model.ImageInfo;
import com.ss.android.model.FeedItem;

import java.util.List;

import org.json.JSONObject;

/**
 * The article page of the detail screen: the article's content in a web view (its own HTML when the
 * server gave it, else the article's page), loaded by its DetailPresenter over the screen's
 * ArticleDetailParams.
 */
public class NewArticleDetailFragment extends AbsMvpFragment implements ArticleDetailView, BaseDetailPageView {
    public Context context;
    public AppData appConfig;
    public ArticleDetailParams detailParams;
    public DetailViews detailViews;
    private View loadingView;
    private IVideoFullscreen videoFullscreen;
    private boolean destroyed;

    @Override
    protected AbsMvpPresenter createPresenter(Context context) {
        this.context = context;
        this.appConfig = AppData.getInstance();
        this.detailParams = ((NewDetailActivity) context).getDetailParams();
        this.detailViews = new DetailViews();
        return new DetailPresenter(context, this.detailParams, this.detailViews, null);
    }

    private DetailPresenter getDetailPresenter() {
        return (DetailPresenter) getPresenter();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.new_article_detail_fragment;
    }

    @Override
    protected void initViews(View view) {
        this.detailViews.contentView = view;
        this.detailViews.scrollView = (DetailScrollView) view.findViewById(R.id.detail_scroll_view);
        this.detailViews.webView = (ScrollNotifyWebView) view.findViewById(R.id.detail_web_view);
        this.loadingView = view.findViewById(R.id.detail_loading_view);
    }

    @Override
    protected void bindListeners() {
        NewDetailActivity activity = (NewDetailActivity) getActivity();
        if (activity.titleBar != null) {
            activity.titleBar.setSearchClickListener(new NewArticleDetailFragment$5(this));
        }
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void setInitialState() {
        showLoading();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // the presenter's web client exists once the presenter has seen the view
        DetailPresenter presenter = getDetailPresenter();
        WebView webView = this.detailViews.webView;
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new DetailWebViewClient(presenter.webPresenter));
        webView.setWebChromeClient(new DetailWebChromeClient(this, presenter.webPresenter));
        presenter.detailModel.imageLoadCallback = new ArticleDetailLoader.ArticleHolder(presenter.webPresenter);
        presenter.detailModel.loadCallback = new ArticleDetailLoader.ResultCallback<Article, ArticleDetailModel>() {
            @Override
            public void onResult(Article article, ArticleDetailModel model) {
                if (!isDestroyed()) {
                    onDetailLoaded(article, model);
                }
            }
        };
        if (this.detailParams.detailInfo != null) {
            onLoadResult(this.detailParams.detailInfo);
        } else {
            reload();
        }
    }

    @Override
    public void onDestroy() {
        this.destroyed = true;
        super.onDestroy();
    }

    public boolean isDestroyed() {
        return this.destroyed;
    }

    /** Loads the article's detail again (the retry of the error view). */
    public void reload() {
        Article article = this.detailParams.article;
        if (article == null) {
            showError();
            return;
        }
        showLoading();
        getDetailPresenter().detailModel.loadPresenter.loadDetail(article.getItemKey(), article, article);
    }

    /** Plays a video of the article's page in the player screen. */
    public void playVideo(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Bundle extras = new Bundle();
        extras.putLong("group_id", this.detailParams.groupId);
        extras.putLong("item_id", this.detailParams.itemId);
        extras.putInt("aggr_type", this.detailParams.aggrType);
        Article article = this.detailParams.article;
        MediaHelper.startActivity(this.context, url, null, article != null ? article.articleUrl : null, null, extras);
    }

    /**
     * The screen's load is done and this preloaded page is its page: no title bar menu of its own
     * (the screen's bars serve it), and the detail the screen loaded is shown.
     */
    public void hideTitleBarMenu() {
        NewDetailActivity activity = (NewDetailActivity) getActivity();
        if (activity != null && activity.titleBar != null) {
            activity.titleBar.setMoreBtnVisibility(false);
        }
        refreshContent();
    }

    @Override
    public void showLoading() {
        if (this.loadingView != null) {
            this.loadingView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideLoading() {
        if (this.loadingView != null) {
            this.loadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public void showError() {
        hideLoading();
        NewDetailActivity activity = (NewDetailActivity) getActivity();
        if (activity != null) {
            activity.showErrorView();
        }
    }

    @Override
    public String buildPageUrl(DetailViews views, String url, boolean isHtmlArticle) {
        return url;
    }

    @Override
    public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        if (this.videoFullscreen != null) {
            this.videoFullscreen.onFullscreen(true);
        }
    }

    @Override
    public void onWebProgress(WebView webView, int newProgress) {
        if (newProgress >= 100) {
            hideLoading();
        }
    }

    /**
     * Shows the loaded detail: the content the server gave (in the page's web view, with the
     * article's address as its base), else the article's own page; neither: the error view.
     */
    @Override
    public void onLoadResult(ArticleDetailModel model) {
        if (isDestroyed() || this.detailViews.webView == null) {
            return;
        }
        if (model != null && !TextUtils.isEmpty(model.content)) {
            this.detailParams.detailInfo = model;
            Article article = model.article != null ? model.article : this.detailParams.article;
            String baseUrl = article != null ? article.articleUrl : null;
            this.detailViews.webView.loadDataWithBaseURL(baseUrl, model.content, "text/html", "utf-8", null);
            hideLoading();
        } else if (this.detailParams.article != null && !TextUtils.isEmpty(this.detailParams.article.articleUrl)
                && NetworkUtils.isNetworkAvailable(this.context)) {
            loadUrl(this.detailParams.article.articleUrl);
        } else {
            showError();
        }
    }

    @Override
    public void onCollectStateChanged(CommentLoadRequest request, boolean success) {
    }

    @Override
    public void onInfoLoaded(Article article, ArticleInfo articleInfo) {
    }

    @Override
    public void onDetailLoaded(Article article, ArticleDetailModel articleDetailModel) {
        onLoadResult(articleDetailModel);
    }

    @Override
    public void showImageGallery(List<ImageInfo> images, int originIndex) {
    }

    @Override
    public void onPageFinished(WebView webView) {
        hideLoading();
    }

    @Override
    public void onReceivedTitle(String title) {
    }

    @Override
    public void loadUrl(String url) {
        if (this.detailViews.webView != null && !TextUtils.isEmpty(url) && !url.equals(this.detailViews.webView.getUrl())) {
            this.detailViews.webView.loadUrl(url);
        }
    }

    @Override
    public void bindWebView(WebView webView) {
        this.detailViews.webViewReady = true;
    }

    @Override
    public void refreshPage() {
        this.detailViews.scrollView.resetScrollState(false);
        showLoading();
    }

    @Override
    public void setTitle(String title) {
        NewDetailActivity activity = (NewDetailActivity) getActivity();
        if (activity != null && activity.titleBar != null) {
            activity.titleBar.setInfoTitle(title);
        }
    }

    @Override
    public Fragment getFragment() {
        return this;
    }

    // ArticleJsBridge.VideoListener: the page's video and layout events

    @Override
    public void onWebViewAttached(WebView webView) {
    }

    @Override
    public void onCommentSubmitted(String name, String content, long commentId, int index) {
    }

    @Override
    public void onTitleBarPgcChanged(boolean inPgc) {
    }

    @Override
    public void onContentHeightChanged(int height) {
    }

    /** A video of the page: played at once on Wi-Fi or once allowed; on a mobile network asked first. */
    @Override
    public void onPlayNativeVideo(String vid, int type, int playerX, int playerY, int ifFullscreen, String captureCallback) {
        onPlayVideo(vid, playerX, playerY, captureCallback);
    }

    @Override
    public void onPlayVideo(String url, int playerX, int playerY, String captureCallback) {
        if (this.appConfig.ready || NetworkUtils.isWifi(this.context)) {
            playVideo(url);
            return;
        }
        new AlertDialog.Builder(getActivity())
                .setMessage(R.string.video_mobile_play_dlg_content)
                .setPositiveButton(R.string.video_mobile_play, new NewArticleDetailFragment$9(this, url, this.context,
                        this.detailParams.groupId, this.detailParams.itemId))
                .setNegativeButton(R.string.video_mobile_stop, new NewArticleDetailFragment$10(this.context,
                        this.detailParams.groupId, this.detailParams.itemId))
                .show();
    }

    @Override
    public void onSeriesLinkPosition(int linkPos) {
    }

    // DetailView

    @Override
    public void setVideoFullscreen(IVideoFullscreen videoFullscreen) {
        this.videoFullscreen = videoFullscreen;
    }

    @Override
    public long getGroupId() {
        return this.detailParams.groupId;
    }

    // NotifyViewController.NotifyHost

    @Override
    public FeedItem getItem() {
        return this.detailParams.article;
    }

    @Override
    public long getAdId() {
        return this.detailParams.adId;
    }

    @Override
    public void handleMsg(Message msg) {
    }

    @Override
    public void onPosted(CommentItem comment) {
    }

    @Override
    public void refreshContent() {
        if (this.detailParams.detailInfo != null) {
            onLoadResult(this.detailParams.detailInfo);
        }
    }

    // DetailWidgetListener: the screen's bars

    @Override
    public void handleBackPressed() {
        WebView webView = this.detailViews.webView;
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void closeWebpage() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void showMoreMenu() {
    }

    @Override
    public void sharePage() {
    }

    @Override
    public void shareWithWay(int way) {
    }

    @Override
    public void onFavorClick() {
    }

    @Override
    public void openComments() {
    }

    @Override
    public void openCommentInput() {
    }

    @Override
    public void logBarEvent(String label, JSONObject extra) {
        EventLogger.onEvent(this.context, "detail", label, this.detailParams.groupId, this.detailParams.itemId, extra);
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
    }
}
