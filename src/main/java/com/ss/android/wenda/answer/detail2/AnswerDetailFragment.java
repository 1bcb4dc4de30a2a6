/*
 * Must be hosted by NewAnswerDetailActivity: it reads the answer, its detail and the presenter
 * from that activity and casts getActivity() throughout. onCreate fixes the ids and the share
 * helper, onCreateView builds the DetailViews holder that the scroll, list and web listeners
 * share, and onActivityCreated sizes the comment list and calls refreshContent to load the
 * answer's URL. Comment pages load one at a time through loadComments, whose result returns on the
 * handler to handleMsg; the bar callbacks from the activity land in the handle and open methods
 * near the end. Every use of the activity is guarded by isActivityFinished.
 */
package com.ss.android.wenda.answer.detail2;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.common.utility.collection.WeakHandler;
import com.ss.android.action.ActionController;
import com.ss.android.action.comment.data.CommentItem;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.feature.app.monitor.ArticleMonitor;
import com.ss.android.article.base.feature.detail.model.ArticleDetailModel;
import com.ss.android.article.base.feature.detail.model.ArticleInfo;
import com.ss.android.article.base.feature.detail.model.DetailCell;
import com.ss.android.article.base.feature.detail.model.WendaNextPage;
import com.ss.android.article.base.feature.detail.presenter.CommentListState;
import com.ss.android.article.base.feature.detail.presenter.CommentLoadRequest;
import com.ss.android.article.base.feature.detail.presenter.CommentLoadTask;
import com.ss.android.article.base.feature.detail.presenter.CommentTabGroup;
import com.ss.android.article.base.feature.detail.view.DetailScrollView;
import com.ss.android.article.base.feature.detail2.BaseDetailPageView;
import com.ss.android.article.base.feature.detail2.adapter.CommentListAdapter;
import com.ss.android.article.base.feature.detail2.article.header.DetailViews;
import com.ss.android.article.base.feature.model.Article;
import com.ss.android.article.base.feature.share.ArticleShareHelper;
import com.ss.android.article.base.feature.video.IVideoFullscreen;
import com.ss.android.article.base.ui.ScrollNotifyWebView;
import com.ss.android.article.common.share.entry.ShareActionArgs;
import com.ss.android.article.common.share.handlers.CopyShareHandler;
import com.ss.android.common.dialog.alert.AlertDialogBuilder;
import com.ss.android.common.event.EventLogger;
import com.ss.android.common.ui.view.FullscreenVideoFrame;
import com.ss.android.common.ui.view.SwipeOverlayFrameLayout;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.UrlBuilder;
import com.ss.android.dialog.DialogFactory;
import com.ss.android.model.FeedItem;
import com.ss.android.newmedia.util.AdUrlHandler;
import com.ss.android.ugc.R;
import com.ss.android.wenda.ui.NextAnswerView;
import com.ss.android.wenda.ui.NextAnswerView$1;
import com.ss.android.wenda.ui.NextAnswerView$2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The answer's page of NewAnswerDetailActivity: the question's title over the answer's page (the
 * detail's source URL in a web view), the answer's comments under it (loaded page by page as the
 * reader reaches them), the next answer's bar once the answer's end is in sight, and the actions of
 * the screen's bars (favor, share menu, comment, report). It keeps how far and how long the answer
 * was read, which a posted comment carries (getItemType and getStayTime, read by the comment
 * dialog through the activity).
 */
public class AnswerDetailFragment extends Fragment implements BaseDetailPageView {
    /**
     * Message codes handleMsg accepts from the comment load; any other code, or an obj that is not
     * a CommentLoadRequest, is ignored.
     */
    private static final int MSG_COMMENTS_LOADED = 1003;
    private static final int MSG_COMMENTS_FAILED = 1004;
    /** The scroll offset from which the question's title shows in the title bar. */
    private static final int TITLE_SCROLL_OFFSET = 340;

    /**
     * The public fields are read and written by the fragment's listener classes as well as by this
     * code.
     */
    public Context context;
    public AppData appData;
    /** The page's swipe layout (its height is one screen of the page). */
    public View rootView;
    /**
     * Null until onCreateView; most methods return early while it is null.
     */
    public DetailViews detailState;
    public Article articleItem;
    public ArticleDetailModel detailInfo;
    public ArticleMonitor articleMonitor;
    /** The scroll view's top and bottom in the window (the visible area of the page). */
    public int[] headerLocation;
    public NextAnswerView nextAnswerView;
    /** How far above the answer's end the next answer's bar comes in. */
    public int nextAnswerThreshold;
    public WendaNextPage nextPage;
    /** The title bar keeps its look (no question title to show). */
    public boolean titleBarFixed;
    public boolean titleBarVisible;
    public boolean nextAnswerShown;
    /** The page was scrolled a screen down (into the comments). */
    public boolean headerPassed;
    /**
     * Set by ensureCommentsLoaded so the first comment request is made only once.
     */
    public boolean listDataLoaded;
    public boolean scrolledPastHeader;
    /**
     * Pulling the comment list back to its top returns to the answer's top: off on this page (its
     * list scrolls under the answer; the tool bar's comment button goes back and forth).
     */
    public boolean canAutoScroll;

    /**
     * Taken from the arguments; when they give none (0 or less), the article's ids replace
     * groupId, itemId and aggrType together.
     */
    private long groupId;
    private long itemId;
    private int aggrType;
    private long adId;
    /**
     * Empty or null hides the title row and fixes the title bar in refreshContent.
     */
    private String questionTitle;
    private TextView titleView;
    private View loadingView;
    private FullscreenVideoFrame fullscreenFrame;
    private WebChromeClient.CustomViewCallback customViewCallback;
    private IVideoFullscreen videoFullscreen;
    private ArticleShareHelper shareHelper;
    /**
     * Non-null while a comment page is loading, which blocks a second load; cleared in handleMsg
     * and cancelled in onDestroy.
     */
    private CommentLoadTask commentTask;
    /**
     * The last record PageRecord.of returned; it is passed back in on the next call.
     */
    private PageRecord pageRecord;
    private ScrollNotifyWebView.OnScrollChangeListener readListener;
    /**
     * Target of the comment load's result messages, which come back through handleMsg.
     */
    private final WeakHandler handler = new WeakHandler(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = getActivity();
        this.appData = AppData.getInstance();
        // Cast without a check, so any other host activity fails here.
        NewAnswerDetailActivity activity = (NewAnswerDetailActivity) getActivity();
        Bundle args = getArguments();
        if (args != null) {
            // Missing keys read as 0, which triggers the fallback to the article's ids below.
            this.groupId = args.getLong("group_id");
            this.itemId = args.getLong("item_id");
            this.aggrType = args.getInt("aggr_type");
            this.adId = args.getLong("ad_id");
        }
        this.articleItem = activity.answerModel;
        // Example: arguments without group_id leave 0, so groupId, itemId and aggrType are all
        // taken from the activity's answer.
        if (this.articleItem != null && this.groupId <= 0) {
            this.groupId = this.articleItem.groupId;
            this.itemId = this.articleItem.itemId;
            this.aggrType = this.articleItem.aggrType;
        }
        // The activity's detail may still be null; onDetailLoaded sets it again once it arrives.
        setDetailInfo(activity.detailData);
        this.shareHelper = new ArticleShareHelper(activity, new ActionController(this.context), activity.detailPresenter, 200, true);
        this.shareHelper.shareListener = new AnswerDetailFragment$23(this);
        this.shareHelper.itemCallback = new AnswerDetailFragment$24(this);
        // The share helper's source is the group id as a string, and its extra JSON is this
        // screen's log extras.
        this.shareHelper.source = String.valueOf(this.groupId);
        this.shareHelper.extraJson = buildLogExtra();
    }

    /** The detail and what its Q&A part tells: the question's title and the next answer. */
    private void setDetailInfo(ArticleDetailModel model) {
        // A null model is stored, but the earlier title and next page are kept; they are also kept
        // when wendaExtra is empty.
        this.detailInfo = model;
        if (model == null || AppHelpers.isEmpty(model.wendaExtra)) {
            return;
        }
        try {
            JSONObject wenda = new JSONObject(model.wendaExtra);
            // optString gives an empty string when the JSON has no title, which hides the title
            // row.
            this.questionTitle = wenda.optString("title");
            // The Q&A part carries the next answer's fields under WendaNextPage's JSON names.
            this.nextPage = WendaNextPage.extract(wenda);
        } catch (JSONException ignored) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.answer_detail_fragment, container, false);
        this.rootView = view;
        // This holder is the state the listeners and scroll methods share; it becomes detailState
        // below.
        DetailViews views = new DetailViews();
        views.contentView = view;
        views.scrollView = (DetailScrollView) view.findViewById(R.id.detail_scroll_view);
        views.webView = (ScrollNotifyWebView) view.findViewById(R.id.detail_web_view);
        views.listView = (ListView) view.findViewById(R.id.answer_comment_list);
        views.commentTabs = new CommentTabGroup(this.groupId);
        // The comment adapter is bound to the list before the list gets it as its adapter.
        views.adapter = new CommentListAdapter(this.context, this, null);
        views.adapter.article = this.articleItem;
        views.adapter.groupId = this.groupId;
        views.adapter.bindGridView(views.listView);
        this.detailState = views;
        this.titleView = (TextView) view.findViewById(R.id.answer_question_title);
        this.loadingView = view.findViewById(R.id.detail_loading_view);
        this.nextAnswerView = (NextAnswerView) view.findViewById(R.id.answer_next_view);
        this.fullscreenFrame = (FullscreenVideoFrame) view.findViewById(R.id.answer_fullscreen_frame);

        TextView writeComment = new TextView(this.context);
        writeComment.setText(R.string.detail_write_comment);
        // 15 dp in pixels, e.g. 45 px at a density of 3.
        int padding = (int) (15 * getResources().getDisplayMetrics().density);
        writeComment.setPadding(padding, padding, padding, padding);
        writeComment.setOnClickListener(new AnswerDetailFragment$5(this));
        // Added before setAdapter, which older ListView versions require for header views.
        views.listView.addHeaderView(writeComment);
        views.listView.setAdapter(views.adapter);
        // setNestedScrollingEnabled exists only from API 21, so older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // the list scrolls its rows first, then the page
            views.listView.setNestedScrollingEnabled(true);
        }

        ((SwipeOverlayFrameLayout) view).setOnSwipeListener(new AnswerDetailFragment$2(this));
        // JavaScript stays on for the answer's page; its links come back through
        // AnswerWebViewClient.
        views.webView.getSettings().setJavaScriptEnabled(true);
        views.webView.setWebViewClient(new AnswerWebViewClient());
        views.webView.setWebChromeClient(new AnswerChromeClient());
        views.webView.setDownloadListener(new AnswerDetailFragment$3(this));
        this.readListener = new AnswerDetailFragment$4(this);
        // The same listener later gets the page's scroll offset from onScrolled.
        views.webView.setOnScrollChangeListener(this.readListener);
        views.listView.getViewTreeObserver().addOnGlobalLayoutListener(new AnswerDetailFragment$6(this));
        views.listView.setOnScrollListener(new AnswerDetailFragment$7(this));
        // The scroll callback is handed the views holder directly, so it works on this layout's
        // views.
        views.scrollView.setScrollCallback(new AnswerDetailFragment$13(this, views));
        this.fullscreenFrame.setFullscreenCallback(new AnswerDetailFragment$26(this));
        this.titleView.setOnClickListener(new AnswerDetailFragment$25(this));
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        NewAnswerDetailActivity activity = (NewAnswerDetailActivity) getActivity();
        // The search button is wired only when the activity has a title bar.
        if (activity.titleBar != null) {
            activity.titleBar.setSearchClickListener(new AnswerDetailFragment$21(this));
        }
        // the comment list takes one screen of the page: under the answer, it scrolls its own rows
        this.rootView.post(() -> {
            // Runs after layout, when the height is known; at 0 the list keeps its layout height
            // and the next-answer threshold stays 0.
            if (this.detailState != null && this.rootView.getHeight() > 0) {
                this.detailState.listView.getLayoutParams().height = this.rootView.getHeight();
                this.detailState.listView.requestLayout();
                // The next answer's bar comes in one screen above the answer's end.
                this.nextAnswerThreshold = this.rootView.getHeight();
            }
        });
        // The first load of the answer's page; it returns at once if no view was made.
        refreshContent();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The monitor is made on the first resume only; later resumes reuse it with its first tag.
        registerPageMonitor(String.valueOf(this.groupId));
        this.articleMonitor.start();
        if (this.detailState != null) {
            this.detailState.adapter.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (this.articleMonitor != null) {
            this.articleMonitor.stop();
        }
        if (this.detailState != null) {
            this.detailState.adapter.onPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.commentTask != null) {
            // The pending comment load is cancelled and forgotten; the web view is destroyed after
            // this and must not be used again.
            this.commentTask.cancel();
            this.commentTask = null;
        }
        if (this.detailState != null) {
            this.detailState.adapter.onDestroy();
            this.detailState.webView.destroy();
        }
    }

    /** Shows the detail: the question's title, the answer's page, the next answer's bar. */
    @Override
    public void refreshContent() {
        DetailViews views = this.detailState;
        if (views == null) {
            return;
        }
        this.titleView.setText(this.questionTitle);
        this.titleView.setVisibility(TextUtils.isEmpty(this.questionTitle) ? View.GONE : View.VISIBLE);
        // With no title, updateTitleOnScroll stops changing the title bar.
        this.titleBarFixed = TextUtils.isEmpty(this.questionTitle);
        if (this.nextPage != null) {
            // An empty next_answer_text leaves the view's own text in place.
            if (!TextUtils.isEmpty(this.nextPage.next_answer_text)) {
                this.nextAnswerView.nextAnswerText.setText(this.nextPage.next_answer_text);
            }
            this.nextAnswerView.answerNumText.setText(this.nextPage.all_answer_text);
            // has_next picks which of NextAnswerView's two click listeners is set.
            this.nextAnswerView.setOnClickListener(this.nextPage.has_next
                    ? new NextAnswerView$1(this.nextAnswerView, this.nextPage)
                    : new NextAnswerView$2(this.nextAnswerView));
        }
        // Loads only when the URL differs from the one the web view shows, so a second call with
        // the same detail does not reload; an empty URL shows the error view instead.
        String url = this.detailInfo != null ? this.detailInfo.sourceUrl : null;
        if (AppHelpers.isEmpty(url)) {
            showError();
        } else if (!url.equals(views.webView.getUrl())) {
            // Cleared before the load; onPageFinished sets it again.
            views.contentLoaded = false;
            showLoading();
            views.webView.loadUrl(url);
        }
    }

    private void showLoading() {
        this.loadingView.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        this.loadingView.setVisibility(View.GONE);
    }

    private void showError() {
        hideLoading();
        // The error view belongs to the activity, so it is only touched while the activity is
        // alive.
        if (!isActivityFinished()) {
            ((NewAnswerDetailActivity) getActivity()).errorView.showError(false);
        }
    }

    public boolean isActivityFinished() {
        // True when detached, finishing or not added; every method that casts getActivity() checks
        // this first.
        return getActivity() == null || getActivity().isFinishing() || !isAdded();
    }

    private NewAnswerDetailActivity getAnswerActivity() {
        return (NewAnswerDetailActivity) getActivity();
    }

    // the page's title

    /** The title bar shows the question's title (in place of the Q&A logo) or not. */
    public void setTitleVisible(boolean visible) {
        // Recorded before the guard, so updateTitleOnScroll compares with the last requested state
        // even when the bar could not be changed.
        this.titleBarVisible = visible;
        if (isActivityFinished() || getAnswerActivity().titleBar == null) {
            return;
        }
        getAnswerActivity().titleBar.setInfoTitle(this.questionTitle);
        getAnswerActivity().titleBar.setInfoTitleBarVisibility(visible);
        // The logo shows exactly when the title does not.
        getAnswerActivity().titleBar.setWdlogoShow(!visible);
    }

    /** The question's answer list. */
    public String buildWendaListUrl() {
        UrlBuilder builder = new UrlBuilder("sslocal://wenda_list");
        // An empty qid is sent while the detail is not loaded.
        builder.addParam("qid", this.detailInfo != null ? this.detailInfo.wendaQid : "");
        return builder.build();
    }

    /** The page's log extras: the screen's gd_ext_json (enter_from, ...). */
    public JSONObject buildLogExtra() {
        // Parsed afresh on every call, so callers may add keys without affecting other calls; a
        // missing or malformed gd_ext_json gives an empty object, never null.
        JSONObject json = null;
        String gdExtJson = getArguments() != null ? getArguments().getString("gd_ext_json") : null;
        if (!AppHelpers.isEmpty(gdExtJson)) {
            try {
                json = new JSONObject(gdExtJson);
            } catch (JSONException ignored) {
            }
        }
        return json != null ? json : new JSONObject();
    }

    // scrolling

    /**
     * The page (the scroll view) moved: the answer's page is as tall as its content, so this is its
     * reading (followed as the web view's own scroll); the comment rows it brought into view are
     * shown.
     */
    public void onScrolled(DetailViews views) {
        // readListener is set in onCreateView, so this must not run before it.
        this.readListener.onScrolled(views.scrollView.getScrollY());
        reportLikeShown(views);
    }

    /** The page's scroll ended where it stands now. */
    public static void onScrollStopped(DetailViews views) {
        // Static: works only on the holder it is given, and does nothing for a null holder or
        // scroll view.
        if (views != null && views.scrollView != null) {
            views.scrollOffset = views.scrollView.getScrollY();
        }
    }

    public void updateHeaderOnScroll(DetailViews views) {
        // Example with one header (the write-comment row): first visible position 0 means visible,
        // 1 means scrolled past.
        views.headerVisible = views.listView.getFirstVisiblePosition() < views.listView.getHeaderViewsCount();
    }

    /** The comments whose top is in the visible area are tracked as shown (with their digg counts). */
    public void reportLikeShown(DetailViews views) {
        // Index 1 of headerLocation is the visible area's bottom; without it the scroll view's
        // height is used.
        int bottom = this.headerLocation != null ? this.headerLocation[1] : views.scrollView.getHeight();
        views.adapter.updateVisibleHolders(bottom);
    }

    public void updateTitleOnScroll(DetailViews views) {
        if (this.titleBarFixed) {
            return;
        }
        // Example: with the header in view, scrollY 200 keeps the title hidden and 400 shows it;
        // with the header out of view it shows at any offset.
        boolean visible = !views.headerVisible || views.scrollView.getScrollY() >= TITLE_SCROLL_OFFSET;
        // setTitleVisible runs only on a change, not on every scroll step.
        if (visible != this.titleBarVisible) {
            setTitleVisible(visible);
        }
    }

    /** The tool bar's comment count follows the comments the server counts. */
    public void updateBottomBarOnScroll(DetailViews views) {
        int total = views.commentTabs.tabs[0].totalNumber;
        // A negative total is skipped, and the bar is updated only when its count differs.
        if (total >= 0 && !isActivityFinished() && getAnswerActivity().toolBar != null
                && getAnswerActivity().toolBar.commentCount != total) {
            getAnswerActivity().toolBar.updateCommentCount(total);
        }
    }

    /** Whether the list's end (its footer) is in view. */
    public void reportRelatedShown(DetailViews views) {
        ListView listView = views.listView;
        // Example: 12 positions with 1 footer give a threshold of 10, so the flag is set once the
        // last comment row or the footer is the last visible position.
        views.footerVisible = listView.getLastVisiblePosition() >= listView.getCount() - listView.getFooterViewsCount() - 1;
    }

    /** Made once the page is read (resumed or scrolled): it follows how far and how long. */
    public void registerPageMonitor(String tag) {
        // The tag only matters on the first call.
        if (this.articleMonitor == null) {
            this.articleMonitor = new ArticleMonitor(tag);
        }
    }

    public int getSwipeOverlayHeight() {
        // 0 before the view exists or is laid out, which adds nothing to the read percent.
        return this.rootView != null ? this.rootView.getHeight() : 0;
    }

    public PageRecord getPageRecord() {
        PageRecord record = PageRecord.of(this.pageRecord, this.detailState != null ? this.detailState.webView : null);
        // A non-null record replaces the stored one; a null result returns null and leaves the
        // stored record as it was.
        return record != null ? (this.pageRecord = record) : null;
    }

    // comments

    public boolean hasCommentDisabled() {
        // Only tab 0's ban flag is consulted.
        return this.detailState != null && this.detailState.commentTabs.tabs[0].banComment;
    }

    /** The comments are loaded once the reader reaches them. */
    public void ensureCommentsLoaded() {
        if (!this.listDataLoaded) {
            // Set before loading, so even a failed first load is not repeated here; later pages go
            // through loadMoreComments.
            this.listDataLoaded = true;
            loadMoreComments();
        }
    }

    /** Loads the next page of the answer's comments (the result comes back to handleMsg). */
    public void loadMoreComments() {
        DetailViews views = this.detailState;
        // Skips when the views or the answer are missing, or a page is already loading.
        if (views == null || this.articleItem == null || this.commentTask != null) {
            return;
        }
        this.commentTask = BaseDetailPageView.loadComments(this.context, this.handler, views.commentTabs, this.articleItem);
    }

    @Override
    public void handleMsg(Message msg) {
        if ((msg.what != MSG_COMMENTS_LOADED && msg.what != MSG_COMMENTS_FAILED) || !(msg.obj instanceof CommentLoadRequest)) {
            return;
        }
        // Cleared before the other checks, so the next page can be requested even if this result
        // is dropped.
        this.commentTask = null;
        DetailViews views = this.detailState;
        if (views == null || isActivityFinished()) {
            return;
        }
        CommentLoadRequest request = (CommentLoadRequest) msg.obj;
        // The tab's loading flag is cleared on success and failure alike.
        views.commentTabs.loadedFlags[request.tabIndex] = false;
        // Only a success carrying a state changes the list: the page is merged into the tab's
        // state and the adapter is reset to its comments. A failure leaves the shown comments as
        // they were.
        if (msg.what == MSG_COMMENTS_LOADED && request.commentState != null) {
            CommentListState state = views.commentTabs.tabs[request.tabIndex];
            state.mergeFrom(request.commentState);
            views.adapter.hasMore = state.hasMore;
            views.adapter.setItems(state.comments);
            views.adapter.notifyDataSetChanged();
            // The tool bar's count follows the total just merged.
            updateBottomBarOnScroll(views);
        }
    }

    /** The comment input (the write-comment row of the list). */
    public void writeComment() {
        // Same as the tool bar's comment input, with the same checks.
        openCommentInput();
    }

    // the page's actions

    public void reportDetailEvent(String label) {
        // Logs with the fragment's group and ad ids and a fresh copy of the log extras.
        EventLogger.onEvent(this.context, "detail", label, this.groupId, this.adId, buildLogExtra());
    }

    public void reportItemEvent(String label, Article article) {
        // Adds the article's item_id and aggr_type to a fresh extras object and logs under the
        // article's own group id.
        JSONObject extra = buildLogExtra();
        try {
            extra.put("item_id", article.itemId);
            extra.put("aggr_type", article.aggrType);
        } catch (JSONException ignored) {
        }
        EventLogger.onEvent(this.context, "detail", label, article.groupId, this.adId, extra);
    }

    /** The share menu's copy action (of the answer's page). */
    public void reportActionById(long actionType, String openUrl) {
        ShareActionArgs args = new ShareActionArgs();
        args.openUrl = openUrl;
        args.actionType = actionType;
        // viewValid tells the copy handler whether the screen is still alive.
        args.viewValid = !isActivityFinished();
        new CopyShareHandler(getActivity()).handle(this.articleItem, new Object[]{args});
    }

    /** The share menu's report: the report screen of the answer. */
    public void reportAnswer() {
        // Needs the answer, a live activity and its presenter; otherwise nothing happens.
        if (this.articleItem != null && !isActivityFinished() && getAnswerActivity().detailPresenter != null) {
            getAnswerActivity().detailPresenter.reportItem(this.articleItem, this.adId);
        }
    }

    /** Favors the answer, or takes the favor back, and tells the server. */
    public void toggleFavorite() {
        Article item = this.articleItem;
        if (item == null) {
            return;
        }
        BaseDetailPageView.toggleFavor(this.context, item, this.adId);
        // The app data's loadTimestamp is set to the moment of the change.
        this.appData.loadTimestamp = System.currentTimeMillis();
        if (!isActivityFinished()) {
            // The favor button follows the article's userRepin as BaseDetailPageView.toggleFavor
            // left it.
            getAnswerActivity().setFavorSelected(item.userRepin);
        }
    }

    /** The page asks to show its images: on a Wi-Fi-only image setting, the reader is asked to load them anyway. */
    private void onShowImagesAsked() {
        // Nothing is asked on Wi-Fi, under any other image setting, or once the activity is going.
        if (this.appData.loadImagePref != 2 || NetworkUtils.isWifi(this.context) || isActivityFinished()) {
            return;
        }
        AlertDialogBuilder builder = DialogFactory.create(this.context);
        builder.setTitle(R.string.ss_hint);
        builder.setMessage(R.string.detail_show_large_image_dlg);
        // The confirm action is the listener class built with this fragment; cancel only closes
        // the dialog.
        builder.setPositiveButton(getString(R.string.ss_confirm), new AnswerDetailFragment$15(this));
        builder.setNegativeButton(getString(R.string.ss_cancel), null);
        builder.show();
    }

    /** The swipe (right) leaves the page: its popups go first. */
    public void dismissOnSwipe() {
        if (!isActivityFinished() && getAnswerActivity().titleBar != null) {
            getAnswerActivity().titleBar.dismissPopups();
        }
    }

    public void exitPage() {
        if (!isActivityFinished()) {
            // The event label tells the closing route apart: back_gesture here, page_close_button
            // and page_close_key for the bar button and the back key.
            getAnswerActivity().closeWithEvent("back_gesture");
        }
    }

    /** Leaves the page's full-screen video. */
    public void hideFullscreen() {
        // Does nothing when no full-screen view is shown.
        if (this.fullscreenFrame.getVisibility() != View.VISIBLE) {
            return;
        }
        this.fullscreenFrame.removeAllViews();
        this.fullscreenFrame.setVisibility(View.GONE);
        if (this.customViewCallback != null) {
            // The web view is told its custom view is gone, and the callback is dropped so it is
            // not called twice.
            this.customViewCallback.onCustomViewHidden();
            this.customViewCallback = null;
        }
        if (this.videoFullscreen != null) {
            this.videoFullscreen.onFullscreen(false);
        }
    }

    private void showFullscreen(View view, WebChromeClient.CustomViewCallback callback) {
        // Only one custom view at a time: a second one is refused at once through its own
        // callback.
        if (this.fullscreenFrame.getVisibility() == View.VISIBLE) {
            callback.onCustomViewHidden();
            return;
        }
        this.customViewCallback = callback;
        this.fullscreenFrame.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.fullscreenFrame.setVisibility(View.VISIBLE);
        this.fullscreenFrame.requestFocus();
        if (this.videoFullscreen != null) {
            // The full-screen listener given to setVideoFullscreen, if any, is told of the change.
            this.videoFullscreen.onFullscreen(true);
        }
    }

    /** The answer's page: other pages of the site open in place, the app's own links go to their screens. */
    private final class AnswerWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            // http and https return false, so the web view loads them itself.
            if ("http".equals(scheme) || "https".equals(scheme)) {
                return false;
            }
            // The two image hosts of this scheme ask for images; every other link, e.g. an sslocal
            // one, goes to AdUrlHandler, and returning true keeps the web view from loading it.
            if ("bytedance".equals(scheme) && ("toggle_image".equals(uri.getHost()) || "origin_image".equals(uri.getHost()))) {
                onShowImagesAsked();
            } else {
                AdUrlHandler.tryOpenUrl(AnswerDetailFragment.this.context, url, null);
            }
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if (AnswerDetailFragment.this.detailState != null) {
                // contentLoaded is false from a page's start until onPageFinished.
                AnswerDetailFragment.this.detailState.contentLoaded = false;
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Either this or full progress in AnswerChromeClient hides the loading view; hiding it
            // twice is harmless.
            hideLoading();
            if (AnswerDetailFragment.this.detailState != null) {
                AnswerDetailFragment.this.detailState.contentLoaded = true;
            }
        }
    }

    /** The page's progress and its full-screen video. */
    private final class AnswerChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (newProgress >= 100) {
                hideLoading();
            }
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            showFullscreen(view, callback);
        }

        @Override
        public void onHideCustomView() {
            hideFullscreen();
        }
    }

    // DetailWidgetListener: the screen's bars

    @Override
    public void handleBack() {
        if (!isActivityFinished()) {
            getAnswerActivity().closeWithEvent("page_close_button");
        }
    }

    @Override
    public void handleBackPressed() {
        // Order matters: a full-screen video closes first, then the web page goes back in its
        // history, and only then does the screen close.
        if (this.fullscreenFrame != null && this.fullscreenFrame.getVisibility() == View.VISIBLE) {
            hideFullscreen();
        } else if (this.detailState != null && this.detailState.webView.canGoBack()) {
            this.detailState.webView.goBack();
        } else if (!isActivityFinished()) {
            getAnswerActivity().closeWithEvent("page_close_key");
        }
    }

    @Override
    public void handleInfoBack() {
        // Never closes the screen; with no history it does nothing.
        if (this.detailState != null && this.detailState.webView.canGoBack()) {
            this.detailState.webView.goBack();
        }
    }

    @Override
    public void closeWebpage() {
        if (!isActivityFinished()) {
            // Finishes without a close event, unlike handleBack.
            getActivity().finish();
        }
    }

    @Override
    public void showMoreMenu() {
        if (this.articleItem != null) {
            this.shareHelper.showDetailMenuWithCtrl(this.articleItem, null, this.adId);
        }
    }

    @Override
    public void sharePage() {
        if (this.articleItem != null) {
            this.shareHelper.share(this.articleItem, this.adId, true);
        }
    }

    @Override
    public void onFavorClick() {
        if (this.articleItem != null) {
            // The label is chosen before toggling: an answer already favored logs
            // unfavorite_button.
            reportItemEvent(this.articleItem.userRepin ? "unfavorite_button" : "favorite_button", this.articleItem);
            toggleFavorite();
        }
    }

    @Override
    public void shareWithWay(int way) {
        if (this.articleItem != null) {
            this.shareHelper.shareTo(way, this.articleItem);
        }
    }

    /** Goes down to the comments (loading them if not yet), or from them back to the answer's top. */
    @Override
    public void openComments() {
        DetailViews views = this.detailState;
        if (views == null) {
            return;
        }
        // Example: with the list's top at 2400, scrollY 2500 means the comments are shown, so the
        // page returns to the top; at scrollY 800 it scrolls down to 2400 and loads the first
        // comments if needed.
        if (views.scrollView.getScrollY() >= views.listView.getTop()) {
            this.headerPassed = false;
            views.scrollView.resetScrollState(true);
        } else {
            views.scrollView.smoothScrollTo(0, views.listView.getTop());
            ensureCommentsLoaded();
        }
    }

    @Override
    public void openCommentInput() {
        // No input when comments are banned on tab 0, the activity is going, or it has no
        // presenter.
        if (hasCommentDisabled() || isActivityFinished() || getAnswerActivity().detailPresenter == null) {
            return;
        }
        getAnswerActivity().detailPresenter.sendReply("", 0L, true);
    }

    @Override
    public void logBarEvent(String label, JSONObject extra) {
        EventLogger.onEvent(this.context, "detail", label, this.groupId, this.itemId, extra);
    }

    // DetailView, NotifyHost and the comments posted

    @Override
    public void setVideoFullscreen(IVideoFullscreen videoFullscreen) {
        this.videoFullscreen = videoFullscreen;
    }

    /**
     * How much of the answer was read, in percent: the deepest the page was scrolled, a screen
     * added, of the page's height (the comment dialog posts it as the comment's read_pct).
     */
    @Override
    public int getItemType() {
        DetailViews views = this.detailState;
        PageRecord record = getPageRecord();
        // Returns 0 before the views exist or while the web view has no height, which also avoids
        // dividing by zero.
        if (views == null || views.webView.getHeight() <= 0) {
            return 0;
        }
        int read = (record != null ? record.maxScrollHeight : 0) + getSwipeOverlayHeight();
        // Example: deepest scroll 1500, screen 1000 and page 5000 give 2500 * 100 / 5000 = 50; a
        // deepest scroll of 4500 gives 110, capped at 100.
        return Math.min(100, read * 100 / views.webView.getHeight());
    }

    /** How long the answer was read, in ms (the comment dialog posts it as the comment's stay time). */
    @Override
    public long getStayTime() {
        // 0 until the first resume has made the monitor.
        return this.articleMonitor != null ? this.articleMonitor.getStayTime() : 0L;
    }

    @Override
    public long getAdId() {
        return this.adId;
    }

    @Override
    public FeedItem getItem() {
        return this.articleItem;
    }

    @Override
    public long getThreadId() {
        return this.groupId;
    }

    @Override
    public int getMode() {
        return this.articleItem != null ? this.articleItem.getDisplayType() : 0;
    }

    /** The reader's comment goes on top of the list. */
    @Override
    public void onPosted(CommentItem comment) {
        DetailViews views = this.detailState;
        DetailCell cell = DetailCell.fromComment(comment);
        // A comment that yields no cell is not shown.
        if (views == null || cell == null) {
            return;
        }
        BaseDetailPageView.showPosted(views.commentTabs, views.adapter, cell);
        updateBottomBarOnScroll(views);
    }

    // ArticleDetailPresenter.DetailLoadListener

    @Override
    public void onDetailLoaded(Article article, ArticleDetailModel model) {
        // A null model keeps the current detail; refreshContent reloads only when the source URL
        // changed.
        if (model != null) {
            setDetailInfo(model);
            refreshContent();
        }
    }

    @Override
    public void onInfoLoaded(Article article, ArticleInfo info) {
    }
}
