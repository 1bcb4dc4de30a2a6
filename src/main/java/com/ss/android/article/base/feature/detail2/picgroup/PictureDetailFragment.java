/*
 * Runs the picture gallery page around one PictureDetailHolder that onCreateView builds and stores
 * in pageState, and that every later method reads. onActivityCreated shows the content, then asks
 * for the first comment page. Page results come back through the handler into handleMsg, and the
 * comment bar's isLoadingComments flag keeps at most one request in flight. The comment panel
 * slides in and out by animating the swipe-back layout, guarded by the bar's visible and animating
 * flags. Reaching the last picture asks for the group's information once, and onInfoLoaded binds
 * it into the gallery layout.
 */
package com.ss.android.article.base.feature.detail2.picgroup;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ListView;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.common.utility.collection.WeakHandler;
import com.ss.android.action.ActionController;
import com.ss.android.action.comment.data.CommentItem;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.feature.app.monitor.ArticleMonitor;
import com.ss.android.article.base.feature.detail.model.ArticleDetailModel;
import com.ss.android.article.base.feature.detail.model.ArticleInfo;
import com.ss.android.article.base.feature.detail.model.DetailCell;
import com.ss.android.article.base.feature.detail.presenter.CommentListState;
import com.ss.android.article.base.feature.detail.presenter.CommentLoadRequest;
import com.ss.android.article.base.feature.detail.presenter.CommentTabGroup;
import com.ss.android.article.base.feature.detail.presenter.NotifyViewController;
import com.ss.android.article.base.feature.detail2.BaseDetailPageView;
import com.ss.android.article.base.feature.detail2.adapter.CommentListAdapter;
import com.ss.android.article.base.feature.detail2.loader.ArticleDetailParams;
import com.ss.android.article.base.feature.detail2.picgroup.panel.PictureCommentBar;
import com.ss.android.article.base.feature.detail2.picgroup.panel.PictureDetailHolder;
import com.ss.android.article.base.feature.detail2.picgroup.view.PictureDetailLayout;
import com.ss.android.article.base.feature.detail2.picgroup.view.PictureDetailPageChangeListener;
import com.ss.android.article.base.feature.detail2.presenter.ArticleDetailPresenter;
import com.ss.android.article.base.feature.detail2.view.NewDetailActivity;
import com.ss.android.article.base.feature.detail2.widget.DetailTitleBar;
import com.ss.android.article.base.feature.model.Article;
import com.ss.android.article.base.feature.video.IVideoFullscreen;
import com.ss.android.article.base.ui.LoadingFlashView;
import com.ss.android.article.base.ui.ScrollNotifyWebView;
import com.ss.android.article.base.ui.SwipeBackLayout;
import com.ss.android.common.event.EventLogger;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.detail.R;
import com.ss.android.model.FeedItem;
import com.ss.android.model.ItemType;

import org.json.JSONObject;

/**
 * The picture gallery page of the detail screen. A native gallery (group type 0) shows its
 * pictures in a PictureDetailLayout, a wap gallery shows the article's page in a web view; both
 * open the comment panel over the gallery, whose list loads the group's comments page by page.
 */
public class PictureDetailFragment extends Fragment
        implements BaseDetailPageView, DetailTitleBar.OnUserAvatarClickListener, PictureDetailLayout.PictureDetailCallback {
    /**
     * The two msg.what values that carry a comment page's result; handleMsg sends every other
     * message on to commentPresenter.
     */
    private static final int MSG_COMMENTS_LOADED = 1003;
    private static final int MSG_COMMENTS_FAILED = 1004;

    public Context context;
    public AppData appSettings;
    public ArticleDetailParams detailParams;
    public Article article;
    public long adId;
    public View rootView;
    public PictureDetailHolder pageState;
    /**
     * Handles the messages that are not comment results, and opens the reply input for
     * openCommentInput.
     */
    public NotifyViewController commentPresenter;
    /** The comment input to open once the comment panel is up (0: none). */
    public int pendingCommentType;
    /** The ad under the comments has been scrolled into view. */
    public boolean isAdDisplayed;
    /** The comment list was refreshed once the ad showed. */
    public boolean isPageReady;
    /** A scroll of the comment list is still to settle (the list is not at rest). */
    public boolean hasPendingScroll;
    /** Only a touch above this height starts the screen's swipe back on a native gallery. */
    public int maxScrollOffset;
    /**
     * Cache for getOrCreatePageEntry; it is replaced only when PageRecord.of returns a non-null
     * record.
     */
    private PageRecord pageEntry;
    /** The group's information (its related galleries and ad) was asked once its last picture showed. */
    private boolean infoAsked;
    /**
     * Only ever grows, through updateTimerProgress.
     */
    private int maxScrollY;
    private IVideoFullscreen videoFullscreen;
    /**
     * Comment load results are sent through this handler and arrive in handleMsg.
     */
    private final WeakHandler handler = new WeakHandler(this);
    /**
     * Started in onResume and stopped in onPause, so getStayTime counts only the time the page was
     * in the foreground.
     */
    private final ArticleMonitor readMonitor = new ArticleMonitor("picture_detail");

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = getActivity();
        this.appSettings = AppData.getInstance();
        // The host must be a NewDetailActivity; any other activity makes this cast throw. The
        // article, ad id and parameters are all read from it.
        this.detailParams = ((NewDetailActivity) getActivity()).getDetailParams();
        this.article = this.detailParams.article;
        this.adId = this.detailParams.adId;
        this.commentPresenter = new NotifyViewController(getActivity(), ItemType.ARTICLE, this.handler,
                new ActionController(this.context), "detail");
        this.commentPresenter.initViews();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.picture_detail_fragment, container, false);
        // Half the screen height; for example, a 1920 px tall display gives 960.
        this.maxScrollOffset = getResources().getDisplayMetrics().heightPixels / 2;
        PictureDetailHolder holder = new PictureDetailHolder();
        holder.contentView = this.rootView;
        holder.loadingView = (LoadingFlashView) this.rootView.findViewById(R.id.picture_loading_view);
        holder.titleBar = (ScrollNotifyWebView) this.rootView.findViewById(R.id.picture_web_view);
        holder.swipeBackLayout = (SwipeBackLayout) this.rootView.findViewById(R.id.picture_comment_swipe_layout);
        holder.listView = (ListView) this.rootView.findViewById(R.id.picture_comment_list);
        holder.bottomBar = this.rootView.findViewById(R.id.picture_article_write_comment_layout);
        View overlay = this.rootView.findViewById(R.id.picture_comment_overlay);
        // One listener serves the whole bar: the back icon closes the panel, the more icon opens
        // the menu, and any other view opens the comment input.
        holder.commentBar = new PictureCommentBar(this, getResources(), this.rootView, overlay, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getId() == R.id.picture_article_comment_back_icon) {
                    closeComments();
                } else if (view.getId() == R.id.picture_article_comment_more) {
                    showMoreMenu();
                } else {
                    openCommentInput();
                }
            }
        });
        holder.commentBar.bindAnimationListeners();
        // The comment tabs for this group; handleMsg and openComments use only tab 0.
        holder.presenter = new CommentTabGroup(this.detailParams.groupId);
        holder.detailAdapter = new CommentListAdapter(this.context, this, null);
        holder.listView.setAdapter(holder.detailAdapter);
        // List scrolls are reported through DetailReportClickListener, which receives this
        // fragment.
        holder.listView.setOnScrollListener(new DetailReportClickListener(this));
        // The drag delegate and the finish listener both work on the holder built here.
        holder.swipeBackLayout.setSwipeBackDelegate(new PicGroupSwipeDragListener(this, holder));
        holder.swipeBackLayout.setOnFinishListener(new PicGroupSwipeBackListener(holder));
        // Only one of the gallery layout and the web view is made visible, depending on the group
        // type.
        if (isPictureNative()) {
            PictureDetailLayout layout = (PictureDetailLayout) this.rootView.findViewById(R.id.picture_detail_layout);
            layout.setVisibility(View.VISIBLE);
            layout.setCallback(this);
            // The layout is stored on the comment bar; refreshContent and onInfoLoaded later reach
            // it through holder.commentBar.detailLayout.
            holder.commentBar.detailLayout = layout;
        } else {
            holder.titleBar.setVisibility(View.VISIBLE);
            // JavaScript is on so the gallery's page can run its scripts; scroll changes go to
            // PicGroupProgressListener.
            holder.titleBar.getSettings().setJavaScriptEnabled(true);
            holder.titleBar.setOnScrollChangeListener(new PicGroupProgressListener(this));
            holder.titleBar.setDownloadListener(new PicGroupDownloadListener(this));
        }
        // pageState is assigned only after the holder is fully built, so a method that finds it
        // non-null sees every view set.
        this.pageState = holder;
        return this.rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        NewDetailActivity activity = (NewDetailActivity) getActivity();
        // The screen's own swipe view gets a gallery-aware delegate, created with false.
        activity.swipeView.setSwipeBackDelegate(new PicGroupSwipeBackCallback(this, false));
        // The content is shown first, then the first comment page is requested; loadMoreComments
        // returns early if a request is already out.
        refreshContent();
        loadMoreComments();
    }

    @Override
    public void onResume() {
        super.onResume();
        this.readMonitor.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        this.readMonitor.stop();
    }

    /** Shows the loaded gallery: its pictures, or its page in the web view. */
    @Override
    public void refreshContent() {
        PictureDetailHolder holder = this.pageState;
        ArticleDetailModel detail = this.detailParams.detailInfo;
        // Nothing happens before the views exist or while the article is unknown.
        if (holder == null || this.article == null) {
            return;
        }
        if (isPictureNative()) {
            PictureDetailLayout layout = holder.commentBar.detailLayout;
            layout.article = this.article;
            layout.setArticleDetail(detail);
            // The pager is set up only on the first call while adapter is null; later calls, such
            // as from onDetailLoaded, only rebind the detail through setArticleDetail.
            if (layout.adapter == null) {
                // the group's pictures are the article's gallery, which the layout's pages and
                // captions read
                if (detail != null && detail.pictureList != null) {
                    // Without a picture list the article keeps its current relatedArticles.
                    this.article.relatedArticles = detail.pictureList;
                }
                layout.adapter = layout.new PictureAdapter(this.context, this.article);
                layout.viewPager.setAdapter(layout.adapter);
                layout.viewPager.addOnPageChangeListener(new PictureDetailPageChangeListener(layout));
                layout.updateCaption();
            }
        } else {
            // (a detail's sourceUrl is its content, not an address)
            String url = this.article.articleUrl;
            // The page loads only when the URL is non-empty and differs from the one shown, so
            // repeated refreshes do not reload it.
            if (!AppHelpers.isEmpty(url) && !url.equals(holder.titleBar.getUrl())) {
                holder.titleBar.loadUrl(url);
            }
        }
    }

    public boolean isPictureNative() {
        // True for a native gallery (group type 0); every native-versus-web branch in this class
        // goes through here.
        return this.detailParams.isTypeZeroFlagged();
    }

    public boolean isPictureInWebView() {
        return !isPictureNative();
    }

    /**
     * True only when the holder, its comment bar and the bar's gallery layout all exist.
     */
    public boolean ensureDetailLayout(PictureDetailHolder holder) {
        return holder != null && holder.commentBar != null && holder.commentBar.detailLayout != null;
    }

    public boolean ensureDetailViewHolder(PictureDetailHolder holder) {
        return holder != null && holder.commentBar != null && holder.listView != null;
    }

    public boolean isActivityFinishing() {
        // A detached fragment counts as finishing, so callers can cast getActivity() safely once
        // this returns false.
        return getActivity() == null || getActivity().isFinishing();
    }

    /** Keeps the comment bar's idea of where the list stands. */
    public void onListScrolled(PictureDetailHolder holder) {
        ListView listView = holder.listView;
        View first = listView.getChildAt(0);
        // The first child's top is negative once it is scrolled partly away; a top of -40 gives an
        // offset of 40, and an empty list gives 0.
        int offset = first != null ? -first.getTop() : 0;
        holder.commentBar.scrollOffset = offset;
        // The list counts as at top only when position 0 is first and nothing of it is scrolled
        // off. For example, position 0 with offset 40 is not at top.
        holder.commentBar.atTop = listView.getFirstVisiblePosition() == 0 && offset <= 0;
        this.hasPendingScroll = !holder.commentBar.atTop;
    }

    public boolean isLoadingComments() {
        // The in-flight flag lives on the comment bar; with no views yet this returns false.
        return this.pageState != null && this.pageState.commentBar.isLoadingComments;
    }

    /** Asks the server for the next page of the group's comments. */
    public void loadMoreComments() {
        PictureDetailHolder holder = this.pageState;
        // At most one page request may be out at a time; handleMsg clears the flag on success or
        // failure.
        if (holder == null || this.article == null || isLoadingComments()) {
            return;
        }
        holder.commentBar.isLoadingComments = true;
        BaseDetailPageView.loadComments(this.context, this.handler, holder.presenter, this.article);
    }

    @Override
    public void handleMsg(Message msg) {
        // Anything other than a comment result belongs to commentPresenter.
        if (msg.what != MSG_COMMENTS_LOADED && msg.what != MSG_COMMENTS_FAILED) {
            this.commentPresenter.handleMessage(msg);
            return;
        }
        PictureDetailHolder holder = this.pageState;
        // Results that arrive after the screen has started closing are dropped.
        if (holder == null || isActivityFinishing()) {
            return;
        }
        // Both flags are cleared on success and on failure, so the next loadMoreComments can go
        // out.
        holder.presenter.loadedFlags[0] = false;
        holder.commentBar.isLoadingComments = false;
        CommentLoadRequest request = (CommentLoadRequest) msg.obj;
        // A failure, or a success with no state, leaves the current list as it is.
        if (msg.what == MSG_COMMENTS_LOADED && request.commentState != null) {
            CommentListState state = holder.presenter.tabs[0];
            // The new page is merged into tab 0's state. The adapter then gets that tab's whole
            // comment list, and the bar takes the server's total.
            state.mergeFrom(request.commentState);
            holder.commentBar.commentTotal = state.totalNumber;
            holder.detailAdapter.setItems(state.comments);
            holder.detailAdapter.notifyDataSetChanged();
        }
    }

    /** The deepest the reader scrolled the gallery's page. */
    public void updateTimerProgress(int scrollY) {
        // Keeps the deepest offset: scrolling to 1200 and then back to 300 leaves 1200.
        this.maxScrollY = Math.max(this.maxScrollY, scrollY);
    }

    public PageRecord getOrCreatePageEntry() {
        // PageRecord.of gets the previous entry and the web view, which is null when there is no
        // holder.
        PageRecord entry = PageRecord.of(this.pageEntry, this.pageState != null ? this.pageState.titleBar : null);
        // A null result is returned as is and leaves the cached entry unchanged.
        return entry != null ? (this.pageEntry = entry) : null;
    }

    public void logSlideDetail(String label) {
        logEvent("slide_detail", label, null);
    }

    public void logDetail(String label) {
        logEvent("detail", label, null);
    }

    public void logDetailWithItem(String label, Article item) {
        JSONObject extra = new JSONObject();
        // A failed put is ignored; the event is still logged with whatever fields went in.
        try {
            extra.put("item_id", item.itemId);
            extra.put("aggr_type", item.aggrType);
        } catch (Exception ignored) {
        }
        logEvent("slide_detail", label, extra);
    }

    private void logEvent(String tag, String label, JSONObject extra) {
        // An empty label logs nothing. Every event carries the group id and the ad id.
        if (!AppHelpers.isEmpty(label)) {
            EventLogger.onEvent(this.context, tag, label, this.detailParams.groupId, this.adId, extra);
        }
    }

    /** Favors the gallery, or takes the favor back, and tells the server. */
    public void toggleFavorite() {
        Article item = this.article;
        if (item == null) {
            return;
        }
        // The bottom bar's visibility is set from item.userRepin as it reads after the toggle.
        BaseDetailPageView.toggleFavor(this.context, item, this.adId);
        if (!isActivityFinishing()) {
            ((NewDetailActivity) getActivity()).setBottomBarVisible(item.userRepin);
        }
    }

    private void closeComments() {
        PictureDetailHolder holder = this.pageState;
        // Closes only when the panel is showing and no slide is running, so repeated taps cannot
        // start overlapping animations.
        if (holder != null && holder.commentBar.isCommentVisible && !holder.commentBar.isAnimating) {
            holder.commentBar.slideOutAnimation = AnimationUtils.loadAnimation(this.context, R.anim.slide_out_bottom);
            holder.commentBar.slideOutAnimation.setAnimationListener(holder.commentBar.slideOutListener);
            // The slide-out listener on the comment bar receives the animation's events.
            holder.swipeBackLayout.startAnimation(holder.commentBar.slideOutAnimation);
        }
    }

    // DetailWidgetListener: the screen's bars

    @Override
    public void openComments() {
        PictureDetailHolder holder = this.pageState;
        // The same guard as closeComments, reversed: the panel opens only when it is hidden and
        // not animating.
        if (holder == null || holder.commentBar.isCommentVisible || holder.commentBar.isAnimating) {
            return;
        }
        // The overlay is shown before the slide starts, so it is in place during the animation.
        holder.commentBar.overlayView.setVisibility(View.VISIBLE);
        holder.commentBar.slideInAnimation = AnimationUtils.loadAnimation(this.context, R.anim.slide_in_from_bottom_quick);
        holder.commentBar.slideInAnimation.setAnimationListener(holder.commentBar.slideInListener);
        holder.swipeBackLayout.startAnimation(holder.commentBar.slideInAnimation);
        ((NewDetailActivity) getActivity()).animateTitleBar(true);
        // The first open with an empty tab fetches a page, but only when the network is up.
        if (holder.presenter.tabs[0].comments.isEmpty() && NetworkUtils.isNetworkAvailable(this.context)) {
            loadMoreComments();
        }
    }

    @Override
    public void openCommentInput() {
        if (this.commentPresenter != null) {
            // An empty reply with no target id opens a top-level comment input; the pending type
            // is then cleared to 0.
            this.commentPresenter.sendReply("", 0L, true);
            this.pendingCommentType = 0;
        }
    }

    @Override
    public void handleBackPressed() {
        // Back closes an open comment panel first; only a second back leaves the detail screen.
        if (this.pageState != null && this.pageState.commentBar.isCommentVisible) {
            closeComments();
        } else if (!isActivityFinishing()) {
            ((NewDetailActivity) getActivity()).exitDetail();
        }
    }

    @Override
    public void closeWebpage() {
        if (!isActivityFinishing()) {
            // Finishes the activity directly and skips the exitDetail path that handleBackPressed
            // uses.
            getActivity().finish();
        }
    }

    @Override
    public void showMoreMenu() {
        // The more button is logged before the presenter call; the log is written even if the
        // activity is finishing.
        logSlideDetail("more_button");
        if (!isActivityFinishing()) {
            ((ArticleDetailPresenter) ((NewDetailActivity) getActivity()).getPresenter()).setFavorite(true);
        }
    }

    @Override
    public void sharePage() {
        logSlideDetail("share_button");
        if (!isActivityFinishing()) {
            ((ArticleDetailPresenter) ((NewDetailActivity) getActivity()).getPresenter()).setFavorite(false);
        }
    }

    @Override
    public void onFavorClick() {
        toggleFavorite();
    }

    @Override
    public void shareWithWay(int way) {
        // Sharing in a chosen way logs the same label as the share button.
        logSlideDetail("share_button");
        if (!isActivityFinishing()) {
            ((ArticleDetailPresenter) ((NewDetailActivity) getActivity()).getPresenter()).updateItem(way, this.article);
        }
    }

    @Override
    public void logBarEvent(String label, JSONObject extra) {
        logEvent("slide_detail", label, extra);
    }

    @Override
    public void onUserAvatarClicked() {
        logSlideDetail("head_image_click");
    }

    // the screen's detail, notify and comment callbacks

    @Override
    public void setVideoFullscreen(IVideoFullscreen videoFullscreen) {
        this.videoFullscreen = videoFullscreen;
    }

    /** How long the gallery was looked at, in ms (a posted comment carries it). */
    @Override
    public long getStayTime() {
        // Reads the monitor that onResume starts and onPause stops.
        return this.readMonitor.getStayTime();
    }

    @Override
    public long getAdId() {
        return this.adId;
    }

    @Override
    public FeedItem getItem() {
        return this.article;
    }

    @Override
    public int getMode() {
        // 0 when no article is loaded.
        return this.article != null ? this.article.getDisplayType() : 0;
    }

    @Override
    public void onPosted(CommentItem comment) {
        PictureDetailHolder holder = this.pageState;
        // A comment that converts to a null cell leaves both the count and the list unchanged.
        DetailCell cell = DetailCell.fromComment(comment);
        if (holder != null && cell != null) {
            holder.commentBar.commentTotal++;
            // the reader's comment goes on top of the list, as on the article page
            BaseDetailPageView.showPosted(holder.presenter, holder.detailAdapter, cell);
        }
    }

    @Override
    public void onDetailLoaded(Article item, ArticleDetailModel model) {
        // A null model keeps the earlier detailInfo and does not refresh.
        if (model != null) {
            this.detailParams.detailInfo = model;
            refreshContent();
        }
    }

    // PictureDetailLayout.PictureDetailCallback: the gallery's retry and its end

    /** The gallery's retry: the screen loads the group again (as its error view's retry does). */
    @Override
    public void onRetryClicked() {
        if (!isActivityFinishing()) {
            ((ArticleDetailPresenter) ((NewDetailActivity) getActivity()).getPresenter()).loadArticle();
        }
    }

    /**
     * The last page of the gallery shows: the group's information is asked once, whose related
     * galleries and ad the gallery shows after its pictures (onInfoLoaded).
     */
    @Override
    public void onReachedEnd() {
        // infoAsked makes the request go out once per fragment, however often the last page shows.
        if (this.infoAsked || this.article == null || isActivityFinishing()) {
            return;
        }
        ArticleDetailPresenter presenter = (ArticleDetailPresenter) ((NewDetailActivity) getActivity()).getPresenter();
        // The flag is set only when a loader exists, so a later call can still ask if the loader
        // was missing this time.
        if (presenter.dataLoader != null) {
            this.infoAsked = true;
            presenter.dataLoader.loadArticleInfo(this.article.getItemKey(), this.article, this.detailParams.detailSource,
                    (item, info) -> onInfoLoaded(item, info));
        }
    }

    @Override
    public void onInfoLoaded(Article item, ArticleInfo info) {
        PictureDetailHolder holder = this.pageState;
        // The information is kept on the comment bar and bound into the gallery layout only for a
        // native gallery whose layout exists.
        if (info != null && holder != null && holder.commentBar.detailLayout != null) {
            holder.commentBar.articleInfo = info;
            holder.commentBar.detailLayout.setBindArticleInfo(info);
        }
    }
}
