/*
 * Runs the article page through its lifecycle. createPresenter builds the DetailPresenter over the
 * screen's params and a shared DetailViews holder, and initViews fills that holder with the page's
 * views and comment list. onActivityCreated wires the web clients, the comment box and the load
 * callback, then shows any detail already loaded. Every load path ends in onLoadResult, which
 * picks HTML or the address and asks for the first comment page. Comment pages go through one task
 * at a time, answered on the WeakHandler into handleMsg, and the destroyed flag drops late
 * callbacks.
 */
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
import android.widget.AbsListView;
import android.widget.ListView;

import com.bytedance.article.base.mvp.AbsMvpFragment;
import com.bytedance.common.utility.collection.WeakHandler;
import com.bytedance.frameworks.base.mvp.AbsMvpPresenter;
import com.ss.android.action.ActionController;
import com.ss.android.action.comment.data.CommentItem;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.feature.app.monitor.ArticleMonitor;
import com.ss.android.article.base.feature.detail.model.ArticleDetailModel;
import com.ss.android.article.base.feature.detail.model.ArticleInfo;
import com.ss.android.article.base.feature.detail.model.DetailCell;
import com.ss.android.article.base.feature.detail.presenter.CommentListState;
import com.ss.android.article.base.feature.detail.presenter.CommentLoadRequest;
import com.ss.android.article.base.feature.detail.presenter.CommentLoadTask;
import com.ss.android.article.base.feature.detail.presenter.CommentTabGroup;
import com.ss.android.article.base.feature.detail.presenter.NotifyViewController;
import com.ss.android.article.base.feature.detail.view.DetailScrollView;
import com.ss.android.article.base.feature.detail.view.DetailWebChromeClient;
import com.ss.android.article.base.feature.detail.view.DetailWebViewClient;
import com.ss.android.article.base.feature.detail2.BaseDetailPageView;
import com.ss.android.article.base.feature.detail2.adapter.CommentListAdapter;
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
import com.ss.android.article.common.ThumbPreviewActivity;
import com.ss.android.common.event.EventLogger;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.detail.R;
import com.ss.android.image.Image;
import com.ss.android.image.model.ImageInfo;
import com.ss.android.model.FeedItem;
import com.ss.android.model.ItemType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The article page of the detail screen: the article's content in a web view (its own HTML when the
 * server gave it, else the article's page), loaded by its DetailPresenter over the screen's
 * ArticleDetailParams; the article's comments under it, loaded page by page into its comment list,
 * the comment box of the screen's tool bar (its post counted on the bar), and the viewer of the
 * article's pictures. It keeps how long the page was read, which a posted comment carries.
 */
public class NewArticleDetailFragment extends AbsMvpFragment implements ArticleDetailView, BaseDetailPageView {
    /**
     * Codes of a comment page answer; handleMsg sends any other code, or a message without a
     * CommentLoadRequest, to the comment box controller.
     */
    private static final int MSG_COMMENTS_LOADED = 1003;
    private static final int MSG_COMMENTS_FAILED = 1004;

    /**
     * Set in createPresenter, which must run before initViews and bindListeners, since both read
     * detailParams and detailViews.
     */
    public Context context;
    public AppData appConfig;
    public ArticleDetailParams detailParams;
    public DetailViews detailViews;
    private View loadingView;
    private IVideoFullscreen videoFullscreen;
    private boolean destroyed;
    /**
     * Handler passed to comment tasks and to the NotifyViewController; comment answers come back
     * through it to handleMsg.
     */
    private final WeakHandler handler = new WeakHandler(this);
    /** The comment box and the dislike bar of the page. */
    private NotifyViewController commentPresenter;
    /**
     * The comment page request in flight, or null. While it is set no other page is asked;
     * handleMsg and onDestroy clear it.
     */
    private CommentLoadTask commentTask;
    /**
     * Set once the article information request goes out, so loadInfo asks at most once per
     * fragment even when onLoadResult runs again.
     */
    private boolean infoAsked;
    /**
     * Times the page while shown: started in onResume, stopped in onPause, and read by
     * getStayTime.
     */
    private final ArticleMonitor readMonitor = new ArticleMonitor("article_detail");

    @Override
    protected AbsMvpPresenter createPresenter(Context context) {
        this.context = context;
        this.appConfig = AppData.getInstance();
        // The hosting context must be a NewDetailActivity; the cast fails for any other host.
        this.detailParams = ((NewDetailActivity) context).getDetailParams();
        this.detailViews = new DetailViews();
        // The presenter shares the same params and views holder, so the views initViews fills in
        // later are seen by both.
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
        this.detailViews.listView = (ListView) view.findViewById(R.id.detail_comment_list);
        // The tab group is keyed by the screen's group id, and the adapter gets the same article
        // and group so its rows match the page.
        this.detailViews.commentTabs = new CommentTabGroup(this.detailParams.groupId);
        this.detailViews.adapter = new CommentListAdapter(this.context, this, null);
        this.detailViews.adapter.article = this.detailParams.article;
        this.detailViews.adapter.groupId = this.detailParams.groupId;
        this.detailViews.adapter.bindGridView(this.detailViews.listView);
        this.detailViews.listView.setAdapter(this.detailViews.adapter);
    }

    @Override
    protected void bindListeners() {
        // The host must be a NewDetailActivity; the search listener is set only when its title bar
        // exists.
        NewDetailActivity activity = (NewDetailActivity) getActivity();
        if (activity.titleBar != null) {
            activity.titleBar.setSearchClickListener(new NewArticleDetailFragment$5(this));
        }
        // the list's end asks the next page of comments while the server has more
        this.detailViews.listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                // Asks for the next page once the last visible row reaches the list's end, the
                // adapter still has more and the network is up. For example, first 10, visible 5
                // and total 15 triggers a request. Repeated scroll calls do no harm, because
                // loadMoreComments refuses while a task is in flight.
                if (first + visible >= total && detailViews.adapter.hasMore && NetworkUtils.isNetworkAvailable(context)) {
                    loadMoreComments();
                }
            }
        });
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
        // JavaScript is enabled here, before onLoadResult below loads anything into the web view.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new DetailWebViewClient(presenter.webPresenter));
        webView.setWebChromeClient(new DetailWebChromeClient(this, presenter.webPresenter));
        // The model's image and load callbacks are set here, after the web clients exist and
        // before any detail below is shown.
        presenter.detailModel.imageLoadCallback = new ArticleDetailLoader.ArticleHolder(presenter.webPresenter);
        this.commentPresenter = new NotifyViewController(getActivity(), ItemType.ARTICLE, this.handler,
                new ActionController(this.context), "detail");
        this.commentPresenter.initViews();
        // the comment list takes one screen of the page: under the article, it scrolls its own rows
        View root = getView();
        // Posted so the height is read after layout. A height of zero or a destroyed page leaves
        // the list as it is.
        root.post(() -> {
            if (!isDestroyed() && root.getHeight() > 0) {
                this.detailViews.listView.getLayoutParams().height = root.getHeight();
                this.detailViews.listView.requestLayout();
            }
        });
        presenter.detailModel.loadCallback = new ArticleDetailLoader.ResultCallback<Article, ArticleDetailModel>() {
            @Override
            public void onResult(Article article, ArticleDetailModel model) {
                // A load finishing after onDestroy is dropped instead of touching released views.
                if (!isDestroyed()) {
                    onDetailLoaded(article, model);
                }
            }
        };
        // the screen loads the detail and shows it here once loaded (hideTitleBarMenu); a web
        // article it does not load is the article's own page
        if (this.detailParams.detailInfo != null) {
            onLoadResult(this.detailParams.detailInfo);
        } else if (this.detailParams.isArticleReady()) {
            onLoadResult(null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The read timer and the adapter run only while the page is resumed; onPause stops both in
        // the same order.
        this.readMonitor.start();
        this.detailViews.adapter.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        this.readMonitor.stop();
        this.detailViews.adapter.onPause();
    }

    @Override
    public void onDestroy() {
        // Set first, so load and info callbacks arriving later are dropped by their isDestroyed
        // checks.
        this.destroyed = true;
        if (this.commentTask != null) {
            this.commentTask.cancel();
            this.commentTask = null;
        }
        this.detailViews.adapter.onDestroy();
        super.onDestroy();
    }

    public boolean isDestroyed() {
        return this.destroyed;
    }

    /** Loads the article's detail again (the retry of the error view). */
    public void reload() {
        // Without an article there is nothing to load, so the error view shows at once.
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
        // The player gets the page's group id, item id and aggr_type, plus the article's address
        // when an article is known.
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
        // Loading is hidden first, so the loading view does not stay over the screen's error view.
        hideLoading();
        NewDetailActivity activity = (NewDetailActivity) getActivity();
        if (activity != null) {
            activity.showErrorView();
        }
    }

    @Override
    public String buildPageUrl(DetailViews views, String url, boolean isHtmlArticle) {
        // The address is used as given, whatever the views are and whether or not the article is
        // HTML.
        return url;
    }

    @Override
    public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        if (this.videoFullscreen != null) {
            this.videoFullscreen.onFullscreen(true);
        }
    }

    @Override
    public void onHideCustomView() {
        if (this.videoFullscreen != null) {
            this.videoFullscreen.onFullscreen(false);
        }
    }

    @Override
    public void onWebProgress(WebView webView, int newProgress) {
        // Only a finished load (100) hides the loading view; progress below that changes nothing.
        if (newProgress >= 100) {
            hideLoading();
        }
    }

    /**
     * Shows the loaded detail: the content the server gave (in the page's web view, with the
     * article's address as its base), else the article's own page; neither: the error view. Either
     * page asks the first page of the article's comments; the content asks the article's
     * information too (the article's own page asks it once finished, DetailWebClient).
     */
    @Override
    public void onLoadResult(ArticleDetailModel model) {
        // A destroyed page, or one whose web view was not found, ignores the result.
        if (isDestroyed() || this.detailViews.webView == null) {
            return;
        }
        // Server content comes first. It is stored on the params so refreshContent can show it
        // again, and loaded with the article's address as base so its relative links resolve
        // against that page.
        if (model != null && !TextUtils.isEmpty(model.sourceUrl)) {
            this.detailParams.detailInfo = model;
            // The model's article is preferred, falling back to the screen's article for the base
            // address; with neither, the base is null.
            Article article = model.article != null ? model.article : this.detailParams.article;
            String baseUrl = article != null ? article.articleUrl : null;
            this.detailViews.webView.loadDataWithBaseURL(baseUrl, model.sourceUrl, "text/html", "utf-8", null);
            hideLoading();
            loadInfo();
        } else if (this.detailParams.article != null && !TextUtils.isEmpty(this.detailParams.article.articleUrl)
                && NetworkUtils.isNetworkAvailable(this.context)) {
            loadUrl(this.detailParams.article.articleUrl);
        } else {
            showError();
            return;
        }
        // Only an empty first tab asks for comments, so showing the detail again does not reload a
        // list that already has rows.
        if (this.detailViews.commentTabs.tabs[0].comments.isEmpty()) {
            loadMoreComments();
        }
    }

    /** Asks the article's information once (its answer comes to onInfoLoaded). */
    private void loadInfo() {
        Article article = this.detailParams.article;
        // infoAsked is set only when the request actually goes out, so an offline first try lets a
        // later onLoadResult ask again.
        if (article != null && !this.infoAsked && NetworkUtils.isNetworkAvailable(this.context)) {
            this.infoAsked = true;
            // When fromNotification is set the source passed is "apn"; otherwise it is the params'
            // detailSource.
            getDetailPresenter().detailModel.loadArticleInfo(article.getItemKey(), article,
                    this.detailParams.fromNotification ? "apn" : this.detailParams.detailSource,
                    (item, info) -> onInfoLoaded(item, info));
        }
    }

    /** Asks the next page of the article's comments (the answer comes to handleMsg). */
    public void loadMoreComments() {
        Article article = this.detailParams.article;
        // One request at a time: while commentTask is set, scroll and button calls are ignored,
        // and with no article nothing is asked.
        if (article == null || this.commentTask != null) {
            return;
        }
        this.commentTask = BaseDetailPageView.loadComments(this.context, this.handler, this.detailViews.commentTabs, article);
    }

    @Override
    public void onCollectStateChanged(CommentLoadRequest request, boolean success) {
    }

    /** The article's information: an article closed to comments takes no new comment. */
    @Override
    public void onInfoLoaded(Article article, ArticleInfo articleInfo) {
        NewDetailActivity activity = (NewDetailActivity) getActivity();
        // Only a ban changes anything, so info without one never reopens a tab closed earlier. The
        // tab flag blocks openCommentInput, and the screen turns its comment writing off.
        if (articleInfo != null && articleInfo.banComment && activity != null && !isDestroyed()) {
            this.detailViews.commentTabs.tabs[0].banComment = true;
            activity.setWriteCommentEnabled2(false);
        }
    }

    @Override
    public void onDetailLoaded(Article article, ArticleDetailModel articleDetailModel) {
        // Routes the by-id and local load paths of the base interface into the same display the
        // screen's load uses.
        onLoadResult(articleDetailModel);
    }

    /** A picture of the article was tapped: the article's pictures open in the viewer at it. */
    @Override
    public void showImageGallery(List<ImageInfo> images, int originIndex) {
        if (images == null || images.isEmpty() || getActivity() == null) {
            return;
        }
        // Each ImageInfo becomes an Image carrying its address, uri, width and height for the
        // viewer.
        List<Image> large = new ArrayList<>();
        for (ImageInfo info : images) {
            Image image = new Image();
            image.url = ImageInfo.getUrlFromImageInfo(info, false);
            image.uri = info.mUri;
            image.width = info.mWidth;
            image.height = info.mHeight;
            large.add(image);
        }
        // The start index is clamped into the list: index 7 of 3 pictures opens at 2, and -1 opens
        // at 0.
        ThumbPreviewActivity.start(getActivity(), large, Math.max(0, Math.min(originIndex, large.size() - 1)));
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
        // Skips an empty address or the one the web view already shows, so repeated onLoadResult
        // calls do not restart the page.
        if (this.detailViews.webView != null && !TextUtils.isEmpty(url) && !url.equals(this.detailViews.webView.getUrl())) {
            this.detailViews.webView.loadUrl(url);
        }
    }

    @Override
    public void bindWebView(WebView webView) {
        // Only marks the holder's web view as ready; the given view itself is not stored here.
        this.detailViews.webViewReady = true;
    }

    @Override
    public void refreshPage() {
        // Goes back to the top without an end notice, and the loading view shows until progress
        // reaches 100 or the page finishes.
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
        // vid is handed on as the address that onPlayVideo plays.
        onPlayVideo(vid, playerX, playerY, captureCallback);
    }

    @Override
    public void onPlayVideo(String url, int playerX, int playerY, String captureCallback) {
        // When appConfig.ready is set or the network is Wi-Fi, the video plays at once. Otherwise
        // a dialog asks, and both of its buttons carry the page's group and item ids.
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

    /** How long the page was read, in ms (a posted comment carries it). */
    @Override
    public long getStayTime() {
        return this.readMonitor.getStayTime();
    }

    // NotifyViewController.NotifyHost

    @Override
    public FeedItem getItem() {
        // The screen's article is the page's item, so canShowArticle compares against its group
        // id.
        return this.detailParams.article;
    }

    @Override
    public long getAdId() {
        return this.detailParams.adId;
    }

    /**
     * A page of comments loaded (1003) or failed (1004): merged into the list, whose total the
     * tool bar counts; the rest are the dislike bar's.
     */
    @Override
    public void handleMsg(Message msg) {
        // Anything else is handed to the comment box controller, but only once onActivityCreated
        // has built it.
        if ((msg.what != MSG_COMMENTS_LOADED && msg.what != MSG_COMMENTS_FAILED) || !(msg.obj instanceof CommentLoadRequest)) {
            if (this.commentPresenter != null) {
                this.commentPresenter.handleMessage(msg);
            }
            return;
        }
        // The task and the tab's loading flag are cleared on success and failure alike, so the
        // next scroll can ask again.
        this.commentTask = null;
        CommentLoadRequest request = (CommentLoadRequest) msg.obj;
        this.detailViews.commentTabs.loadedFlags[request.tabIndex] = false;
        NewDetailActivity activity = (NewDetailActivity) getActivity();
        // A failure, an answer with no state, or a page that has gone merges nothing, and the list
        // keeps its rows.
        if (msg.what == MSG_COMMENTS_LOADED && request.commentState != null && activity != null && !isDestroyed()) {
            CommentListState state = this.detailViews.commentTabs.tabs[request.tabIndex];
            // The new page is merged into the tab's state and the whole list handed to the
            // adapter; hasMore then gates the next scroll request.
            state.mergeFrom(request.commentState);
            this.detailViews.adapter.hasMore = state.hasMore;
            this.detailViews.adapter.setItems(state.comments);
            this.detailViews.adapter.notifyDataSetChanged();
            // (setDiggCount is the tool bar's comment count)
            activity.setDiggCount(state.totalNumber);
        }
    }

    /** The reader's comment goes on top of the list, and the tool bar counts one more. */
    @Override
    public void onPosted(CommentItem comment) {
        // A comment that yields no cell, or a page already gone, changes nothing.
        DetailCell cell = DetailCell.fromComment(comment);
        NewDetailActivity activity = (NewDetailActivity) getActivity();
        if (cell == null || activity == null || isDestroyed()) {
            return;
        }
        BaseDetailPageView.showPosted(this.detailViews.commentTabs, this.detailViews.adapter, cell);
        // The count grows from the tool bar's own value, not from the tab total, so 12 shown
        // becomes 13.
        activity.setDiggCount(activity.toolBar.commentCount + 1);
    }

    @Override
    public void refreshContent() {
        // Without stored detail content nothing is redrawn, and an article shown from its address
        // is left as it is.
        if (this.detailParams.detailInfo != null) {
            onLoadResult(this.detailParams.detailInfo);
        }
    }

    // DetailWidgetListener: the screen's bars

    @Override
    public void handleBackPressed() {
        WebView webView = this.detailViews.webView;
        // Back walks the web view's history first and closes the screen only when there is none.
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

    // the menu, the share and the favor of the article page are the screen's own (its presenter)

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

    /** Goes down to the comments (asking them if none came yet), or from them back to the top. */
    @Override
    public void openComments() {
        DetailViews views = this.detailViews;
        // At or past the list's top, with the list placed below the article, the view returns to
        // the top with an end notice; otherwise it scrolls smoothly to the list. For example, with
        // the list at 1800, scrollY 1900 returns to 0 and scrollY 400 goes to 1800.
        if (views.scrollView.getScrollY() >= views.listView.getTop() && views.listView.getTop() > 0) {
            views.scrollView.resetScrollState(true);
        } else {
            views.scrollView.smoothScrollTo(0, views.listView.getTop());
            if (views.commentTabs.tabs[0].comments.isEmpty()) {
                loadMoreComments();
            }
        }
    }

    /** The comment box, unless the article is closed to comments. */
    @Override
    public void openCommentInput() {
        // A closed article, or a controller not yet built, opens nothing; otherwise sendReply is
        // called with empty text.
        if (this.commentPresenter != null && !this.detailViews.commentTabs.tabs[0].banComment) {
            this.commentPresenter.sendReply("", 0L, true);
        }
    }

    @Override
    public void logBarEvent(String label, JSONObject extra) {
        // Bar events are logged under "detail" with the label, the page's group and item ids, and
        // the extra JSON.
        EventLogger.onEvent(this.context, "detail", label, this.detailParams.groupId, this.detailParams.itemId, extra);
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
    }
}
