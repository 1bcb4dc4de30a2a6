/*
 * Runs the video detail page. onCreate copies the ids from NewDetailActivity's parameters;
 * onActivityCreated builds the player controller. When the article is already known, playback, the
 * first comment page and the info request start at once; otherwise onDetailLoaded starts the same
 * three when the article arrives. commentTask keeps one comment request in flight until handleMsg
 * clears it. onPause pauses a playing video and marks it through shouldResumeVideo, so onResume
 * can continue it unless the video has completed.
 */
package com.ss.android.article.base.feature.detail2.video;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.common.utility.collection.WeakHandler;
import com.ss.android.action.ActionController;
import com.ss.android.action.comment.data.CommentItem;
import com.ss.android.ad.click.AdModel;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.feature.app.monitor.ArticleMonitor;
import com.ss.android.article.base.feature.detail.model.ArticleDetailModel;
import com.ss.android.article.base.feature.detail.model.ArticleInfo;
import com.ss.android.article.base.feature.detail.model.DetailCell;
import com.ss.android.article.base.feature.detail.presenter.CommentLoadRequest;
import com.ss.android.article.base.feature.detail.presenter.CommentLoadTask;
import com.ss.android.article.base.feature.detail.presenter.NotifyViewController;
import com.ss.android.article.base.feature.detail2.DetailModelHolder;
import com.ss.android.article.base.feature.detail2.BaseDetailPageView;
import com.ss.android.article.base.feature.detail2.loader.ArticleDetailParams;
import com.ss.android.article.base.feature.detail2.presenter.ArticleDetailPresenter;
import com.ss.android.article.base.feature.detail2.video.info.InfoHolder;
import com.ss.android.article.base.feature.detail2.view.NewDetailActivity;
import com.ss.android.article.base.feature.detail2.widget.DetailErrorView;
import com.ss.android.article.base.feature.model.Article;
import com.ss.android.article.base.feature.share.ArticleShareHelper;
import com.ss.android.article.base.feature.video.IMediaViewLayout;
import com.ss.android.article.base.feature.video.IVideoController;
import com.ss.android.article.base.feature.video.IVideoFullscreen;
import com.ss.android.article.base.feature.video.ThirdVideoPartnerData;
import com.ss.android.article.common.video.VideoManager;
import com.ss.android.common.event.EventLogger;
import com.ss.android.common.ui.view.SwipeOverlayFrameLayout;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.detail.R;
import com.ss.android.model.FeedItem;
import com.ss.android.model.ItemType;
import com.ss.android.newmedia.util.AdUrlHandler;
import com.ss.android.common.util.AppUtils;

import com.ss.android.common.util.AppHelpers;

import java.util.EnumSet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The video page of the detail screen: the article's video in the player at the top (played at
 * once on Wi-Fi or once allowed, asked first on a mobile network), the page's information and
 * comments below it (its InfoHolder), the extended link's panel under the player; a swipe to the
 * right closes the page.
 */
public class VideoDetailFragment extends Fragment implements BaseDetailPageView, DetailModelHolder, com.ss.android.article.base.feature.detail2.ArticleDetail {
    public Context context;
    public AppData appConfig;
    public ArticleDetailParams detailParams;
    public Article article;
    public long groupId;
    /**
     * Package-private, like adId; setArticle replaces both ids with the article's own.
     */
    long itemId;
    long adId;
    /** The detail's content (its praise link). */
    public ArticleDetailModel detailExtra;
    /** The page's information, related videos and comments under the player. */
    public InfoHolder detailViews;
    /** The window's top and bottom of the page's list, once laid out. */
    public int[] visibleRegion;
    /** The extended link's panel, kept just below the player. */
    public View extendView;
    public DetailErrorView loadingView;
    public NotifyViewController detailActionPresenter;
    public ArticleShareHelper adPresenter;
    /** The ad id a report of the page goes with. */
    public long reportExtra;
    /**
     * Set in onPause only when the video was playing; onResume reads it once and clears it.
     */
    public boolean shouldResumeVideo;
    /**
     * Set when scheduleCommentScroll actually moves the list; reset() clears it.
     */
    public boolean commentsLoadedOnce;
    /**
     * True once the list has jumped to the comments. It blocks further jumps until openComments or
     * reset clears it, and onResume posts DetailResumeRunnable while it is set.
     */
    public boolean jumpToComment;
    /**
     * Set by setClicked and by toggleNotifyView.
     */
    public boolean disableAlbumEvent;
    public boolean isFullscreenOpen;
    public boolean relatedPlayed;
    /**
     * Both scroll values go back to 0 in reset.
     */
    public int scrollPosition;
    public int scrollTop;
    /** The partner app the page's video comes from (its banner in the info panel), when it has one. */
    public ThirdVideoPartnerData thirdPartnerData;

    /**
     * Comment results and presenter messages come back through here into handleMsg.
     */
    private final WeakHandler handler = new WeakHandler(this);
    private ViewGroup playerContainer;
    /**
     * May be null when VideoManager makes no controller; every use checks for that.
     */
    private IVideoController videoController;
    private IVideoFullscreen videoFullscreen;
    /**
     * Set through setVideoCompleted and cleared when playback starts; it stops onResume from
     * resuming a finished video.
     */
    private boolean videoCompleted;
    /**
     * Non-null while a comment page request is out; handleMsg clears it on either result.
     */
    private CommentLoadTask commentTask;
    private final ArticleMonitor readMonitor = new ArticleMonitor("video_detail");

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = getActivity();
        this.appConfig = AppData.getInstance();
        this.detailParams = ((NewDetailActivity) getActivity()).getDetailParams();
        this.article = detailParams.article;
        this.groupId = detailParams.groupId;
        this.itemId = detailParams.itemId;
        this.adId = detailParams.adId;
        // Starts as the page's ad id.
        this.reportExtra = detailParams.adId;
        this.detailExtra = detailParams.detailInfo;
        this.detailActionPresenter = new NotifyViewController(getActivity(), ItemType.ARTICLE, handler,
                new ActionController(context), "detail");
        // The share helper uses the same action presenter, and its share events go to
        // DetailShareActionListener.
        this.adPresenter = new ArticleShareHelper(getActivity(), new ActionController(context), detailActionPresenter, 200);
        this.adPresenter.shareListener = new DetailShareActionListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.video_detail_fragment, container, false);
        ((SwipeOverlayFrameLayout) view).setOnSwipeListener(new DetailSwipeBackListener(this));
        playerContainer = (ViewGroup) view.findViewById(R.id.video_detail_player);
        extendView = view.findViewById(R.id.video_detail_extend);
        loadingView = (DetailErrorView) view.findViewById(R.id.video_detail_loading);
        loadingView.setOnRetryClickListener(new DetailBackClickListener(this));
        // AnchorLayoutListener is given the player container and listens for layout passes on it.
        playerContainer.getViewTreeObserver().addOnGlobalLayoutListener(new AnchorLayoutListener(this, playerContainer));
        detailViews = new InfoHolder(this, (ViewGroup) view.findViewById(R.id.video_detail_content));
        // The list exists only when InfoHolder's layout provides one; the scroll and layout
        // listeners depend on it.
        if (detailViews.listView != null) {
            detailViews.listView.setOnScrollListener(new DetailListScrollListener(this));
            detailViews.listView.getViewTreeObserver().addOnGlobalLayoutListener(new DetailAnchorLayoutListener(this));
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initViews runs here, after onCreateView, when the fragment's views exist.
        detailActionPresenter.initViews();
        // The controller plays inside playerContainer with no control flags; the page registers as
        // its detail listener.
        videoController = VideoManager.getInstance().createController(context, playerContainer, false,
                EnumSet.noneOf(IMediaViewLayout.CtrlFlag.class));
        if (videoController != null) {
            videoController.setDetailPageListener(this);
        }
        // Without an article the page shows loading and waits for onDetailLoaded.
        if (article != null) {
            startPlayback();
            loadMoreComments();
            loadInfo();
        } else {
            loadingView.showLoading();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        readMonitor.start();
        // Resumes only a video that onPause paused, that has not completed, and that is still
        // paused.
        if (shouldResumeVideo && !videoCompleted && videoController != null && videoController.isVideoPaused()) {
            videoController.resumeVideo();
        }
        // Cleared whatever happened above, so one pause allows at most one resume.
        shouldResumeVideo = false;
        if (jumpToComment) {
            handler.post(new DetailResumeRunnable(this));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        readMonitor.stop();
        // Only a playing video is paused and marked, so a video the user paused stays paused.
        if (videoController != null && videoController.isVideoPlaying()) {
            videoController.pauseVideo();
            shouldResumeVideo = true;
        }
    }

    @Override
    public void onDestroy() {
        // The player's media is released before the fragment is torn down.
        if (videoController != null) {
            videoController.releaseMedia();
        }
        super.onDestroy();
    }

    /**
     * Plays the article's video in the page's player: at once on Wi-Fi or once playing on a mobile
     * network was allowed; otherwise the user is asked first.
     */
    public void startPlayback() {
        if (article == null || videoController == null) {
            return;
        }
        // On a mobile network, unless appConfig.ready is set, the user must answer a dialog that
        // cannot be dismissed. The return comes before the loading view is hidden.
        if (!NetworkUtils.isWifi(context) && !appConfig.ready) {
            EventLogger.onEvent(context, "video", "net_alert_show", groupId, itemId);
            new AlertDialog.Builder(getActivity())
                    .setMessage(R.string.video_mobile_play_dlg_content)
                    .setPositiveButton(R.string.video_mobile_play, new NetAlertConfirmListener(this, context, groupId, itemId))
                    .setNegativeButton(R.string.video_mobile_stop, new NetAlertCancelListener(context, groupId, itemId))
                    .setCancelable(false)
                    .show();
            return;
        }
        // Playing starts from a fresh state, so an earlier completion does not block a later
        // resume.
        loadingView.setVisibility(View.GONE);
        videoCompleted = false;
        // The player is sized 16:9 to the screen width with integer division: 1080 px wide gives
        // 1080 * 9 / 16 = 607 px tall.
        int width = getResources().getDisplayMetrics().widthPixels;
        videoController.play(null, detailParams.category, article.title, adId, article, article.videoId, 0,
                width, width * 9 / 16, null, 0L, null, article.directPlay, null, null, null);
    }

    /** Plays the video again (the error view's retry, a play click before the video came). */
    public void refreshDetailViews() {
        // No article means still loading, and no network shows the error view; only a known
        // article with a connection plays.
        if (article == null) {
            loadingView.showLoading();
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(context)) {
            loadingView.showError(false);
            return;
        }
        startPlayback();
    }

    /** A play state of the page's cover: 1 plays; the holder keeps whether the video plays. */
    public void setPlayState(int state, InfoHolder views) {
        // Only state 1 starts playback; every state refreshes the holder's isPlaying.
        if (state == 1) {
            startPlayback();
        }
        if (views != null) {
            views.isPlaying = videoController != null && videoController.isVideoPlaying();
        }
    }

    /** Scrolls the list to the comments, once the list has its rows. */
    public void scheduleCommentScroll() {
        // Skips when there is no list, or when the jump has already happened.
        if (detailViews == null || detailViews.listView == null || jumpToComment) {
            return;
        }
        // Jumps only when the list has rows beyond its headers. With 2 headers and 5 rows it
        // selects position 2. With only headers nothing changes and jumpToComment stays false, so
        // a later call can retry.
        if (detailViews.listView.getCount() > detailViews.listView.getHeaderViewsCount()) {
            commentsLoadedOnce = true;
            detailViews.listView.setSelection(detailViews.listView.getHeaderViewsCount());
            jumpToComment = true;
        }
    }

    /** Logs the show of a valid ad of the page. */
    public void reportAdShow(AdModel ad) {
        AdModel.reportShow(context, "detail_ad", ad, 1);
    }

    public boolean isLoadingComments() {
        // True while commentTask holds an unfinished request.
        return commentTask != null;
    }

    /** Loads the next page of the first comment tab (its result comes back to handleMsg). */
    public void loadMoreComments() {
        // Needs the article, the holder's comment data, and no request already out.
        if (article == null || detailViews == null || detailViews.commentData == null || commentTask != null) {
            return;
        }
        // The returned task marks the request as in flight until handleMsg clears it.
        commentTask = BaseDetailPageView.loadComments(context, handler, detailViews.commentData, article);
    }

    /**
     * Shows the article's title, digg row and publisher state in the info panel and asks the article's
     * information once (the answer comes to onInfoLoaded).
     */
    private void loadInfo() {
        if (article == null || detailViews == null) {
            return;
        }
        // The title, digg counts and subscribe state are drawn from the article at once; the
        // information answer later refreshes the counts.
        detailViews.adSection.article = article;
        detailViews.adSection.titleView.setText(article.title);
        detailViews.adSection.updateDiggCounts(true, detailViews.adSection.diggLayout, detailViews.adSection.buryLayout, false);
        detailViews.adSection.refreshSubscribeState();
        ArticleDetailPresenter presenter = (ArticleDetailPresenter) ((NewDetailActivity) getActivity()).getPresenter();
        // Without a data loader, no information is requested.
        if (presenter.dataLoader != null) {
            presenter.dataLoader.loadArticleInfo(article.getItemKey(), article, detailParams.detailSource, this::onInfoLoaded);
        }
    }

    public void logTrackEvent(String label, Article item) {
        // Logs under the given article's ids rather than the page's own.
        EventLogger.onEvent(context, "detail", label, item.groupId, item.itemId);
    }

    public void logDetailAction(String label) {
        EventLogger.onEvent(context, "detail", label, groupId, itemId);
    }

    /** The page's banner and abstract clicks. */
    public void logBannerEvent(String label) {
        EventLogger.onEvent(context, "video", label, groupId, itemId);
    }

    public void toggleFavorite() {
        NewDetailActivity activity = (NewDetailActivity) getActivity();
        if (activity != null) {
            activity.onFavorClicked();
        }
    }

    /** The list scrolled away from the player's top: the auto play's countdown over the ended video stops. */
    public void updateAutoPlayOnScroll(int scrollDelta) {
        // Only a positive delta stops the countdown; scrolling back or no movement leaves it
        // running.
        if (scrollDelta > 0 && videoController != null) {
            videoController.stopAutoPlayAnimation();
        }
    }

    /** The info panel's play state follows the page's player (the cover's play click reads it). */
    public void bindDetailInfo(InfoHolder views) {
        if (views != null) {
            views.isPlaying = videoController != null && videoController.isVideoPlaying();
        }
    }

    /** The related rows' impressions run only while the related area is inside the list on screen. */
    public void reportRelatedVisibility(InfoHolder views) {
        // Skips until the related pager exists and onCreateView's layout listener has filled
        // visibleRegion.
        if (views == null || views.videoInfo == null || views.videoInfo.relatedPager == null || visibleRegion == null) {
            return;
        }
        View area = views.videoInfo.rootContainer;
        int[] location = new int[2];
        area.getLocationInWindow(location);
        // Overlap test: the area's top must be above the visible bottom, and its bottom below the
        // visible top. With a visible region of {200, 1800}, a 400 px area at 1700 resumes; at
        // 1850 it pauses.
        if (area.getVisibility() == View.VISIBLE && location[1] < visibleRegion[1]
                && location[1] + area.getHeight() > visibleRegion[0]) {
            views.videoInfo.relatedPager.onResume();
        } else {
            views.videoInfo.relatedPager.onPause();
        }
    }

    /**
     * The partner banner of the page's video was clicked (fromPlayer: in the player, else in the info
     * panel): the video opens in the partner app when it is installed, else the app's download page opens.
     */
    public void onThirdPartnerClick(boolean fromPlayer) {
        ThirdVideoPartnerData partner = thirdPartnerData;
        if (partner == null || getActivity() == null) {
            return;
        }
        // Counts as installed only with a non-empty package name that the system reports as
        // installed.
        boolean installed = !AppHelpers.isEmpty(partner.packageName)
                && AppUtils.isPackageInstalled(context, partner.packageName);
        String url = installed ? partner.androidOpenUrl : partner.androidDownloadUrl;
        // An empty open or download URL does nothing.
        if (!AppHelpers.isEmpty(url)) {
            AdUrlHandler.openUrl(getActivity(), url);
        }
    }

    /** An album of the page was clicked (its dialog opens over the page): its show is not logged meanwhile. */
    public void setClicked(boolean clicked) {
        // While true, an album's show is not logged.
        disableAlbumEvent = clicked;
    }

    /** The album dialog over the page shows (true) or closed (false): album shows are logged again once it closed. */
    public void toggleNotifyView(boolean show) {
        disableAlbumEvent = show;
    }

    /** Favors the page's video, or takes the favor back, and tells the server (the favor button, through the screen's FavorPresenter). */
    @Override
    public void onFavorClick() {
        Article item = article;
        if (item == null) {
            return;
        }
        // Goes straight to the shared favor helper, with the page's ad id.
        BaseDetailPageView.toggleFavor(context, item, adId);
    }

    /** Where the page was opened from (the screen's "enter_from"). */
    public String getEnterFrom() {
        Bundle args = getArguments();
        // Null when the fragment has no arguments or no such key.
        return args != null ? args.getString("enter_from") : null;
    }

    public void closePage() {
        // The media is released before finish, so playback stops even before onDestroy.
        if (videoController != null) {
            videoController.releaseMedia();
        }
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    // DetailModelHolder: the player and the auto play ask the page

    @Override
    public Article getArticle() {
        return article;
    }

    @Override
    public void setArticle(Article article) {
        // A null article clears the field but keeps the old group and item ids.
        this.article = article;
        if (article != null) {
            this.groupId = article.groupId;
            this.itemId = article.itemId;
        }
    }

    @Override
    public void setMenuVisible(boolean visible) {
        NewDetailActivity activity = (NewDetailActivity) getActivity();
        if (activity != null) {
            activity.setToolBarVisible(visible);
        }
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        if (refreshing) {
            // Showing refresh puts the error view into its loading state; ending it hides the
            // view.
            loadingView.showLoading();
        } else {
            loadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public void reset() {
        // Clears all scroll, jump and completion state, so a new article starts fresh.
        scrollPosition = 0;
        scrollTop = 0;
        jumpToComment = false;
        commentsLoadedOnce = false;
        relatedPlayed = false;
        videoCompleted = false;
    }

    @Override
    public void requestVideoInfo() {
        // Same path as the error view's retry.
        refreshDetailViews();
    }

    @Override
    public void setVideoCompleted(boolean completed) {
        this.videoCompleted = completed;
    }

    @Override
    public void onFullscreenChanged(boolean fullScreen) {
        if (videoFullscreen != null) {
            videoFullscreen.onFullscreen(fullScreen);
        }
    }

    @Override
    public boolean isBlocked() {
        // The page counts as blocked whenever the fragment is not resumed.
        return !isResumed();
    }

    // DetailPageView

    @Override
    public void refreshContent() {
        refreshDetailViews();
    }

    /**
     * The dislike bar's messages go to the page's NotifyViewController; a comment page loaded (1003)
     * or failed (1004) is merged into its tab and shown.
     */
    @Override
    public void handleMsg(Message msg) {
        // The action presenter gets the first chance; a message it handles goes no further.
        if (detailActionPresenter != null && detailActionPresenter.handleMessage(msg)) {
            return;
        }
        // Only comment results carrying a CommentLoadRequest are handled here; other messages are
        // ignored.
        if ((msg.what == 1003 || msg.what == 1004) && msg.obj instanceof CommentLoadRequest) {
            // The task is cleared before the view check, so a result arriving after the views are
            // gone does not block later loads.
            commentTask = null;
            CommentLoadRequest request = (CommentLoadRequest) msg.obj;
            if (detailViews == null || detailViews.commentData == null) {
                return;
            }
            // The request's tab is marked as no longer loading, whether the load succeeded or
            // failed.
            detailViews.commentData.loadedFlags[request.tabIndex] = false;
            if (msg.what == 1003 && request.commentState != null) {
                detailViews.commentData.tabs[request.tabIndex].mergeFrom(request.commentState);
                if (detailViews.commentAdapter != null) {
                    // The merge goes into the request's tab; the adapter is always given tab 0's
                    // comments.
                    detailViews.commentAdapter.setItems(detailViews.commentData.tabs[0].comments);
                    detailViews.commentAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onPosted(CommentItem comment) {
        // The tool bar's count goes up by one even when the comment cannot be shown in the list.
        NewDetailActivity activity = (NewDetailActivity) getActivity();
        if (activity != null && activity.toolBar != null) {
            // (setDiggCount is the tool bar's comment count; setCommentCount keeps the share way)
            activity.setDiggCount(activity.toolBar.commentCount + 1);
        }
        // the reader's comment goes on top of the list, as on the article page
        DetailCell cell = DetailCell.fromComment(comment);
        // The comment is shown in the list only when the cell, comment data and adapter all exist.
        if (cell != null && detailViews != null && detailViews.commentData != null && detailViews.commentAdapter != null) {
            BaseDetailPageView.showPosted(detailViews.commentData, detailViews.commentAdapter, cell);
        }
    }

    @Override
    public FeedItem getItem() {
        return article;
    }

    @Override
    public void onDetailLoaded(Article article, ArticleDetailModel model) {
        // A null model keeps the earlier detailExtra.
        if (model != null) {
            detailExtra = model;
        }
        // The start-up steps run only when the page had no article; an article already set is not
        // replaced.
        if (article != null && this.article == null) {
            setArticle(article);
            startPlayback();
            loadMoreComments();
            loadInfo();
        }
    }

    @Override
    public void onInfoLoaded(Article article, ArticleInfo articleInfo) {
        if (detailViews != null && articleInfo != null) {
            // Falls back to the page's own article when none comes with the answer; the ad section
            // then shows the same article.
            detailViews.videoInfo.detailItem = article != null ? article : this.article;
            detailViews.adSection.article = detailViews.videoInfo.detailItem;
            detailViews.videoInfo.bindArticle(articleInfo);
            detailViews.adSection.updateDiggCounts(true, detailViews.adSection.diggLayout, detailViews.adSection.buryLayout, false);
        }
    }

    @Override
    public void setVideoFullscreen(IVideoFullscreen videoFullscreen) {
        this.videoFullscreen = videoFullscreen;
    }

    /** How long the page was watched, in ms (a posted comment carries it). */
    @Override
    public long getStayTime() {
        return readMonitor.getStayTime();
    }

    @Override
    public long getAdId() {
        return adId;
    }

    // DetailWidgetListener: the screen's bars

    @Override
    public void handleBackPressed() {
        // When the player handles the back press, the page stays; otherwise it closes.
        if (videoController != null && videoController.backPress(getActivity())) {
            return;
        }
        closePage();
    }

    @Override
    public void closeWebpage() {
        closePage();
    }

    @Override
    public void showMoreMenu() {
        // The more panel and the share calls all need a loaded article and do nothing without one.
        if (article != null) {
            adPresenter.showVideoMore(article, groupId);
        }
    }

    @Override
    public void sharePage() {
        if (article != null) {
            adPresenter.share(article, groupId, true);
        }
    }

    @Override
    public void shareWithWay(int way) {
        if (article != null) {
            adPresenter.shareTo(way, article);
        }
    }

    @Override
    public void openComments() {
        // The flag is cleared first, so the comment jump can run again even if it ran before.
        jumpToComment = false;
        scheduleCommentScroll();
    }

    @Override
    public void openCommentInput() {
        // An empty reply with no target id opens a top-level comment input.
        detailActionPresenter.sendReply("", 0L, true);
    }

    @Override
    public void logBarEvent(String label, JSONObject extra) {
        // Bar events are logged under the "detail" tag with the page's ids and the given extra.
        EventLogger.onEvent(context, "detail", label, groupId, itemId, extra);
    }
}
