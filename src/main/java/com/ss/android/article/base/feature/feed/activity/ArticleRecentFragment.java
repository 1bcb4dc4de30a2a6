/*
 * Shows one feed category as a pull-to-refresh article list, and drives its loading, refreshes and
 * logging. Setup can be deferred until the page becomes primary. When it runs, it builds an
 * ArticleListPresenter, reusing one that PreloadManager already prepared for the category, and
 * binds the presenter's observable fields to callbacks that update the footer, the empty views,
 * the tips and the sub-channel bar. Each refresh trigger (pull, tab or button click, tip click,
 * resume, category switch) records its source in mRefreshFrom or mRefreshFromString. queryData
 * consumes and resets these, then either asks the presenter to refresh or starts a FeedLoadTask to
 * load more. The fragment also saves the list position before opening a detail page, inserts a
 * last-read marker into received lists, tracks exposure of the pull-header ad and decides inline
 * video selection or release after scrolling.
 */
package com.ss.android.article.base.feature.feed.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.article.common.action.AppConfig;
import com.bytedance.article.common.action.EventReporter;
import com.bytedance.article.common.util.ErrorCodeResolver;
import com.bytedance.article.common.util.EventParams;
import com.bytedance.common.databinding.AccountSyncAdapter;
import com.bytedance.common.databinding.DataBindingCallback;
import com.bytedance.common.utility.DimensUtils;
import com.bytedance.common.utility.NetworkUtils.NetworkType;
import com.bytedance.common.utility.concurrent.TaskExecutor;
import com.bytedance.frameworks.baselib.network.http.util.TaskInfo;
import com.bytedance.frameworks.base.service.ServiceProvider;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.ss.android.account.AccountManager2;
import com.ss.android.action.ActionController;
import com.ss.android.action.impression.ActionCache;
import com.ss.android.action.impression.FeedActionSession;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.feature.app.PushGuideClickListener;
import com.ss.android.article.base.feature.app.PushGuideDialog;
import com.ss.android.image.ImageManager;
import com.ss.android.article.base.feature.category.manager.CategoryManager;
import com.ss.android.article.base.feature.detail.presenter.NotifyViewController;
import com.ss.android.article.base.feature.detail2.DetailIntentFactory;
import com.ss.android.article.base.feature.feed.CellPagerAdapter;
import com.ss.android.article.base.feature.feed.FeedCellStyleConfig;
import com.ss.android.article.base.feature.feed.FeedItemView;
import com.ss.android.article.base.feature.feed.FeedItemViewProvider;
import com.ss.android.article.base.feature.feed.FeedPageView;
import com.ss.android.article.base.feature.feed.video.VideoFeedCell;
import com.ss.android.article.base.feature.feed.list.ArticleListPresenter;
import com.ss.android.article.base.feature.feed.list.FeedCellKey;
import com.ss.android.article.base.feature.feed.list.FeedRequestState;
import com.ss.android.article.base.feature.feed.list.PreloadManager;
import com.ss.android.article.base.feature.feed.presenter.ArticleQueryObj;
import com.ss.android.article.base.feature.feed.presenter.ArticleQueryState;
import com.ss.android.article.base.feature.feed.presenter.ArticleActivityRef;
import com.ss.android.article.base.feature.feed.presenter.FeedLoadTask;
import com.ss.android.article.base.feature.feed.presenter.PullRefreshAdManager;
import com.ss.android.article.base.feature.feed.presenter.ReadHistoryCache;
import com.ss.android.article.base.feature.list.FeedListAdapter;
import com.ss.android.article.base.feature.main.MainActivity2;
import com.ss.android.article.base.feature.main.MainPageHost;
import com.ss.android.article.base.feature.main.PrimaryPage;
import com.ss.android.article.base.feature.model.Article;
import com.ss.android.article.base.feature.model.CellRef;
import com.ss.android.article.base.feature.share.ArticleShareHelper;
import com.ss.android.article.base.feature.video.IVideoController;
import com.ss.android.article.base.feature.video.IVideoControllerContext;
import com.ss.android.article.base.ui.DiggAnimationView;
import com.ss.android.article.base.ui.PullAdHeaderLayout;
import com.ss.android.article.base.ui.SingleLineLinerLayout;
import com.ss.android.article.base.utils.EnterParamsBuilder;
import com.ss.android.article.base.utils.SettingsNavigator;
import com.ss.android.article.base.utils.TimeFormatter;
import com.ss.android.article.base.utils.ViewDepthChecker;
import com.ss.android.article.base.utils.searchtext.SearchHintCallback;
import com.ss.android.article.base.utils.searchtext.SearchTextManager;
import com.ss.android.article.common.entity.SubEntranceItem;
import com.ss.android.model.ItemKey;
import com.ss.android.article.common.view.IAssociatedScrollDownLayout;
import com.ss.android.common.app.BaseApplication;
import com.ss.android.common.app.permission.PermissionsManager;
import com.ss.android.common.event.EventLogger;
import com.ss.android.common.bus.ActionCallback;
import com.ss.android.common.bus.EventBus;
import com.ss.android.common.location.LocationHelper;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.view.ScrollDownLayout;
import com.ss.android.feed.R;
import com.ss.android.image.FeedLoader;
import com.ss.android.model.ItemType;
import com.ss.android.model.FeedItem;
import com.ss.android.newmedia.AbstractAppData;
import com.ss.android.newmedia.NewMediaApplication;
import com.ss.android.profiler.DbProfiler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文章列表Fragment
 */
public class ArticleRecentFragment extends ArticleListFragment implements
        ArticleListPresenter.ArticleListView, CellPagerAdapter, PrimaryPage, IAssociatedScrollDownLayout, ActionCallback {

    public static final int FEED_FLAG_PANEL_WEATHER_ENTRY = 1;
    public static final String BUNDLE_ENTER_TYPE = "enter_type";

    protected static final String PULL_REFRESH_COUNT = "pull_refresh_count";
    protected static final String PULL_REFRESH_CANCEL_COUNT = "pull_refresh_cancel_count";
    /**
     * Action code tagged on the notify view when a category tip is shown; checkCategoryTip
     * compares the view's tag with it to avoid reshowing the same tip, and doHideNotify,
     * onClickNotifyText and onClickNotifyCancel branch on it.
     */
    protected static final int NOTIFY_ACTION_CATE_TIP = 100;

    /**
     * Set by onActivityResult when the detail page (request code 110) returns RESULT_OK; the next
     * onResume restores the saved list state and clears this flag.
     */
    @SuppressWarnings("WeakerAccess")
    protected boolean mPendingDetailResult = false;
    /**
     * Set by onCallback when a city-chosen event arrives; onResume consumes it and always resets
     * it to false.
     */
    @SuppressWarnings("WeakerAccess")
    protected boolean mPendingChoseCityResult = false;

    protected static final String PULL_REFRESH = "pull_refresh";
    /**
     * Key in the main_app_settings preferences holding when the location permission was first
     * requested; any non-zero value stops the request dialog from being shown again.
     */
    private static final String LAST_LOCATION_PERMISSION_REQUEST_TIME = "last_location_permission_request_time";

    /**
     * Smallest list index after which futureResolveData may insert the last-read marker, unless
     * the refresh came from a dislike.
     */
    private static final int LAST_READ_MIN_COUNT = 5;
    /**
     * Smallest list index at which the "older than one day" marker may be inserted, unless the
     * refresh came from a dislike.
     */
    private static final int LAST_READ_TOO_EARLY_MIN_COUNT = 60;

    /**
     * Read from the "category" argument; the pull listener can rewrite it for one video category,
     * and later logs then use the rewritten name.
     */
    protected String mCategoryName;
    private String mCategoryId;
    protected int mCategoryArticleType;
    protected String mCity;
    CategoryManager mCateMgr;
    protected SingleLineLinerLayout mSearchLayout;
    /**
     * Created in onCreate only when the FPS switch is on; it is started whenever the list's scroll
     * state leaves idle, and stays null otherwise.
     */
    private AppConfig mMonitorFPS;
    /**
     * Makes sure "local_news_failed" is logged at most once between setups; doOnActivityCreated
     * resets it.
     */
    private boolean mLocalNewsFailedSent = false;
    // 当前分类的城市
    protected String mCategoryCity;
    /**
     * Every non-null layout in this list, together with its parent and its children, is re-colored
     * in onDayNightThemeChanged.
     */
    protected List<LinearLayout> mSubchannelLayoutList = new ArrayList<>();
    private int mMorePos = -1;

    /**
     * Weak handle to a running load task; tryCancelPrevQuery cancels the task if it is still
     * reachable and then drops the handle.
     */
    private WeakReference<FeedLoadTask> mQueryRef = null;
    /**
     * True after each setup, so the first onResume applies the silent-refresh setting instead of
     * the normal resume rules.
     */
    private boolean mFirstResume = true;
    private boolean mShowDislikeTip = false;

    /**
     * Numeric source of the next refresh, with -1 meaning none. Values set here are 0 (auto or
     * primary page), 1 (tab), 2 (refresh click), 3 (new button or back), 4 (silent resume), 5 (tip
     * click), 6 (item-click listener), 7 (manual pull), 9 (category tip) and 10 (back-press
     * event). queryData reads it once and resets it.
     */
    int mRefreshFrom = -1;

    private static final int LOAD_MORE_FROM_AUTO = 0;
    private static final int LOAD_MORE_FROM_CLICK = 1;
    /**
     * queryData resets this to AUTO on every call; onLoadMoreClick sets it to CLICK before handing
     * over to the base class.
     */
    private int mLoadMoreFrom = LOAD_MORE_FROM_AUTO;
    private int mOffsetRes = 0;

    /**
     * -1 means no wenda refer type was given. Any other value makes queryData build its load-more
     * query with the wenda constructor, and makes the feedState binding show "no more content"
     * when online.
     */
    int mWendaReferType = -1;

    /**
     * Snapshot of the account id, with -1 meaning logged out; checkLoginStatus compares it with
     * the account manager to detect a login change.
     */
    private long mUserId = -1;
    /**
     * The first doPullDownToRefresh only sets this; later pulls in the "__all__" category also run
     * the push-permission dialog check.
     */
    private boolean mIsPullRefreshManual = false;

    /**
     * Owns the items, feedState and the loading, refreshing and tip observables. It is null until
     * doOnActivityCreated, and until then getData and getListData fall back to mData and
     * mListData.
     */
    public ArticleListPresenter mFeedDataProvider = null;

    /**
     * Set by onPullRefresh and consumed by queryData, which resets it; when true, queryData
     * proceeds even though the loading flag is set.
     */
    private boolean mForce = false;
    /**
     * Label for the refresh source; when it is non-empty it takes priority over the label derived
     * from mRefreshFrom, and queryData clears it after reading.
     */
    String mRefreshFromString;

    /**
     * mIsAdShowFull and mIsAdShowPart make each exposure report fire at most once per pull cycle.
     * mIsAdShowPct starts true so that no percent is reported before the header first reaches
     * RELEASE_TO_REFRESH. mMaxOffset keeps the deepest header offset seen during the current pull.
     */
    private boolean mIsAdShowFull;
    private boolean mIsAdShowPart;
    private boolean mIsAdShowPct = true;
    private int mMaxOffset;
    private PullAdHeaderLayout mAdHeader;

    private Map<String, String> mEnterEventContext = new HashMap<>();
    /**
     * Shared by the avatar loader's requests; onDestroy cancels it.
     */
    private TaskInfo mTaskInfo;
    private ImageManager mImageManager;
    /**
     * Resumed in onResume, paused in onStop, and released and nulled in onDestroy.
     */
    private FeedLoader mAuthorVideoAvatarLoader;
    private List<CellRef> mDraftsList = null;
    private AccountSyncAdapter mDataBinding;
    private long mResumeTime;
    /**
     * onPause adds the time spent in the foreground; for example, resuming at 1000 ms and pausing
     * at 4000 ms adds 3000 ms.
     */
    private long mActiveStayDuration;
    private boolean mIsEnterRefresh = false;

    /**
     * Set by setBackRefreshSwitch. It is cleared, and the FeedPageView host notified, once a back
     * refresh is found to bring no new data or no refresh is started at all.
     */
    private boolean mIsBackRefresh;
    /**
     * Reset to true at each queryData that gets past the loading check, and set to false when the
     * presenter reports its network phase; isLoadingLocal combines it with isLoading.
     */
    protected boolean mIsLoadingLocal = true;
    private View mDevider;
    /**
     * From the "on_video_tab" argument; it changes getCategoryNameWithTab, adds the onVideoTab
     * flag to load-more queries, and makes contextType return 1.
     */
    private boolean mOnVideoTab;
    protected String extra;
    private PullToRefreshBase.OnTouchHook mOnTouchHook;
    /**
     * Changed only through setHasTips, and only when the host has this category; it selects the
     * "_tip" variants of the refresh log labels.
     */
    private boolean mHasTips;
    private String mApiParam;
    protected String mConcernDetailVideoQueryDict;
    protected boolean mIsFromConcernDetailVideo;
    /**
     * Screen height in pixels, cached on the first checkPlayVideo that finds a video cell.
     */
    private Integer mScreenHeight;
    private long mLastMaxBehotTime;

    /**
     * Static, so it is shared by every instance. While it is true, a page that is not primary
     * defers its view and activity setup until ensureInitialized runs. afterFeedShowOnResumed
     * turns it off for all fragments created afterwards.
     */
    public static boolean mLazyLoad = true;
    /**
     * Set by doOnActivityCreated and ensureInitialized so that the deferred setup runs only once.
     */
    private boolean mInitialized = false;
    /**
     * Set by onEnterFromOtherCategory when a category tip exists. It suppresses the main-tab tip
     * lookup in checkCategoryTip, and is cleared by a network refresh or by refreshByCategoryTip.
     */
    private boolean mPendingPullRefresh = false;
    private int mShowEtStatus;
    private String mPostContentHint;

    static final String TAG = "ArticleRecentFragment";

    protected String mScreenName;

    private long mLastReadTime;

    /**
     * Reads the category name and id, taking the fragment arguments when present and
     * getExtraArguments otherwise; doOnActivityCreated reads the remaining keys from the same
     * source.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args;
        if (getArguments() == null) {
            args = getExtraArguments();
        } else {
            args = getArguments();
        }
        // retrieve category and id
        if (args != null) {
            mCategoryName = args.getString("category");
            mCategoryId = args.getString("category_id");
        }

        // Built only once, and only while the FPS switch is on.
        if (null == mMonitorFPS && EventReporter.isFpsSwitchOn()) {
            mMonitorFPS = new AppConfig(getContext(), "feed");
        }
    }

    /**
     * 给子类提供的额外的参数
     */
    public Bundle getExtraArguments() {
        return null;
    }

    /**
     * Sets only the top margin, and only when the view's layout params support margins; other
     * views are left unchanged. It is used to push the list and the notify view below the
     * sub-channel bar.
     */
    private static void setContentLayoutMargin(int top, View contentLayout) {
        if (contentLayout != null && contentLayout.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            final ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) contentLayout.getLayoutParams();
            marginLayoutParams.topMargin = top;
            contentLayout.setLayoutParams(marginLayoutParams);
        }
    }

    /**
     * Calls the base class's plain view setup and runs doOnViewCreated now only when lazy load is
     * off or this page is primary; otherwise ensureInitialized runs it later.
     */
    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        new StringBuilder("ArticleRecentFragment#onViewCreatedBegin:").append(getCategoryName());
        DbProfiler.trace();
        mRootView = view;
        super.superOnViewCreated(view, savedInstanceState);
        if (!supportLazyLoad() || isPrimaryPage()) {
            doOnViewCreated(mRootView);
        }
        new StringBuilder("ArticleRecentFragment#onViewCreatedEnd:").append(getCategoryName());
        DbProfiler.trace();
    }

    /**
     * Inflates the extra layout into the root before base setup, then adds the digg animation
     * view. This is skipped for AdapterView roots, which do not accept addView, and any failure is
     * swallowed, leaving mDiggAnimationView unset.
     */
    @Override
    protected void doOnViewCreated(final View view) {
        int layoutId = getExtraLayout();
        if (layoutId > 0) {
            LayoutInflater.from(getActivity()).inflate(layoutId, (ViewGroup) view, true);
        }

        mRootView = view;
        if (mRootView instanceof ViewGroup && !(mRootView instanceof AdapterView<?>)) {
            try {
                mDiggAnimationView = DiggAnimationView
                        .addToGroup((ViewGroup) mRootView);
            } catch (Exception e) {
                // ignore it
            }
        }
        super.doOnViewCreated(view);

        FeedCellStyleConfig.applyCellBackground(mListView);
        mSearchLayout = (SingleLineLinerLayout) mRootView
                .findViewById(R.id.content_subtag);
        mSearchLayout.setCategoryName(mCategoryName);
        mDevider = mRootView.findViewById(R.id.subtag_devider);
        // On first setup the presenter does not exist yet, so when the entrance switch is on the
        // bar is hidden with zero margins; addSubEntrance in doOnActivityCreated fills it later.
        updateSubEntrance();
    }


    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // After returning to portrait while visible, the sub-channel bar is laid out again.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (getUserVisibleHint()) {
                updateSubEntrance();
            }
        }
    }

    /**
     * 更新频道订阅入口
     */
    private void updateSubEntrance() {
        if (AppHelpers.showSubEntrance() || mAppData.getAppSettings().isShowSubChannel()) {
            //判断订阅是否打开
            int tempSubHeight = getResources().getDimensionPixelSize(R.dimen.sub_tag_layout_height);
            final List<SubEntranceItem> mapSet = mFeedDataProvider == null ? null : mFeedDataProvider.topCells;
            mSearchLayout.setData(mapSet);
            if (mapSet != null && mapSet.size() != 0) {
                // A show event is logged each time the bar is shown with data.
                onSubChannelShowEvent(mapSet);
                mSearchLayout.setVisibility(View.VISIBLE);
                mDevider.setVisibility(View.VISIBLE);
                setContentLayoutMargin(tempSubHeight, mPullRefreshList);
                setContentLayoutMargin(tempSubHeight, mNotifyView);
            } else {
                mSearchLayout.setVisibility(View.GONE);
                mDevider.setVisibility(View.GONE);
                setContentLayoutMargin(0, mPullRefreshList);
                setContentLayoutMargin(0, mNotifyView);
            }

            if (getActivity() instanceof MainActivity2 && AppHelpers.showSubEntrance() && mapSet != null) {
                mapSet.size();
            }
        }

    }

    /**
     * Posted so that it runs after the bar's layout, when getDisplayNumbers reflects how many
     * words fit. It logs that count and the comma-joined words; for example, three fitted words A,
     * B and C give word_num 3 and word_value "A,B,C".
     */
    private void onSubChannelShowEvent(final List<SubEntranceItem> mapSet) {
        if (mapSet.size() != 0) {
            mSearchLayout.post(new Runnable() {
                @Override
                public void run() {
                    Bundle params = new Bundle();
                    StringBuilder wordBuilder = new StringBuilder();
                    int itemCount = mSearchLayout.getDisplayNumbers();
                    for (int i = 0; i < itemCount; i++) {
                        SubEntranceItem subChannel = mapSet.get(i);
                        if (i != itemCount - 1) {
                            wordBuilder.append(subChannel.word + ",");
                        } else {
                            wordBuilder.append(subChannel.word);
                        }
                    }

                    params.putInt("word_num", itemCount);
                    params.putString("word_value", String.valueOf(wordBuilder));
                    AppHelpers.onEventBundle("channel_word_show", params);
                }
            });
        }
    }

    /**
     * 添加订阅入口
     */
    private void addSubEntrance() {
        extractSubEntrance();
        updateSubEntrance();
    }

    /**
     * 从设置中解析频道订阅数据
     */
    private void extractSubEntrance() {
        if (mFeedDataProvider != null) {
            try {
                String tempString;
                // The lock is the interned "app_setting" literal, so any code synchronizing on the
                // same literal shares it.
                synchronized ("app_setting") {
                    final SharedPreferences preferences = getActivity().getSharedPreferences("app_setting",
                            Context.MODE_PRIVATE);
                    tempString = preferences.getString(mCategoryName + "sub_channel", null);
                }
                if (!AppHelpers.isEmpty(tempString)) {
                    final JSONArray array = new JSONArray(tempString);
                    final List<SubEntranceItem> subChannelMapSet = mFeedDataProvider.topCells;
                    subChannelMapSet.clear();
                    for (int i = 0; i < array.length(); i++) {
                        final JSONObject object = array.getJSONObject(i);
                        if (object != null) {
                            SubEntranceItem subChannelObject = new SubEntranceItem();
                            subChannelObject.parseJson(object);
                            boolean wordIsOk = !AppHelpers.isEmpty(subChannelObject.word) && !AppHelpers
                                    .isEmpty(subChannelObject.url);
                            if (wordIsOk) {
                                subChannelMapSet.add(subChannelObject);
                            }
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * 子类可在此返回额外添加的布局
     */
    protected int getExtraLayout() {
        return R.layout.article_list_extra;
    }

    @Override
    public int getViewLayout() {
        return R.layout.article_list;
    }

    /**
     * Appends the tab to the name; for example, "tech" gives "tech_video" on the video tab and
     * "tech_main" otherwise.
     */
    protected String getCategoryNameWithTab() {
        return mCategoryName + "_" + (mOnVideoTab ? "video" : "main");
    }

    /**
     * Mirrors onViewCreated: the activity-level setup runs now only when lazy load is off or this
     * page is primary.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        new StringBuilder("ArticleRecentFragment#onActivityCreatedBegin:").append(getCategoryName());
        DbProfiler.trace();

        super.superOnActivityCreated(savedInstanceState);

        if (!supportLazyLoad() || isPrimaryPage()) {
            doOnActivityCreated();
        }
        new StringBuilder("ArticleRecentFragment#onActivityCreatedEnd:").append(getCategoryName());
        DbProfiler.trace();
    }

    /**
     * Builds everything that needs the activity: the presenter, helpers, adapter, list listeners
     * and data bindings. Setting mInitialized keeps ensureInitialized from running this again.
     */
    @Override
    protected void doOnActivityCreated() {
        super.doOnActivityCreated();

        mInitialized = true;

        // 阅读关怀
        if (!mAppData.hasShownDislikeDialog
                && mAppData.tryShowDislikeCount >= 4
                && mAppData.showDislikeTip == 1) {
            mShowDislikeTip = true;
        }
        // Per-setup state is reset here: the account id for later login-change checks, the
        // first-resume flag, and refresh source 0.
        mUserId = mSpipe.userId;
        mFirstResume = true;
        mRefreshFrom = 0;
        mLocalNewsFailedSent = false;

        Context activity = getActivity();

        if (activity instanceof MainPageHost) {
            ((MainPageHost) activity).selectPage(this);
        }

        mTaskInfo = new TaskInfo();
        mImageManager = new ImageManager(activity);
        int size = activity.getResources().getDimensionPixelSize(R.dimen.video_digg_author_size);
        // The loader width is the avatar size shifted left by one, so a 40 px dimension gives 80
        // by 40.
        mAuthorVideoAvatarLoader = new FeedLoader(
                R.drawable.video_pgc_placeholder, mTaskInfo, mImageManager,
                size << 1, size, 32, 4);
        mAuthorVideoAvatarLoader.nightMode = AppData.isGuardPassed();

        // The last-read position is recorded only when the host is a FeedPageView; the flag is
        // passed on through params.recordLastRead.
        mLastReadLocalEnable = activity instanceof FeedPageView;
        Bundle args;
        if (getArguments() == null) {
            args = getExtraArguments();
        } else {
            args = getArguments();
        }

        long concernId = 0;
        long movieId = 0;
        if (args != null) {
            mCategoryArticleType = args.getInt("category_article_type");
            mOnVideoTab = args.getBoolean("on_video_tab");
            extra = args.getString("extra");
            // refer_type defaults to 1 and wenda_refer_type defaults to -1 when absent.
            mReferType = args.getInt("refer_type", 1);
            concernId = args.getLong("concern_id");
            movieId = args.getLong("forum_movie_id", 0);
            mConcernDetailVideoQueryDict = args.getString("concern_video_query_dict");
            mIsFromConcernDetailVideo = args.getBoolean("from_concern_video", false);
            mWendaReferType = args.getInt("wenda_refer_type", -1);
            mApiParam = args.getString("api_param");
        }

        // The video category pulls the notify view out by 3 at the top and bottom.
        if ("video".equals(mCategoryName)) {
            DimensUtils.setMargins(mNotifyView, 0, -3, 0, -3);
        }

        final String categoryName = mCategoryName;

        mCateMgr = CategoryManager.getInstance(activity);
        FeedRequestState params = new FeedRequestState(mCategoryName);
        params.categoryKey = categoryName;
        params.refer = mReferType;
        params.customQuery = mIsFromConcernDetailVideo;
        params.movieId = movieId;
        params.extra = extra;
        params.onVideoTab = mOnVideoTab;
        params.customParam = mConcernDetailVideoQueryDict;
        params.wendaReferType = mWendaReferType;
        params.listExtra = mApiParam;
        params.recordLastRead = mLastReadLocalEnable;
        params.listType = 1;
        PreloadManager preloadManager = PreloadManager.getInstance();
        String providerCategory = mCategoryName;
        // Brings the preload manager's switch in line with the app setting, flipping it only when
        // the two differ.
        if (AppData.inst().getAppSettings().shouldPreloadFeed() != preloadManager.shouldPreload) {
            PreloadManager.setShouldPreload(!preloadManager.shouldPreload);
        }
        // Reuses a presenter that was preloaded for this category, so items fetched before this
        // fragment existed are shown; onDestroyView removes it from pendingTargets again.
        mFeedDataProvider = preloadManager.pendingTargets.get(providerCategory);
        if (mFeedDataProvider == null) {
            mFeedDataProvider = new ArticleListPresenter();
        }
        mFeedDataProvider.setParams(params);
        // The presenter refers back to this fragment only through a weak reference.
        mFeedDataProvider.listView = new WeakReference<>(this);
        mFeedDataProvider.flushDeferredLogs();
        // The concern id from the arguments (0 when absent) is written only when it differs from
        // the current one.
        if (mFeedDataProvider.concernId.get().longValue() != concernId) {
            mFeedDataProvider.concernId.set(concernId);
        }

        mArticleActionHelper = new ActionController(mContext);
        mDetailHelper = new NotifyViewController(getActivity(),
                ItemType.ARTICLE, mHandler, mArticleActionHelper, "xiangping");
        mArticleShareHelper = new ArticleShareHelper(getActivity(),
                mArticleActionHelper, mDetailHelper, 201);
        mArticleShareHelper.category = mCategoryName;

        mAdapter = new FeedListAdapter(activity, this, mNetworkMonitor,
                mRootView, this, 1,
                mDiggAnimationView, mArticleActionHelper,
                mArticleShareHelper, mCategoryName, mReferType);
        mAdapter.setConcernId(concernId);
        // The city key starts out equal to the category name.
        setCategoryCity(categoryName);
        // The adapter's click callback starts a refresh: it refreshes the list, records source 6,
        // scrolls to the top, stamps the prefetch start time and puts the header into the
        // refreshing state.
        mAdapter.setItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshList(-1, true);
                mRefreshFrom = 6;
                mListView.setSelection(0);
                if (mFeedDataProvider != null) {
                    mFeedDataProvider.prefetchStartTime = System.currentTimeMillis();
                }
                mPullRefreshList.setRefreshing(true);
            }
        });
        // Must follow the presenter assignment, because every binding dereferences the presenter's
        // observables.
        beginDataBinding();
        registerLifeCycleMonitor(mAdapter);
        mAdapter.initPresenters(mListView);
        // List headers are added before setAdapter, which older platform versions require;
        // addListHeader is a subclass hook that is empty here.
        addListHeader();
        addSubEntrance();
        mListView.setAdapter(mAdapter);
        mListView.setRecyclerListener(mAdapter);
        mPullRefreshList
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                    // A source of 0 or less means a manual pull, so it records source 7 and logs
                    // the pull. A preset source means the pull was started in code, and the
                    // logging has already been done there. Either way the refresh runs.
                    @Override
                    public void onRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        if (mRefreshFrom <= 0) {
                            mRefreshFrom = 7;
                            if (mAppData.getAbSettings().isAppLogOld()) {
                                if ("__all__".equals(mCategoryName)) {
                                    EventLogger.logEvent(getActivity(), "new_tab", "refresh_pull");
                                } else {
                                    // 视频Fragment非流模式下，更改分类名统计
                                    if (mCategoryName.equals("hotsoon")
                                            && getActivity() instanceof IVideoControllerContext
                                            && !((IVideoControllerContext) getActivity()).isStreamTab()) {
                                        // Outside stream mode this category is logged under a
                                        // "subv_"-prefixed name; the field keeps the new value
                                        // from then on.
                                        mCategoryName = "subv_hotsoon";
                                    }
                                    EventLogger.logEvent(getActivity(), "category", "refresh_pull" + '_' + mCategoryName);
                                }
                            }
                            if (mAppData.getAbSettings().isAppLogNew()) {
                                onRefreshEventNew("pull");
                            }
                        }
                        doPullDownToRefresh();

                        if (refreshView != null
                                && refreshView.getState() == PullToRefreshBase.State.REFRESHING) {
                            getActivity();
                        }
                    }
                });
        mPullRefreshList.setStatisticsListener(new PullToRefreshBase.StatisticsListener(this));
        mPullRefreshList.setOverScrollListener(new com.handmark.pulltorefresh.library.OverScrollListener(this));
        mOnTouchHook = new PullToRefreshBase.OnTouchHook(this);
        mPullRefreshList.setOnTouchHook(mOnTouchHook);

        mLoadMore.setText(R.string.label_load_more_article);
        mPullRefreshList.getLoadingLayoutProxy().setRefreshingLabel(
                getString(R.string.loading_article_label));
        mPullRefreshList.getLoadingLayoutProxy().setPullLabel(getString(R.string.label_pull_to_refresh_pull));
        mPullRefreshList.getLoadingLayoutProxy().setReleaseLabel(getString(R.string.label_pull_to_refresh_release));
        // Binds the current pull-header ad for this category when the header can show one and an
        // ad exists.
        if (mPullRefreshList.getHeaderLayout() instanceof PullAdHeaderLayout) {
            mAdHeader = (PullAdHeaderLayout) mPullRefreshList.getHeaderLayout();
            PullRefreshAdManager.AdItem ad = PullRefreshAdManager.getInstance(activity).getAd(mCategoryName);
            if (mAdHeader != null && ad != null) {
                mAdHeader.bindAd(ad, mCategoryName);
            }
        }
        // Subscribes to city-chosen events, handled in onCallback and unsubscribed in onDestroy.
        EventBus.register(AbstractAppData.EVENT_CITY_CHOSEN, this);


        // Location permission is requested here only for the primary page; other pages request it
        // in onSetAsPrimaryPage.
        if (isPrimaryPage()) {
            requestLocationPermission();
        }

        // Signals the presenter only after the adapter, listeners and bindings are all in place.
        mFeedDataProvider.onAttached();
    }

    /**
     * Acts only for the "news_local" category. On Android M and later, if the stored request time
     * is 0, it logs the dialog, requests coarse location, stores the current time and returns
     * without starting location. In every other case it starts LocationHelper only if the
     * permission is already granted.
     */
    private void requestLocationPermission() {
        if ("news_local".equals(mCategoryName)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                SharedPreferences preferences = mContext.getSharedPreferences("main_app_settings", Context.MODE_PRIVATE);
                long lastRequest = preferences.getLong(LAST_LOCATION_PERMISSION_REQUEST_TIME, 0);
                if (lastRequest == 0) {
                    Bundle bundle = new Bundle();
                    bundle.putString("location_permission", "location");
                    AppHelpers.onEventBundle("show_permission_dialog", bundle);

                    PermissionsManager.getInstance().requestPermissions(getActivity(),
                            new String[]{"android.permission.ACCESS_COARSE_LOCATION"},
                            new LocationPermissionCallback()
                    );
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putLong(LAST_LOCATION_PERMISSION_REQUEST_TIME, System.currentTimeMillis());
                    editor.apply();
                    return;
                }
            }
            if (PermissionsManager.getInstance().hasPermission(mContext, "android.permission.ACCESS_COARSE_LOCATION")) {
                LocationHelper.getInstance(getActivity()).start();
            }
        }
    }

    /**
     * Logs grant_location as 1 when coarse location is granted and 0 otherwise.
     */
    static void onLocationPermissionEvent() {
        Bundle bundle = new Bundle();
        bundle.putInt("grant_location", PermissionsManager.getInstance().hasPermission(BaseApplication.getInstance(), "android.permission.ACCESS_COARSE_LOCATION") ? 1 : 0);
        AppHelpers.onEventBundle("request_permission", bundle);
    }

    /**
     * Fetches search hints, runs the refresh, and then counts manual pulls: the first pull only
     * sets the flag, and every later pull in "__all__" checks whether to show the push-permission
     * dialog.
     */
    public void doPullDownToRefresh() {
        getSearchText();
        onPullRefresh();
        if (!mIsPullRefreshManual) {
            mIsPullRefreshManual = true;
        } else if ("__all__".equals(mCategoryName)) {
            checkShowPushPermissionDlg(mContext);
        }
    }

    /**
     * Runs the check on the task executor; any throwable raised while submitting is printed rather
     * than thrown.
     */
    private void checkShowPushPermissionDlg(final Context context) {
        try {
            TaskExecutor.execute(new PushPermissionTask(this, context));
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Opens the system settings; any failure is printed.
     */
    final void goSetting() {
        try {
            SettingsNavigator.openSettings(mContext);
        } catch (Throwable throwable2) {
            throwable2.printStackTrace();
        }
    }

    /**
     * Posts the dialog build to mHandler, so it runs on that handler's thread even when called
     * from the background task that checkShowPushPermissionDlg submits.
     */
    void showPushPermissionDlg(final Context context, final int imageRes, final View.OnClickListener clickListener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {

                PushGuideDialog dialog = new PushGuideDialog(context, "push_guide_feed");

                int titleRes = R.string.push_guide_title;
                int textRes = R.string.push_guide_content;
                dialog.animationDrawable = dialog.context.getResources().getDrawable(
                        imageRes);
                dialog.topImage.setBackgroundDrawable(dialog.animationDrawable);
                dialog.titleView.setText(titleRes);
                dialog.contentView.setText(textRes);

                String interestText = mAppData.pushInterestText;
                // A non-empty server interest text replaces the default content text.
                if (!AppHelpers.isEmpty(interestText)) {
                    dialog.contentView.setText(interestText);
                }

                int ok = R.string.ok;
                View.OnClickListener cl = clickListener;
                dialog.confirmView.setText(ok);
                dialog.confirmView.setOnClickListener(new PushGuideClickListener(dialog, cl));

                // Checked when the posted runnable runs, because the view may already be gone by
                // then.
                if (context != null && isViewValid()) {
                    dialog.show();
                }
            }
        });


    }

    /**
     * Ends any refreshing state that the restored list reports, so the header does not stay
     * spinning.
     */
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        if (mPullRefreshList != null && mPullRefreshList.isRefreshing()) {
            mPullRefreshList.onRefreshComplete();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Adds the elapsed foreground time to the running total; mResumeTime goes back to 0 until
        // the next resume.
        mActiveStayDuration += System.currentTimeMillis() - mResumeTime;
        mResumeTime = 0;
    }

    /**
     * Releases the bindings and removes this fragment's presenter from PreloadManager's
     * pendingTargets by identity, stopping at the first match, so a later fragment for the
     * category does not reuse it. It also unregisters from the message bus.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mDataBinding != null) {
            mDataBinding.release();
        }
        if (mFeedDataProvider != null) {
            PreloadManager preloadManager = PreloadManager.getInstance();
            ArticleListPresenter provider = mFeedDataProvider;
            Iterator<? extends Map.Entry<String, ?>> iterator = preloadManager.pendingTargets.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, ?> entry = iterator.next();
                if (entry.getValue() == provider) {
                    preloadManager.pendingTargets.remove(entry.getKey());
                    break;
                }
            }
        }
        com.ss.android.messagebus.EventBus.unregister(this);
    }


    @Override
    public void onResume() {
        // Runs any deferred setup before the base resume logic uses the list and adapter.
        ensureInitialized();
        super.onResume();

        if (IsLastReadEnable()) {
            ReadHistoryCache.ReadHistoryItem item = AppHelpers.readHistoryCache().getItem(mCategoryName);
            if (item != null) {
                mLastReadTime = item.time;
                mLastMaxBehotTime = item.nextBehotTime;
            }
        }

        mResumeTime = System.currentTimeMillis();

        boolean tryRefresh = true;

        // On the first resume a silent refresh is allowed only when the A/B switch and the app
        // both permit it; the loading animation state is also updated.
        if (mFirstResume) {
            tryRefresh = mAppData.getAbSettings().isSilenceRefreshOpen()
                    && mAppData.canSilentRefresh();
            mFirstResume = false;
            updateLoadingStatus();
        }

        boolean refreshCompleted = false;
        int position = -1;

        // After a detail result, the saved state is used only if it holds at least as many items
        // as the current list. The items are replaced only when there are strictly more and the
        // load state matches the login (0 when logged in, 1 when logged out), or when the saved
        // list is empty. For example, 20 current items and 30 saved with load state 0 while logged
        // in are copied and shown at the saved position. With equal counts only the position is
        // reused.
        if (mPendingDetailResult && !isLoading()) {
            ArticleQueryState temp = mAppData.loadListState(1, mCategoryName);

            if (temp != null && temp.items != null
                    && temp.items.size() >= getData().size()) {
                position = temp.position;
                if (temp.items.size() > getData().size()) {
                    boolean itemsEmpty = temp.items == null || temp.items.isEmpty();
                    boolean validState = mSpipe.isLogin
                            ? itemsEmpty || temp.loadState == 0
                            : itemsEmpty || temp.loadState == 1;
                    if (validState) {
                        getListData().copyFrom(temp);
                        getData().clear();
                        getData().addAll(temp.items);
                        if (mAdapter != null) {
                            position = refreshList(position);
                            refreshCompleted = true;
                        }
                        mPendingChoseCityResult = false;
                    }
                }
            } else {
                position = -1;
            }
            // Saved detail states are dropped, and no silent refresh follows a detail result.
            mAppData.detailListStates.clear();
            tryRefresh = false;
        }

        // An empty, idle list on the primary page starts a query instead of a silent refresh.
        if (getData() != null && getData().isEmpty() && !isLoading() && !mPendingChoseCityResult) {
            if (isPrimaryPage()) {
                if (!isLocalNotRecognized()) {
                    queryData();
                }
            }
            tryRefresh = false;
        } else if (mPendingChoseCityResult) {
            checkCityChange();
            refreshCompleted = true;
            position = -1;
            tryRefresh = false;
        }
        mPendingChoseCityResult = false;

        // On the primary page, if the login changed and there is data and a network, the list and
        // state are cleared, the load state is set for the new login, and a refresh-type query
        // starts.
        if (isPrimaryPage()) {
            if (checkLoginStatus() && !isLoading()
                    && !getData().isEmpty()
                    && mNetworkMonitor.isConnected()) {
                getData().clear();
                getListData().copyFrom(null);
                refreshList();
                if (mSpipe.isLogin) {
                    getListData().loadState = 0;
                } else {
                    getListData().loadState = 1;
                }
                if (!isLocalNotRecognized()) {
                    mIsPullingToRefresh = true;
                    queryData();
                }
                refreshCompleted = true;
                position = -1;
                tryRefresh = false;
            }
        } else {
            tryRefresh = false;
        }
        mPendingDetailResult = false;

        // The static forceSelectionTop flag forces the given position to be used directly; it is
        // reset right after being read.
        refreshCompleted = TimeFormatter.forceSelectionTop || refreshCompleted;

        TimeFormatter.forceSelectionTop = false;
        // When the data was not just replaced, refreshList(position, false) both refreshes the
        // list and returns the position to select.
        setSelectionFromTop(refreshCompleted ? position : refreshList(
                position, false));

        // A silent refresh, source 4, needs an idle list with data, a MainPageHost, a network, and
        // either no category tip for the city or a pending silent refresh with the switch on.
        if (!isLoading() && tryRefresh && getData() != null
                && !getData().isEmpty()
                && getActivity() instanceof MainPageHost) {
            tryRefresh = mNetworkMonitor.isConnected();
            if (tryRefresh) {

                if (!mAppData.hasCategoryTip(mCategoryCity) || mAppData.getAbSettings().isSilenceRefreshOpen() && mAppData.silenceRefreshPending) {
                    mRefreshFrom = 4;
                    mIsPullingToRefresh = true;
                    mAppData.silenceRefreshPending = false;
                    mAppData.lastHasCategoryTip = mAppData.hasCategoryTip(mCategoryCity);
                    queryData();
                }
            }
        }

        if (!isLoading() && (getData() != null && !getData().isEmpty())
                && isPrimaryPage()) {
            checkCategoryTip();
        }

        if (ViewDepthChecker.debugEnabled) {
            ViewDepthChecker.scheduleDepthCheck(getActivity());
        }

        if (mAuthorVideoAvatarLoader != null) {
            mAuthorVideoAvatarLoader.resume();
        }

        // In "__all__", a video paused from the list is re-evaluated for autoplay.
        if ("__all__".equals(mCategoryName)) {
            IVideoController videoController = getVideoController();
            if (videoController != null && videoController.isPauseFromList()) {
                checkPlayVideo(true);
            }
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        if (mAuthorVideoAvatarLoader != null) {
            mAuthorVideoAvatarLoader.pause();
        }
    }

    /**
     * Cancels the running query and loader tasks, unsubscribes from city events, clears the detail
     * cache and resets the static selection flag.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mAdapter = null;
        tryCancelPrevQuery();
        EventBus.unregister(AbstractAppData.EVENT_CITY_CHOSEN, this);
        AppHelpers.setDetailCache((Map) null);
        TimeFormatter.forceSelectionTop = false;

        if (mTaskInfo != null) {
            mTaskInfo.cancel();
        }
        if (mAuthorVideoAvatarLoader != null) {
            mAuthorVideoAvatarLoader.release();
        }
        mAuthorVideoAvatarLoader = null;
    }

    /**
     * Cancels the remembered task if it is still reachable and always clears the reference.
     */
    private void tryCancelPrevQuery() {
        FeedLoadTask task = null;
        if (mQueryRef != null) {
            task = mQueryRef.get();
        }
        if (task != null) {
            task.cancel();
        }
        mQueryRef = null;
    }

    private boolean checkCityChange() {
        return false;
    }

    private boolean isLocalNotRecognized() {
        return false;
    }

    /**
     * Returns true once per login change and updates mUserId, so the next call returns false. For
     * example, a stored 5 while logged in as 7 becomes 7 and returns true; a stored 7 while logged
     * out becomes -1 and returns true; a stored -1 while logged out returns false.
     */
    boolean checkLoginStatus() {
        if (AccountManager2.getInstance().isLogin) {
            if (mUserId != AccountManager2.getInstance().userId) {
                mUserId = AccountManager2.getInstance().userId;
                return true;
            }
        } else if (mUserId > 0) {
            mUserId = -1;
            return true;
        }
        return false;
    }

    /**
     * The host's addPage decides; without a MainPageHost every page counts as primary.
     */
    @Override
    public boolean isPrimaryPage() {
        FragmentActivity activity = getActivity();
        if (activity instanceof MainPageHost) {
            return ((MainPageHost) activity).addPage(this);
        }
        return true;
    }

    /**
     * Re-themes and re-binds the rows, but only while the view is valid.
     */
    public void checkDayNightTheme() {
        if (isViewValid()) {
            tryRefreshTheme();
            if (mAdapter != null) {
                setItemViewReuseTag();
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Re-colors the list background and each sub-channel layout: its LinearLayout parent,
     * ImageView siblings and TextView children. It then re-binds the header ad for the category,
     * or clears it when none is available.
     */
    @Override
    public void onDayNightThemeChanged(Resources resources,
                                          boolean dontChangeBg) {
        super.onDayNightThemeChanged(resources, dontChangeBg);

        FeedCellStyleConfig.applyCellBackground(mListView);

        if (mSubchannelLayoutList != null && mSubchannelLayoutList.size() > 0) {
            for (int count = 0; count < mSubchannelLayoutList.size(); count++) {
                LinearLayout sublayout = mSubchannelLayoutList.get(count);

                if (sublayout != null) {
                    FeedCellStyleConfig
                            .applyCellBackgroundOrDefault(sublayout,
                                    getResources()
                                            .getColor(
                                                    AppHelpers.themedRes(R.color.activity_bg_color)));

                    LinearLayout contentLayout = (LinearLayout) sublayout
                            .getParent();
                    if (contentLayout != null) {
                        FeedCellStyleConfig
                                .applyCellBackgroundOrDefault(contentLayout,
                                        getResources()
                                                .getColor(
                                                        AppHelpers.themedRes(R.color.activity_bg_color)));

                        // 处理兄弟节点line的颜色
                        for (int i = 0; i < contentLayout.getChildCount(); i++) {
                            View child = contentLayout.getChildAt(i);
                            if (child instanceof ImageView) {
                                child.setBackgroundColor(getResources()
                                        .getColor(
                                                AppHelpers.themedRes(R.color.ssxinxian1)));
                            }
                        }
                    }

                    // 处理textview的颜色
                    int size = sublayout.getChildCount();
                    for (int i = 0; i < size; i++) {
                        View child = sublayout.getChildAt(i);
                        if (child instanceof TextView) {
                            ((TextView) child)
                                    .setTextColor(getResources()
                                            .getColorStateList(
                                                    AppHelpers.themedRes(R.color.btn_common_text)));
                            child.setBackgroundResource(AppHelpers.themedRes(R.drawable.bg_subchannel_text));
                        }
                    }

                }
            }
        }

        if (mAdHeader != null) {
            PullRefreshAdManager.AdItem ad = PullRefreshAdManager.getInstance(mContext).getAd(mCategoryName);
            if (ad != null) {
                mAdHeader.bindAd(ad, mCategoryName);
            } else {
                mAdHeader.currentAd = null;
            }
        }
    }

    @Override
    public void refreshListHook() {

    }

    /**
     * Saves the items and the first visible data position, adjusted for headers (first visible 3
     * with one header gives 2), under list type 1 and the category. An empty list is not saved,
     * though its items reference is still assigned.
     */
    public void saveList() {
        if (!isViewValid()) {
            return;
        }
        // 数据为空不记录位置
        ArticleQueryState listData = getListData();
        listData.items = getData();
        if (!getData().isEmpty()) {
            int position = mListView.getFirstVisiblePosition()
                    - mListView.getHeaderViewsCount();
            listData.position = position;
            mAppData.saveListState(listData, 1,
                    mCategoryName);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 110 is the request code that doHandleItemClick uses for detail pages; other codes go to
        // the base class.
        if (requestCode == 110) {
            if (resultCode == Activity.RESULT_OK) {
                if (mAppData != null) {
                    mPendingDetailResult = true;
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean isLoading() {
        // False before the presenter exists; otherwise the presenter's loading observable.
        return mFeedDataProvider != null && mFeedDataProvider.loading.get();
    }

    @Override
    public boolean isLoadingLocal() {
        return isLoading() && mIsLoadingLocal;
    }

    @Override
    public boolean isPullingToRefresh() {
        return isLoading() && mFeedDataProvider.refreshing.get();
    }

    /**
     * Removes this page from the host and re-registers it through isPrimaryPage. Only the
     * resulting primary page shows the loading animation, and only while it is loading with no
     * items.
     */
    protected void updateLoadingStatus() {

        FragmentActivity activity = getActivity();
        if (activity instanceof MainPageHost) {
            ((MainPageHost) activity).removePage(this);
        }
        if (isPrimaryPage()) {
            if (isLoading() && getData().isEmpty()) {
                showLoadingAnim();
            } else {
                stopLoadingAnim();
            }
        }
    }

    /**
     * Maps the trigger code to a source and log label: 1 is a refresh click (source 2), 2 the
     * new-content button (3), 3 only logs the guide, 4 a back press (3, or 10 with an event when
     * back refresh in "__all__" is off), and any other value is a tab click (1). Calls are ignored
     * while loading or before the presenter exists.
     */
    @Override
    public void handleRefreshClick(int tipToNewClick) {
        if (isViewValid()) {
            if (mFeedDataProvider == null || isLoading()) {
                return;
            }

            if (isLocalNotRecognized()) {
                showNotify(R.string.city_category_list_notify_no_city);
                return;
            }

            if (tipToNewClick == 1) {
                if (mAppData.getAbSettings().isAppLogOld()) {
                    onCategoryEvent(mHasTips ? "refresh_click_tip" : "refresh_click");
                }
                if (mAppData.getAbSettings().isAppLogNew()) {
                    onRefreshEventNew(mHasTips ? "refresh_click_tip" : "click");
                }

                mRefreshFrom = 2;
            } else if (tipToNewClick == 3) {
                EventLogger.logEvent(getActivity(), "new_tab", "refresh_guide");
            } else if (tipToNewClick == 2) {
                mRefreshFrom = 3;
                if (mAppData.getAbSettings().isAppLogOld()) {
                    if ("__all__".equals(mCategoryName)) {
                        EventLogger.logEvent(
                                getActivity(),
                                "new_tab",
                                mHasTips ? "refresh_new_button_tip"
                                        : "refresh_new_button");
                    } else {
                        EventLogger.logEvent(getActivity(), "category",
                                (mHasTips ? "refresh_new_button_tip_" : "refresh_new_button_") + mCategoryName);
                    }
                }
                if (mAppData.getAbSettings().isAppLogNew()) {
                    onRefreshEventNew(mHasTips ? "refresh_new_button_tip" : "new_button");
                }
            } else if (tipToNewClick == 4) {
                mRefreshFrom = 3;
                if (!mAppData.getAbSettings().isBackRefreshInCategoryAll()) {
                    onBackPressRefreshEvent();
                    mRefreshFrom = 10;
                }

            } else {
                mRefreshFrom = 1;
                if (mAppData.getAbSettings().isAppLogOld()) {
                    if ("__all__".equals(mCategoryName)) {
                        EventLogger.logEvent(
                                getActivity(),
                                "new_tab",
                                mHasTips ? "tab_refresh_tip" : "tab_refresh");
                    } else {
                        EventLogger.logEvent(
                                getActivity(),
                                "category",
                                mHasTips ? "tab_refresh_tip_" + mCategoryName : "tab_refresh_" + mCategoryName);
                    }
                }
                if (mAppData.getAbSettings().isAppLogNew()) {
                    onRefreshEventNew(mHasTips ? "tab_refresh_tip" : "tab");
                }
            }

            mFeedDataProvider.prefetchStartTime = System.currentTimeMillis();
            // Starts the header's refreshing state after the source has been recorded.
            mPullRefreshList.setRefreshing(true);
        }
    }

    /**
     * concern_id is added only when the adapter's concern id is positive.
     */
    private void onBackPressRefreshEvent() {
        Bundle bundle = new Bundle();
        bundle.putString("category_name", mCategoryName);
        bundle.putString("refresh_type", "click_return");
        bundle.putInt("refer", mReferType);
        if (mAdapter.concernId > 0) {
            bundle.putString("concern_id", String.valueOf(mAdapter.concernId));
        }
        AppHelpers.onEventBundle("category_refresh", bundle);
    }

    /**
     * Runs deferred setup, makes the page visible for trackedPage 1, requests location, and
     * updates the loading animation. If a query is loading, only the tip state is updated.
     * Otherwise, in order: a login change reloads from scratch; an empty list, or a named category
     * with no tip for its city while online, triggers a pull with source 0; in any other case the
     * back refresh is acknowledged and the tip is shown with entry counting.
     */
    @Override
    public void onSetAsPrimaryPage(int trackedPage) {
        ensureInitialized();
        if (trackedPage == 1 && !getUserVisibleHint()) {
            mEnterEventContext.clear();
            setUserVisibleHint(true);
        }

        if (!isViewValid()) {
            new StringBuilder("onSetAsPrimaryPage !viewValid ").append(mCategoryCity);
            return;
        }

        requestLocationPermission();

        if (getData().isEmpty()) {
            showLoadingAnim();
        }
        new StringBuilder("onSetAsPrimaryPage ").append(mCategoryCity).append(" ").append(isLoading());
        updateLoadingStatus();

        boolean loginChanged = checkLoginStatus();

        if (isLoading()) {
            checkCategoryTip(false);
        } else {
            if (!mLocalNewsFailedSent) {
                if (isLocalNotRecognized()) {
                    mLocalNewsFailedSent = true;
                    onCategoryEvent("local_news_failed", false);
                }
            }

            // With lazy load enabled, a feed-shown event carries the edit-box status, category,
            // concern id and post hint.
            if (mAppData.isLazyLoadEnabled()) {
                EventBus.post(AbstractAppData.EVENT_FEED_SHOWN, Integer.valueOf(mShowEtStatus),
                        mCategoryName, mFeedDataProvider.concernId.get(), mPostContentHint);
            }

            if ("news_local".equals(mCategoryName) && checkCityChange()) {
                return;
            }

            boolean tryRefresh;
            if (loginChanged && !getData().isEmpty()
                    && mNetworkMonitor.isConnected()) {
                getData().clear();
                getListData().copyFrom(null);
                refreshList();
                if (mSpipe.isLogin) {
                    getListData().loadState = 0;
                } else {
                    getListData().loadState = 1;
                }
                mIsPullingToRefresh = true;
                queryData();
                tryRefresh = false;
            } else {
                boolean pullRefresh;
                if (getData().isEmpty()) {
                    pullRefresh = true;
                } else if (!AppHelpers.isEmpty(mCategoryName)) {
                    pullRefresh = !mAppData.hasCategoryTip(mCategoryCity);
                    if (pullRefresh && mNetworkMonitor.isConnected()) {
                        mRefreshFrom = 0;
                    } else {
                        pullRefresh = false;
                    }
                } else {
                    pullRefresh = false;
                }
                if (pullRefresh) {
                    doPullDownToRefresh();
                    tryRefresh = false;
                } else {
                    if (mIsBackRefresh) {
                        mIsBackRefresh = false;
                        FragmentActivity activity = getActivity();
                        if (activity instanceof FeedPageView) {
                            ((FeedPageView) activity).onBackRefreshHandled();
                        }
                    }
                    tryRefresh = true;
                }
            }

            // Entry times are updated only when no refresh was started.
            if (tryRefresh) {
                checkCategoryTip();
            } else {
                checkCategoryTip(false);
            }

            if (mAdapter != null) {
                mAdapter.setActive(true);
            }
        }
    }

    /**
     * Hides the page for trackedPage 1 and makes the adapter inactive.
     */
    @Override
    public void onUnsetAsPrimaryPage(int trackedPage) {
        if (trackedPage == 1 && getUserVisibleHint()) {
            setUserVisibleHint(false);
        }

        if (mAdapter != null) {
            mAdapter.setActive(false);
        }
    }

    @Override
    public String getCategory() {
        return mCategoryName;
    }

    /**
     * Get city
     */
    public String getCategoryCity() {
        return mCategoryCity;
    }

    /**
     * Keeps the presenter's categoryKey equal to the city key. For "news_local", when the
     * adapter's localId changes, it flushes the adapter's action session, packs its cached actions
     * under a non-empty session key, and drops the session.
     */
    private void setCategoryCity(String category) {
        mCategoryCity = category;
        if (mFeedDataProvider != null) {
            mFeedDataProvider.listParams.categoryKey = category;
        }

        if (mAdapter != null && "news_local".equals(mCategoryName)) {
            FeedListAdapter adapter = mAdapter;
            String city = mCategoryCity;
            if (!AppHelpers.equal(adapter.localId, city)) {
                adapter.localId = city;
                if ("news_local".equals(adapter.category) && adapter.actionSession != null) {
                    adapter.flushSession();
                    String sessionKey;
                    if (adapter.actionSession instanceof FeedActionSession) {
                        sessionKey = ((FeedActionSession) adapter.actionSession).sessionKey;
                    } else {
                        sessionKey = null;
                    }
                    if (!AppHelpers.isEmpty(sessionKey)) {
                        ActionCache.getInstance().packAndClear(adapter.actionSession, sessionKey);
                    }
                    adapter.actionSession = null;
                }
            }
        }
    }

    public Fragment getFragment() {
        return this;
    }

    /**
     * Shows the tip only for a matching city on the primary page, and only when no refresh is
     * running; empty city or category values are ignored.
     */
    public void handleCategoryTip(String city, String category) {
        if (!isViewValid() || AppHelpers.isEmpty(city) || AppHelpers.isEmpty(category)) {
            return;
        }

        if (((city.equals(mCategoryCity)) && (isPrimaryPage()))
                && (!isLoading() || !mFeedDataProvider.refreshing.get())) {

            checkCategoryTip();
        }
    }

    void checkCategoryTip() {
        checkCategoryTip(true);
    }

    void checkCategoryTip(boolean updateEntryTimes) {
        checkCategoryTip(updateEntryTimes, false);
    }

    /**
     * In the main tab the host shows the tip. A tip is looked up only when there is data, no pull
     * is pending, and the list is idle or loading from local; otherwise null is passed, which
     * clears it. Elsewhere the tip appears in the notify view, with its duration clamped: 0 or
     * less becomes 15 s, and above 86400 becomes 86400. For example, 30 gives 30000 ms, entry
     * times are cleared until now plus that, and the same tip is not shown twice.
     */
    void checkCategoryTip(boolean updateEntryTimes, boolean requeryTipInfo) {
        new StringBuilder("checkCategoryTip ").append(mCategoryCity).append(" ").append(updateEntryTimes);
        FragmentActivity activity = getActivity();
        MainPageHost mainPageHost = activity instanceof MainPageHost ? (MainPageHost) activity : null;
        boolean inMainTab = mainPageHost != null && mainPageHost.isInMainTab();

        if (inMainTab) {
            String category = null;
            if (!(getData() == null || getData().isEmpty()) && !mPendingPullRefresh) {
                if (!isLoading() || isLoadingLocal()) {
                    category = mAppData.getCategoryTip(mCategoryCity, true, updateEntryTimes, requeryTipInfo);
                }
            }

            mainPageHost.setCurrentCategory(category);
            setHasTips(!AppHelpers.isEmpty(category));
        } else if (getData() != null && !getData().isEmpty()
                && mNotifyView != null && mNotifyViewText != null) {
            final String tip = mAppData.getCategoryTip(mCategoryCity, false, updateEntryTimes, requeryTipInfo);
            if (!AppHelpers.isEmpty(tip)) {
                final Object tag = mNotifyView.getTag();
                final int mode = tag instanceof Integer ? (Integer) tag : -1;
                if (mode != NOTIFY_ACTION_CATE_TIP || !tip.equals(mNotifyViewText.getText())) {
                    int duration = mAppData.categoryTipDuration;
                    if (duration <= 0) {
                        duration = 15;
                    } else if (duration > 24 * 60 * 60) {
                        duration = 24 * 60 * 60;
                    }
                    long millis = 1000L * duration;
                    mAppData.clearEntryTimes(mCategoryCity, System.currentTimeMillis() + millis);
                    doShowNotify(NOTIFY_ACTION_CATE_TIP, tip, 0, true, millis, true, 0);
                }
            }
        }
    }

    @Override
    protected void doHideNotify(int showAction) {
        // Hiding a category tip clears its entry times as of now.
        if (showAction == NOTIFY_ACTION_CATE_TIP) {
            mAppData.clearEntryTimes(mCategoryCity, System.currentTimeMillis());
        }
        super.doHideNotify(showAction);
    }

    @Override
    protected void onClickNotifyText(int action) {
        switch (action) {
            // Clicking a tip starts a refresh with source 5, but only when the view is valid and
            // idle.
            case NOTIFY_ACTION_CATE_TIP:
                if (isViewValid() && !isLoading()) {
                    mRefreshFrom = 5;
                    mPullRefreshList.setRefreshing(true);
                }
                break;
            default:
                super.onClickNotifyText(action);
        }
    }

    @Override
    protected void onClickNotifyCancel(int action) {
        switch (action) {
            // Dismissing a category tip needs no extra work, unlike other actions.
            case NOTIFY_ACTION_CATE_TIP:
                break;
            default:
                super.onClickNotifyCancel(action);
        }
    }

    /**
     * While loading, or when the local city is unresolved, it shows a hint, ends the header and
     * clears the source. Otherwise it clears a list whose login changed and forces the refresh
     * query past the loading check. It then releases any playing video.
     */
    public void onPullRefresh() {
        if (isLoading()) {
            showNotify(R.string.ss_hint_loading);
            mPullRefreshList.onRefreshComplete();
            mRefreshFrom = -1;
        } else if (isLocalNotRecognized()) {
            showNotify(R.string.city_category_list_notify_no_city);
            mPullRefreshList.onRefreshComplete();
            mRefreshFrom = -1;
        } else {
            mIsPullingToRefresh = true;
            enableLoadMoreTimeStamp(false);
            if (checkLoginStatus() && !getData().isEmpty()) {
                getData().clear();
                getListData().copyFrom(null);
                refreshList();
                if (mSpipe.isLogin) {
                    getListData().loadState = 0;
                } else {
                    getListData().loadState = 1;
                }
            }
            mForce = true;
            queryData();

            dismissVideo();
        }
    }

    private void dismissVideo() {
        IVideoController videoController = getVideoController();
        if (videoController != null) {
            videoController.releaseMedia();
        }
    }

    /**
     * Returns "click_headline" for "__all__", "click_" plus the name for other categories (for
     * example "click_tech"), and null when the name is empty.
     */
    @Override
    protected String getGoDetailLabel() {
        String tag = null;
        if ("__all__".equals(mCategoryName)) {
            tag = "click_headline";
        } else if (!AppHelpers.isEmpty(mCategoryName)) {
            tag = "click" + '_'
                    + mCategoryName;
        }
        return tag;
    }

    @Override
    public String getSuffixLabel() {
        return TimeFormatter.buildSuffixLabel(getListType(), mCategoryName);
    }

    /**
     * Logs comment clicks for items with a positive group id, saves the list at the clicked
     * position, and builds the detail extras; bit 0x80 of cellFlag marks the UGC style. For a
     * video bound to the controller, the media is released when nothing has played and playback is
     * not complete, or when the host is not a FeedPageView. Otherwise the play position is passed
     * on and playback paused, adding direct play for a started large-image style-2 video. A video
     * bound to another item is released.
     */
    @Override
    public void doHandleItemClick(int position, CellRef cellRef, View view, boolean viewComments,
                                     boolean showWriteCommentDialog) {
        FragmentActivity activity = getActivity();
        if (activity == null || cellRef == null) {
            return;
        }
        Article article = cellRef.article;
        String goDetailLabel = getGoDetailLabel();
        if (viewComments && article != null && article.groupId > 0) {
            long extValue = article.mediaInfo != null ? article.mediaInfo.mediaId : 0L;
            JSONObject extJson = new JSONObject();
            try {
                extJson.put("item_id", article.itemId);
                extJson.put("aggr_type", article.aggrType);
            } catch (JSONException e) {
            }
            EventLogger.logEvent(getActivity(), "click_list_comment", goDetailLabel, article.groupId, extValue, extJson);
        }
        onCategoryEvent("detail_click");
        getListData().position = position;
        getListData().items = getData();
        mAppData.saveListState(getListData(), 1, mCategoryName);
        Intent intent = new Intent();
        intent.putExtra("list_type", 1);
        intent.putExtra("category", mCategoryName);
        intent.putExtra("view_comments", viewComments);
        intent.putExtra("is_jump_comment", viewComments);
        intent.putExtra("show_write_comment_dialog", showWriteCommentDialog);
        intent.putExtra("is_ugc_style", (cellRef.cellFlag & 0x80) > 0);
        if (cellRef.logPb != null) {
            intent.putExtra("log_pb", cellRef.logPb.toString());
        }
        Intent detailIntent;
        if (AppHelpers.isVideoDetail(article)) {
            boolean directPlay = false;
            IVideoController videoController = getVideoController();
            if (videoController != null) {
                if (videoController.getBindedTag() == article) {
                    long currentPlayPosition = videoController.getCurrentPlayPosition();
                    if (currentPlayPosition <= 0
                            && !videoController.isVideoPlaybackCompleted()
                            || !(getActivity() instanceof FeedPageView)) {
                        videoController.releaseMedia();
                    } else {
                        intent.putExtra("video_play_position", currentPlayPosition);
                        videoController.pauseAtList();
                        if (cellRef.isLargeImageLayout() && cellRef.isPlayableVideo() && cellRef.videoStyle == 2
                                && currentPlayPosition > 0) {
                            intent.putExtra("video_direct_play_in_feed", true);
                            directPlay = true;
                        }
                    }
                    if (directPlay) {
                        videoController.onEnterDetailEvent();
                    }
                } else {
                    videoController.releaseMedia();
                }
            }
            detailIntent = ServiceProvider.getService(DetailIntentFactory.class)
                    .createVideoDetailIntent(activity, intent.getExtras());
        } else {
            detailIntent = ServiceProvider.getService(DetailIntentFactory.class)
                    .createDetailIntent(activity, intent.getExtras());
        }
        startActivityForResult(detailIntent, 110);
    }

    @Override
    protected void onVideoDislike() {
        if (getVideoController() != null) {
            IVideoController videoController = getVideoController();
            if (videoController.isVideoVisible()) {
                videoController.releaseMedia();
            }
        }
    }

    private IVideoController getVideoController() {
        return getActivity() instanceof IVideoControllerContext
                ? ((IVideoControllerContext) getActivity()).getVideoController() : null;
    }

    /**
     * Needs the presenter, an idle list and at least one item. Online, it loads more as
     * "pre_load_more" when more exists and the adapter allows it, or shows "no more" when only
     * canLoadMore is set. Offline with canLoadMore it still queries, and queryData then asks for
     * local data.
     */
    public void onScrollBottom() {
        if (mFeedDataProvider == null || isLoading() || getData().isEmpty()) {
            return;
        }
        // the "no more" footer already shown stays as it is: flipping it on each scroll pass
        // (onScroll runs in the list's layout) would ask for a new layout on every pass
        if (mFooter.state != 5) {
            mFooter.hide();
        }
        if (!getListData().hasMore && !getListData().canLoadMore) {
            mFooter.hide();
        } else if (mNetworkMonitor.isConnected()) {
            if (getListData().hasMore) {
                if (isActive() && mFeedDataProvider.canLoadMore()) {
                    mRefreshFromString = "pre_load_more";
                    if (mAppData.getAbSettings().isAppLogOld()) {
                        onCategoryEvent("pre_load_more");
                    }
                    if (mAppData.getAbSettings().isAppLogNew()) {
                        onRefreshEventNew("pre_load_more");
                    }
                    mIsPullingToRefresh = false;
                    mFooter.showLoading();
                    queryData();
                }
            } else if (mFooter.state != 5) {
                mFooter.showMessage(R.string.no_more_content);
            }
        } else if (getListData().canLoadMore) {
            mFooter.hide();
            mRefreshFromString = "pre_load_more";
            if (mAppData.getAbSettings().isAppLogOld()) {
                onCategoryEvent("pre_load_more");
            }
            if (mAppData.getAbSettings().isAppLogNew()) {
                onRefreshEventNew("pre_load_more");
            }
            mIsPullingToRefresh = false;
            queryData();
        }
    }

    /**
     * Consumes the source fields once: source 1 maps to "tab" or "tab_tip" and 2 to "click" or
     * "click_tip" unless a label was set. A refresh goes to the presenter. A load-more requires an
     * item, is queued while a refresh runs, and counts any label other than "pre_load_more" as
     * "load_more".
     */
    @Override
    public void queryData() {
        int refreshFrom = mRefreshFrom;
        boolean force = mForce;
        mForce = false;
        mLoadMoreFrom = LOAD_MORE_FROM_AUTO;
        mRefreshFrom = -1;
        String refreshFromString = mRefreshFromString;
        if (TextUtils.isEmpty(refreshFromString)) {
            switch (refreshFrom) {
                case 1:
                    refreshFromString = mHasTips ? "tab_tip" : "tab";
                    break;
                case 2:
                    refreshFromString = mHasTips ? "click_tip" : "click";
                    break;
                default:
                    break;
            }
        }
        mRefreshFromString = null;
        // A forced call skips this check and starts even while a load is running.
        if (isLoading() && !force) {
            showNotify(R.string.ss_hint_loading);
            return;
        }
        mIsLoadingLocal = true;
        if (getActivity() == null || mFeedDataProvider == null) {
            return;
        }
        if (mIsPullingToRefresh) {
            mFeedDataProvider.requestRefresh(FeedCellKey.create(refreshFrom, refreshFromString), force);
            return;
        }

        // 加载更多
        ArticleListPresenter provider = mFeedDataProvider;
        FeedCellKey request = new FeedCellKey();
        request.name = refreshFromString;
        if (!provider.canLoad(false, false)) {
            return;
        }
        if (provider.refreshing.get()) {
            provider.enqueue(request);
            return;
        }
        if (!provider.canLoadMore()) {
            return;
        }
        String from = request.name;
        if (!"pre_load_more".equals(from)) {
            from = "load_more";
            if (AppData.inst().getAbSettings().isAppLogOld()) {
                provider.logCategoryEvent("load_more");
            }
            if (AppData.inst().getAbSettings().isAppLogNew()) {
                provider.logRefreshType("load_more", null);
            }
        }
        provider.pendingRetry = false;
        provider.loading.set(true);
        // queryId is incremented before it is placed in the new query object.
        provider.queryId++;
        long maxBehotTime = 0;
        if (!provider.refreshing.get()) {
            // The cursor is the saved lastCursor when it is positive and older than the last item,
            // or when the last item has no time; otherwise it is the last item's time. For
            // example, a last item at 1700 with cursor 1650 gives 1650, and cursor 0 gives 1700.
            long lastBehotTime = provider.items.get(provider.items.size() - 1).behotTime;
            long bottomTime = provider.feedState.get().lastCursor;
            if (bottomTime > 0 && (bottomTime < lastBehotTime || lastBehotTime <= 0)) {
                maxBehotTime = bottomTime;
            } else {
                maxBehotTime = lastBehotTime;
            }
            new StringBuilder("query bottom: ").append(provider.feedState.get().lastCursor).append(" ")
                    .append(lastBehotTime);
            if (maxBehotTime > 0) {
                provider.refreshStartTime = System.currentTimeMillis();
            }
        }
        boolean tryLocal = false;
        // Asks for local data when there is no network, but custom queries always go to the
        // network.
        if (NetworkUtils.getNetworkType(NewMediaApplication.getAppContext()) == NetworkType.NONE) {
            tryLocal = true;
        }
        if (provider.listParams.customQuery) {
            tryLocal = false;
        }
        FeedRequestState params = provider.listParams;
        ArticleQueryObj queryObj = new ArticleQueryObj(provider.queryId, params.category, tryLocal,
                0L, maxBehotTime, false, from, params.extra,
                params.onVideoTab ? EnumSet.of(ArticleQueryObj.CtrlFlag.onVideoTab) : null,
                params.refer, provider.concernId.get().longValue());
        queryObj.queryExtra = provider.queryExtra;
        queryObj.preload = false;
        if (params.movieId > 0) {
            queryObj.movieId = params.movieId;
        }
        // A custom query asks for as many items as are cached, or as many as are shown when
        // nothing is cached, and carries the custom query dict.
        if (params.customQuery) {
            int size = provider.items.size();
            int count = provider.cachedItems.size() > 0 ? provider.cachedItems.size() : size;
            queryObj = new ArticleQueryObj(provider.queryId, params.category, tryLocal, 0L, maxBehotTime, count,
                    false, from, params.extra,
                    params.onVideoTab ? EnumSet.of(ArticleQueryObj.CtrlFlag.onVideoTab) : null,
                    params.refer, provider.concernId.get().longValue(),
                    params.customParam);
        }
        // A wenda refer type overrides any object built above.
        if (params.wendaReferType != -1) {
            queryObj = new ArticleQueryObj(provider.queryId, params.category, tryLocal, 0L, maxBehotTime,
                    false, from, params.extra, params.wendaReferType,
                    provider.concernId.get().longValue(), params.listExtra, 0L);
        }
        queryObj.clientExtra = request.clientExtra;
        FeedLoadTask task = new FeedLoadTask(NewMediaApplication.getAppContext(),
                provider.queryListener, queryObj);
        task.start();
        // cancelQuery is called after the new task starts and before queryTask is replaced with
        // it.
        provider.cancelQuery();
        provider.queryTask = new WeakReference<>(task);
        if ("__all__".equals(params.category)) {
            AppData.inst().onFeedLoadMore();
        }
    }

    /**
     * Ignores failed results and results for an invalid view. It scrolls to the top after a
     * refresh and acknowledges a back refresh that brought nothing new or ran offline. It then
     * shows tips on the primary page, dismisses any open dislike dialog, handles a pending
     * category-tip pull, and sends any queued load-more.
     */
    @Override
    public void onArticleListReceived(boolean isRefresh, boolean isLocal, boolean hasNewData, boolean isSuccess) {
        DbProfiler.trace();
        if (!isViewValid() || !isSuccess) {
            return;
        }
        if (isRefresh) {
            mListView.setSelection(0);
        }
        if ((!hasNewData || !mNetworkMonitor.isConnected()) && mIsBackRefresh) {
            mIsBackRefresh = false;
            FragmentActivity activity = getActivity();
            if (activity instanceof FeedPageView) {
                ((FeedPageView) activity).onBackRefreshHandled();
            }
        }
        if (!getData().isEmpty() && (!hasNewData || !mNetworkMonitor.isConnected()) && isPrimaryPage()) {
            if (mAppData.getAppSettings().isFirstRefreshTips()) {
                mAppData.getAppSettings().setFirstRefreshTips(false);
                // The first time, the tip check is delayed by the configured interval in seconds
                // (for example, 5 gives 5000 ms) through message 102, which handleMsg turns into
                // checkCategoryTip(true, true).
                mHandler.sendEmptyMessageDelayed(102, mAppData.getAppSettings().getFirstRefreshTipsInterval() * 1000L);
            } else {
                checkCategoryTip();
            }
        }
        if (dislikeDialogManager != null) {
            ArticleActivityRef manager = dislikeDialogManager;
            DislikeDialog dialog = manager.activityRef != null ? manager.activityRef.get() : null;
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        // A network refresh settles a pending tip pull; if a local result arrives while one is
        // pending, the pull runs now.
        if (!isLocal && isRefresh) {
            mPendingPullRefresh = false;
        } else if (mPendingPullRefresh && isLocal) {
            refreshByCategoryTip();
        }
        // a load-more queued on the presenter while the refresh ran goes now that it has ended
        FeedCellKey pending = mFeedDataProvider.pendingLoadMore;
        if (pending != null && !mFeedDataProvider.refreshing.get()) {
            mFeedDataProvider.pendingLoadMore = null;
            mRefreshFromString = pending.name;
            mIsPullingToRefresh = false;
            queryData();
        }
    }

    /**
     * Called when the presenter moves on to the network. The refreshing header is shown for a
     * refresh over existing items, unless it is already shown or the presenter defers its logs.
     */
    @Override
    public void onQueryNetwork(boolean isRefresh) {
        if (!isViewValid()) {
            return;
        }
        mIsLoadingLocal = false;
        if (isRefresh) {
            mPendingPullRefresh = false;
        }
        updateLoadingStatus();
        boolean isEmpty = getData() == null || getData().size() <= 0;
        if (isRefresh && isLoading() && mPullRefreshList != null && !mPullRefreshList.isRefreshing() && !isEmpty
                && !mFeedDataProvider.deferLogs) {
            mPullRefreshList.showRefreshing();
        }
    }

    @Override
    public void handleMsg(Message msg) {
        if (!isViewValid()) {
            return;
        }
        switch (msg.what) {
            case 102:
                checkCategoryTip(true, true);
                break;
            default:
                super.handleMsg(msg);
                break;
        }
    }

    /**
     * "__all__" logs under "new_tab" with the label unchanged. Other categories log under
     * "category", appending the name when asked; for example, "detail_click" in "tech" becomes
     * "detail_click_tech".
     */
    @Override
    protected void onCategoryEvent(String label, boolean appendCategory) {
        String tag = "new_tab";
        String eventLabel;
        if (!"__all__".equals(mCategoryName)) {
            tag = "category";
            if (appendCategory && label != null && mCategoryName != null) {
                eventLabel = label + "_" + mCategoryName;
            } else {
                eventLabel = label;
            }
        } else {
            eventLabel = label;
        }
        EnterParamsBuilder builder = new EnterParamsBuilder();
        builder.put("category_id", mCategoryName);
        builder.put("refer", mReferType);
        builder.put("concern_id", getConcernId());
        EventLogger.logEvent(getActivity(), tag, eventLabel, 0L, 0L, builder.params);
    }

    @Override
    public void onEvent(String label) {
        EventLogger.logEvent(getActivity(), "new_tab", label);
    }

    /**
     * Logs only items with a positive group id, adding their item id and aggregation type.
     */
    @Override
    public void onEvent(String label, ItemKey item) {
        if (item != null && item.groupId > 0) {
            JSONObject extJson = new JSONObject();
            try {
                extJson.put("item_id", item.itemId);
                extJson.put("aggr_type", item.aggrType);
            } catch (JSONException e) {
            }
            EventLogger.logEvent(getActivity(), "new_tab", label, item.groupId, 0L, extJson);
        }
    }

    /**
     * Adds a staging flag when the A/B switch is on and merges extra, which is null in every call
     * made here.
     */
    private void onRefreshEventNew(String refreshType, JSONObject extra) {
        EventParams params = new EventParams();
        params.put("category_name", mCategoryName).put("refresh_type", refreshType);
        if (AppData.inst().getAbSettings().isApplogStaging()) {
            params.put("_staging_flag", Integer.valueOf(1));
        }
        params.putAll(extra);
        AppHelpers.onEvent("category_refresh", params.params);
    }

    private void onRefreshEventNew(String refreshType) {
        onRefreshEventNew(refreshType, null);
    }

    @Override
    public void onDeleteFavorClick(CellRef cellRef) {
    }

    /**
     * Copies the first count items, or all of them when count is 0 or less or not smaller than the
     * list; for example, 3 of 10 copies 3, and 20 of 10 copies 10.
     */
    public void getCurrentList(int count, List<CellRef> list) {
        if (list == null || getData() == null || getData().isEmpty()) {
            return;
        }
        if (count > 0 && getData().size() > count) {
            list.addAll(getData().subList(0, count));
        } else {
            list.addAll(getData());
        }
    }

    @Override
    public int getListType() {
        return 1;
    }

    @Override
    public String getListCategory() {
        return mCategoryName;
    }

    @Override
    public void addListHeader() {

    }

    /**
     * Uses the screen width minus twice the horizontal item margin, and twice the screen height
     * (the width when the height is unknown). Returns true for a cell of type 0 whose computed
     * video layout is 2 and whose videoStyle is above 2.
     */
    private boolean isCellTabVideoStyle(CellRef cellRef) {

        int screenWidth = ErrorCodeResolver.getScreenWidth(mContext);
        int screenHeight = ErrorCodeResolver.getScreenHeight(mContext);
        int width = screenWidth - (getResources().getDimensionPixelOffset(R.dimen.feed_item_horizontal_margin) << 1);
        int height = (screenHeight > 0 ? screenHeight : screenWidth) * 2;
        return cellRef.cellType == 0
                && VideoFeedCell.computeLayoutType(cellRef, width, height, mNetworkMonitor) == 2
                && cellRef.videoStyle > 2;
    }

    /**
     * Skips work when last-read is off or hidden for the category. Otherwise it removes old
     * markers (cellType -1), clears isLocal and isTop, and scans up to the second-last cell. At
     * the first cell older than one day it may insert a selected marker before that cell, then
     * stops. Before that, it inserts a read marker after cell i when the history point falls
     * between cell i and the next cell.
     */
    @Override
    protected void futureResolveData(List<CellRef> dataList) {
        final boolean enabled = IsLastReadEnable();
        if (!enabled || dataList == null) {
            return;
        }
        // 设置为不显示则直接返回
        if (mAppData.showLastReadSettings.containsKey(mCategoryName) && !mAppData.showLastReadSettings.get(mCategoryName)) {
            return;
        }
        if (dataList.size() > 0) {
            Iterator<CellRef> iterator = dataList.iterator();
            while (iterator.hasNext()) {
                CellRef ref = iterator.next();
                ref.isLocal = false;
                ref.isTop = false;
                if (ref.cellType == -1) {
                    iterator.remove();
                }
            }
        }
        ReadHistoryCache.ReadHistoryItem item = AppHelpers.readHistoryCache().getItem(mCategoryName);
        if (item != null) {
            int index = -1;
            int read = -1;
            long now = System.currentTimeMillis();
            for (int i = 0; i < dataList.size() - 1; i++) {
                CellRef ref = dataList.get(i);
                // behotTime is in seconds and scaled to milliseconds here; the age limit is
                // 86400000 ms.
                if (now - ref.behotTime * 1000L > 24 * 3600 * 1000L) {
                    // 超过一天的数据前插入阅读位置
                    if (mRefreshFromDislike || i >= LAST_READ_TOO_EARLY_MIN_COUNT) {
                        CellRef newRef = new CellRef(-1);
                        newRef.behotTime = ref.behotTime;
                        newRef.selected = true;
                        newRef.timeStamp = -1;
                        dataList.add(i, newRef);
                        read = i + 1;
                        index = i - 1;
                    }
                    break;
                }
                CellRef next = null;
                // The loop stops at size minus one, so a next cell always exists.
                if (i + 1 < dataList.size()) {
                    next = dataList.get(i + 1);
                }

                long cursor = item.cursor;
                long owner = ref.ownerGroup;
                long nextOwner = next.ownerGroup;

                // With no saved cursor, the owner-group offsets are ignored.
                if (cursor == 0L) {
                    owner = 0L;
                    nextOwner = 0L;
                }

                // Example with cursor 0: a history time of 1000 s against cell 1005 s and next 995
                // s gives 1000000 ≤ 1005000 and 1000000 ≥ 995000. If i ≥ 5, the marker goes in at
                // i+1, read becomes i+2 and index i.
                if (item.time > 0 && cursor + item.behotTime * 1000L <= owner + ref.behotTime * 1000L
                        && (next == null || cursor + item.behotTime * 1000L >= next.behotTime * 1000L + nextOwner)
                        && (mRefreshFromDislike || i >= LAST_READ_MIN_COUNT)) {
                    CellRef newRef = new CellRef(-1);
                    newRef.behotTime = item.behotTime;
                    newRef.selected = false;
                    newRef.timeStamp = item.time;
                    newRef.isDeleted = item.clickable;
                    newRef.ownerGroup = item.cursor;
                    dataList.add(i + 1, newRef);
                    read = i + 2;
                    index = i;
                    break;
                }
            }
            // The cell just above the marker is flagged local when it is a tab-style video or of
            // type 36, 43 or 44; the cell just below the marker is flagged top.
            if (index >= 0) {
                CellRef ref0 = dataList.get(index);
                if (isCellTabVideoStyle(ref0) || ref0.cellType == 36 || ref0.cellType == 43
                        || ref0.cellType == 44) {
                    ref0.isLocal = true;
                }
            }

            if (read >= 0 && read < dataList.size()) {
                dataList.get(read).isTop = true;
            }
        }
    }

    /**
     * A city-chosen event marks a pending city result, which the next onResume handles.
     */
    @Override
    public Object onCallback(Object... args) {
        // 城市频道城市变化后刷新
        if (args != null && args.length > 0) {
            EventBus.EventType type = (EventBus.EventType) args[0];
            if (AbstractAppData.EVENT_CITY_CHOSEN.equals(type)) {
                mPendingChoseCityResult = true;
                if (checkCityChange()) {
                    EventBus.abort();
                }
            }
        }
        return null;
    }

    @Override
    public String getCategoryName() {
        return mCategoryName;
    }

    @Override
    public long getConcernId() {
        return mFeedDataProvider == null ? 0 : mFeedDataProvider.concernId.get();
    }

    /**
     * Tells each adapter presenter whether the list is flinging (state 2). When leaving a fling,
     * every visible child is passed to each presenter's onViewRecycled. Leaving idle starts the
     * FPS monitor, and becoming idle re-checks video playback.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        super.onScrollStateChanged(view, scrollState);

        if (mAdapter != null) {
            FeedListAdapter adapter = mAdapter;
            boolean fling = scrollState == 2;
            for (int i = 0; i < adapter.presenters.size(); i++) {
                adapter.presenters.get(i).setScrollingState(fling);
            }
            if (adapter.pending.get() != fling) {
                adapter.pending.set(fling);
                if (!fling) {
                    ListView listView = adapter.listViewRef != null ? adapter.listViewRef.get() : null;
                    if (listView != null) {
                        int childCount = listView.getChildCount();
                        for (int i = 0; i < childCount; i++) {
                            View child = listView.getChildAt(i);
                            for (int j = 0; j < adapter.presenters.size(); j++) {
                                adapter.presenters.get(j).onViewRecycled(child);
                            }
                        }
                    }
                }
            }
        }

        if (scrollState != SCROLL_STATE_IDLE && mMonitorFPS != null) {
            mMonitorFPS.start();
        }

        if (scrollState == SCROLL_STATE_IDLE) {
            if (mListView == null || mAdapter == null || !isViewValid()) {
                return;
            }
            try {
                if (mNetworkMonitor.isConnected()) {
                    // 停止滚动预加载大图
                    FeedListAdapter adapter = mAdapter;
                    int position = mListView.getLastVisiblePosition()
                            - mListView.getHeaderViewsCount();
                    if (adapter.active && position >= 0 && position < adapter.items.size()
                            && adapter.networkMonitor != null) {
                        NetworkType networkType = adapter.networkMonitor.networkType;
                        boolean load4G = adapter.app.getAbSettings().isLoadImage4G()
                                && networkType == NetworkType.MOBILE_4G;
                        if (networkType != null && networkType != NetworkType.NONE) {
                            // On Wi-Fi, or on 4G with the 4G image setting, the maximum count is
                            // used; otherwise preference 0 uses the normal count and 2 the
                            // minimum.
                            int preloadCount = adapter.preloadCountMax;
                            if (networkType != NetworkType.WIFI && !load4G) {
                                int loadImagePref = adapter.app.loadImagePref;
                                if (loadImagePref == 0) {
                                    preloadCount = adapter.preloadCountNormal;
                                } else if (loadImagePref == 2) {
                                    preloadCount = adapter.preloadCountMin;
                                }
                            }
                            if (preloadCount > 0) {
                                int end = Math.min(adapter.items.size(), preloadCount + position);
                                boolean loaded = false;
                                for (; position < end; position++) {
                                    CellRef cellRef = adapter.items.get(position);
                                    for (int i = 0; i < adapter.presenters.size(); i++) {
                                        loaded = loaded || adapter.presenters.get(i).isItemSupported(cellRef);
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // ignore
            }
        }

        if (scrollState == SCROLL_STATE_IDLE) {
            checkPlayVideo(false);
        }
    }

    @Override
    protected void onCategoryEvent(String label) {
        super.onCategoryEvent(label);
    }

    /**
     * Applies only to "__all__" with autoplay enabled and mode other than 2. It walks the visible
     * rows, selecting video cells that have scrolled above the top bar or off the bottom, and
     * deselecting embedded ones that are fully visible. If no visible row holds a playable video,
     * a visible or list-paused non-patch video is released.
     */
    public void checkPlayVideo(boolean force) {
        if (mListView == null || mContext == null || mAdapter == null) {
            return;
        }

        if (!"__all__".equals(mCategoryName)) {
            // 仅支持顶部分类
            return;
        }

        if (!mAppData.isVideoAutoPlayEnabled() || mAppData.videoAutoPlayMode == 2) {
            return;
        }

        boolean isVideoPlayed = false;

        int first = mListView.getFirstVisiblePosition();
        int last = mListView.getLastVisiblePosition();
        for (int i = first; i <= last && i < mAdapter.getCount(); i++) {
            // Children are indexed from the first visible position, so adapter position i maps to
            // child i - first.
            View v = mListView.getChildAt(i - first);
            if (v == null) {
                continue;
            }
            Object obj = v.getTag();

            if (obj instanceof FeedItemViewProvider) {
                FeedItemViewProvider viewHolder = ((FeedItemViewProvider) obj);
                CellRef cell = viewHolder.getItem();
                if (cell == null) {
                    continue;
                }

                if (cell.isLargeImageLayout() && cell.isPlayableVideo() && cell.videoStyle == 2) {
                    int[] location = new int[2];
                    View itemView = viewHolder.getItemView();
                    if (itemView == null) {
                        itemView = v;
                    }
                    itemView.getLocationOnScreen(location);
                    if (mScreenHeight == null) {
                        mScreenHeight = mContext.getResources().getDisplayMetrics().heightPixels;
                    }
                    final float fixHeightForTop = DimensUtils.dipToPx(mContext, 47.0F);
                    if (!force) {
                        if (!((-location[1]) + fixHeightForTop + DimensUtils.getStatusBarHeight(mContext) > itemView.getHeight() / 2)) {
                            mScreenHeight.intValue();
                            itemView.getHeight();
                        }
                        if (location[1] > fixHeightForTop + DimensUtils.getStatusBarHeight(mContext)) {
                            mScreenHeight.intValue();
                            itemView.getHeight();
                        }
                        isVideoPlayed = true;
                    } else {
                        if (!((-location[1]) + fixHeightForTop + DimensUtils.getStatusBarHeight(mContext) > itemView.getHeight() / 2)) {
                            mScreenHeight.intValue();
                            itemView.getHeight();
                        }
                        if (location[1] > fixHeightForTop + DimensUtils.getStatusBarHeight(mContext)) {
                            mScreenHeight.intValue();
                            itemView.getHeight();
                        }
                        isVideoPlayed = true;
                    }
                }
            }
            else if (obj instanceof FeedItemView) {
                FeedItemView viewHolder = ((FeedItemView) obj);
                CellRef cell = viewHolder.getItem();
                if (cell == null) {
                    continue;
                }
                if (cell.isPlayableVideo()) {
                    boolean isLargeImageEmbed = cell.isLargeImageLayout() && cell.videoStyle == 2;
                    boolean checkPlayable = !cell.hasPlayableVideo();
                    if (!isLargeImageEmbed && !checkPlayable) {
                        continue;
                    }
                    int[] location = new int[2];
                    View itemView = viewHolder.getItemView();
                    if (itemView == null) {
                        itemView = v;
                    }
                    itemView.getLocationOnScreen(location);
                    if (mScreenHeight == null) {
                        mScreenHeight = mContext.getResources().getDisplayMetrics().heightPixels;
                    }
                    final float fixHeightForTop = DimensUtils.dipToPx(mContext, 47.0F);
                    if (!force) {
                        // The top bar is 47 dp plus the status bar; for example, at 3x density
                        // that is 141 + 72 = 213 px. An item at y = -100 with height 300 gives 100
                        // + 213 = 313 > 300, so the item is selected.
                        if ((-location[1]) + fixHeightForTop + DimensUtils.getStatusBarHeight(mContext) > itemView.getHeight()
                                || mScreenHeight - location[1] < 0) {
                            viewHolder.setSelected(true);
                        }
                        if (location[1] > (fixHeightForTop + DimensUtils.getStatusBarHeight(mContext))
                                && (mScreenHeight - location[1]) > itemView.getHeight()
                                && isLargeImageEmbed) {
                            viewHolder.setSelected(false);
                        }

                    } else {
                        if ((-location[1]) + fixHeightForTop + DimensUtils.getStatusBarHeight(mContext) > itemView.getHeight()
                                || (mScreenHeight - location[1]) < 0) {
                            viewHolder.setSelected(true);
                        }
                        if (location[1] > (fixHeightForTop + DimensUtils.getStatusBarHeight(mContext))
                                && (mScreenHeight - location[1]) > itemView.getHeight()
                                && isLargeImageEmbed) {
                            viewHolder.setSelected(false);
                        }
                    }

                    isVideoPlayed = true;
                }
            }
        }

        if (!isVideoPlayed && getVideoController() != null) {
            IVideoController videoController = getVideoController();
            if (videoController.isVideoVisible()
                    || videoController.isPauseFromList() && !videoController.isPatchVideo()) {
                videoController.releaseMedia();
            }
        }
    }

    /**
     * Triggers loading more when the last visible item is within 5 of the total and the total
     * covers all data. For example, a total of 30 with first 20 and 6 visible gives 30 ≤ 31.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);

        if (totalItemCount > 1
                && totalItemCount <= firstVisibleItem + visibleItemCount + 5
                && totalItemCount >= getData().size()) {
            onScrollBottom();
        }
        notifyAdapterListScroll();
    }

    @Override
    public void onViewScrollChanged(int l, int t, int oldl, int oldt) {
        super.onViewScrollChanged(l, t, oldl, oldt);

        notifyAdapterListScroll();

        // The negated vertical scroll is passed on as the visible height of the pull header.
        handleRefreshAdScroll(-t);

    }

    /**
     * While the header reads RELEASE_TO_REFRESH, it tracks the deepest offset and reports a
     * partial show once the offset passes the header content height, and a full show at content
     * plus ad height. Each is reported once per cycle. The RESET state re-arms both reports. For
     * example, with content 100 and ad 200, 150 is partial and 300 is full.
     */
    private void handleRefreshAdScroll(int adHeaderVisibleSize) {
        if (mAdHeader == null || !mAdHeader.hasAd()) {
            return;
        }

        if (mPullRefreshList.getState() == PullToRefreshBase.State.RELEASE_TO_REFRESH) {

            if (adHeaderVisibleSize > mMaxOffset) {
                mMaxOffset = adHeaderVisibleSize;
            }

            if (mIsAdShowFull && mIsAdShowPart) {
                // 已完成曝光事件
                return;
            }

            int adHeight = mAdHeader.getAdHeight();
            int headerHeight = mAdHeader.getContentSize();
            if (adHeight <= 0 || headerHeight <= 0) {
                return;
            }

            if (!mIsAdShowFull && adHeaderVisibleSize >= adHeight + headerHeight) {
                // 完全显示广告
                mIsAdShowFull = true;
                if (mAdHeader.currentAd != null) {
                    PullRefreshAdManager.reportShowFull(mContext, mAdHeader.currentAd, mAdHeader.adTag);
                }
            }

            if (!mIsAdShowPart && adHeaderVisibleSize > headerHeight) {
                // 开始显示广告
                mIsAdShowPart = true;
                if (mAdHeader.currentAd != null) {
                    PullRefreshAdManager.reportShow(mContext, mAdHeader.currentAd, mAdHeader.adTag);
                }
            }

            mIsAdShowPct = false;
        } else if (mPullRefreshList.getState() == PullToRefreshBase.State.RESET) {
            // 一次流程结束，恢复下列状态
            mIsAdShowFull = false;
            mIsAdShowPart = false;
        }

    }

    /**
     * Reports the share of the ad that was shown, once after each release cycle. For example, a
     * max offset of 200 with content 100 and ad 200 gives 50; 300 or more gives 100. The max
     * offset is then reset.
     */
    public void handleRefreshAdTouchEvent() {
        if (mAdHeader == null || !mAdHeader.hasAd()) {
            return;
        }
        int adHeight = mAdHeader.getAdHeight();
        if (!mIsAdShowPct && adHeight > 0) {
            int headerHeight = mAdHeader.getContentSize();
            int pct = 100;
            if (mMaxOffset < adHeight + headerHeight) {
                pct = (int) (((float) (mMaxOffset - headerHeight) / adHeight) * 100);
            }
            mIsAdShowPct = true;
            if (mAdHeader.currentAd != null) {
                PullRefreshAdManager.reportShowDone(mContext, mAdHeader.currentAd, mAdHeader.adTag, pct);
            }
            mMaxOffset = 0;
        }

    }

    public void notifyAdapterListScroll() {
        if (mAdapter != null) {
            // The adapter is told it is scrolling whenever the notify helper has a non-zero
            // visible height.
            mAdapter.setScrolling(mNotifyViewHelper != null && mNotifyViewHelper.getVisibleHeight() != 0);
        }
    }

    /**
     * 是否允许点击标题刷新 0:不允许 1:允许
     */
    @Override
    public int supportRefreshButton() {
        return 1;
    }

    @Override
    public int getFirstVisiblePosition() {
        // Position counted without header views; 0 when no list exists.
        return mListView != null ? (mListView.getFirstVisiblePosition() - mListView.getHeaderViewsCount()) : 0;
    }

    @Override
    public void setBackRefreshSwitch(boolean switchpic) {
        this.mIsBackRefresh = switchpic;
    }

    @Override
    public int contextType() {
        // The video category and the video tab use context type 1.
        if ("video".equals(mCategoryName) || mOnVideoTab) {
            return 1;
        }
        return super.contextType();
    }

    @Override
    public void onAdDeleted(long ad_id) {
        super.onAdDeleted(ad_id);

        // Hides the header ad when the deleted creative id matches the ad currently shown.
        if (mAdHeader != null && mAdHeader.hasAd()) {
            if (ad_id == mAdHeader.getCurrentAd().creativeId) {
                mAdHeader.currentAd = null;
                mAdHeader.getAdView().setVisibility(View.INVISIBLE);
            }
        }
    }

    public AbsListView getListView() {
        return mListView;
    }

    @Override
    protected void onLoadMoreClick() {
        // Marks a click-triggered load before the base class handles it; queryData resets the
        // mark.
        mLoadMoreFrom = LOAD_MORE_FROM_CLICK;
        super.onLoadMoreClick();
    }

    /**
     * Finds the nearest ScrollDownLayout ancestor. It detaches the scroll listener from the
     * layout's previous ListView, hands this list the layout's listener, attaches the list and
     * refreshes the layout.
     */
    @Override
    public void associateScrollDownLayout() {
        if (mPullRefreshList == null || mListView == null) {
            return;
        }

        ViewParent parent = mPullRefreshList.getParent();
        while (parent != null) {
            if (parent instanceof ScrollDownLayout) {
                break;
            }
            parent = parent.getParent();
        }

        if (parent instanceof ScrollDownLayout) {
            ScrollDownLayout scrollDownLayout = (ScrollDownLayout) parent;
            AbsListView listView = mListView;
            if (scrollDownLayout.scrollView != null &&
                    scrollDownLayout.scrollView instanceof ListView) {
                ((ListView) scrollDownLayout.scrollView).setOnScrollListener(null);
            }
            listView.setOnScrollListener(scrollDownLayout.scrollListener);
            scrollDownLayout.attachListView(listView);
            scrollDownLayout.scrollView = listView;
            scrollDownLayout.refresh();
        }
    }


    /**
     * Records the tip flag only when the host lists this category.
     */
    public void setHasTips(boolean hasTips) {
        FragmentActivity activity = getActivity();
        MainPageHost mainPageHost = activity instanceof MainPageHost ? (MainPageHost) activity : null;
        if (mainPageHost != null && mainPageHost.hasCategory(mCategoryName)) {
            mHasTips = hasTips;
        }
    }

    /**
     * Registers callbacks on the presenter's observables between start and finish, then adds a
     * one-shot layout listener for the first refresh.
     */
    private void beginDataBinding() {
        DbProfiler.trace();
        mDataBinding = AccountSyncAdapter.bind(getView());
        mDataBinding.start();
        mDataBinding.addBinding(new DataBindingCallback() {
            @Override
            public void onChanged() {
                if (isViewValid()) {
                    // While loading, the empty views are hidden; when loading ends, the header is
                    // stopped and an empty offline list shows the no-network view.
                    updateLoadingStatus();
                    if (isLoading()) {
                        hideNoDataView();
                        hideNoNetView();
                    } else {
                        mPullRefreshList.onRefreshComplete();
                        if (getData().isEmpty() && !mNetworkMonitor.isConnected()) {
                            showNoNetView();
                        }
                    }
                }
            }
        }, mFeedDataProvider.loading);
        mDataBinding.addBinding(new DataBindingCallback() {
            @Override
            public void onChanged() {
                if (isViewValid() && isLoading()) {
                    // While a load-more runs over existing items, the footer shows loading with a
                    // label chosen by the A/B switch; during a refresh or on an empty list it is
                    // hidden.
                    if (mFeedDataProvider.refreshing.get() || getData().isEmpty()) {
                        mFooter.hide();
                    } else {
                        mFooter.showLoading();
                        if (AppData.inst().getAbSettings().isFeedLoadMoreNewData()) {
                            mFooter.setMessage(R.string.loading_more_new_data_label);
                        } else {
                            mFooter.setMessage(R.string.loading_article_label);
                        }
                    }
                }
            }
        }, mFeedDataProvider.loading, mFeedDataProvider.refreshing);
        mDataBinding.addBinding(new DataBindingCallback() {

            private int lastCount;

            @Override
            public void onChanged() {
                if (isViewValid() && !isLoading() && !mFeedDataProvider.items.isEmpty()) {
                    if (getListData().hasMore || getListData().canLoadMore) {
                        if (mFooter != null && mAdapter.getCount() > 0) {
                            // "More" appears only if the adapter had rows at the previous change,
                            // so the first state change after an empty adapter does not show it.
                            if (lastCount != 0) {
                                mFooter.showMore();
                            }
                        }
                    } else if (mFooter != null) {
                        if (mWendaReferType != -1) {
                            if (mNetworkMonitor.isConnected()) {
                                mFooter.showMessage(R.string.no_more_content);
                            }
                        }
                    }
                }
                if (mAdapter != null) {
                    lastCount = mAdapter.getCount();
                }
            }
        }, mFeedDataProvider.feedState);
        mDataBinding.addBinding(new DataBindingCallback() {
            @Override
            public void onChanged() {
                if (isViewValid() && mAdapter != null) {
                    mAdapter.setConcernId(mFeedDataProvider.concernId.get().longValue());
                }
            }
        }, mFeedDataProvider.concernId);
        // 子tag显示变化
        mDataBinding.addBinding(new DataBindingCallback() {
            @Override
            public void onChanged() {
                if (isViewValid()) {
                    updateSubEntrance();
                }
            }
        }, mFeedDataProvider.topCells);
        mDataBinding.addBinding(new DataBindingCallback() {
            @Override
            public void onChanged() {
                // Each tip is shown once and then cleared to null. Text tips appear only under
                // refresh strategy 0, with a count of 0 or less meaning -1; ad tips are shown
                // directly.
                if (isViewValid() && mFeedDataProvider.tipInfo.get() != null && !mFeedDataProvider.placeholderCleared) {
                    if (mFeedDataProvider.tipInfo.get().text != null) {
                        int duration = mFeedDataProvider.tipInfo.get().count;
                        if (AppData.inst().getAppSettings().getRefreshStrategy() == 0) {
                            showNotify(mFeedDataProvider.tipInfo.get().text, false, duration <= 0 ? -1 : duration);
                        }
                    } else if (mFeedDataProvider.tipInfo.get().ad != null) {
                        showNotify(mFeedDataProvider.tipInfo.get().ad, false);
                    } else {
                        showNotify(mFeedDataProvider.tipInfo.get().text, mFeedDataProvider.tipInfo.get().showNoData);
                    }
                    mFeedDataProvider.tipInfo.set(null);
                }
            }
        }, mFeedDataProvider.tipInfo);
        mDataBinding.finish();

        getView().getViewTreeObserver().addOnGlobalLayoutListener(
                new FeedLayoutListener(this));
    }

    protected boolean supportLazyLoad() {
        return mLazyLoad;
    }

    @Override
    public void afterFeedShowOnResumed() {
        // The static lazy-load flag goes off after the first feed is shown.
        ensureInitialized();
        // 首次显示后关闭懒加载
        mLazyLoad = false;
    }

    /**
     * Runs the deferred view and activity setup once, only when attached, and in lifecycle order.
     */
    protected void ensureInitialized() {
        if (!mInitialized && getContext() != null) {
            mInitialized = true;
            doOnViewCreated(mRootView);
            doOnActivityCreated();
        }
    }

    @Override
    public List<CellRef> getData() {
        // Before the presenter exists, the fragment's own list is returned.
        return mFeedDataProvider == null ? mData : mFeedDataProvider.items;
    }

    @Override
    protected ArticleQueryState getListData() {
        return mFeedDataProvider == null ? mListData : mFeedDataProvider.feedState.get();
    }

    /**
     * Marks a pending pull when a tip exists for the city. It refreshes at once if the list is
     * idle with data; otherwise onArticleListReceived runs it when a local result arrives.
     */
    @Override
    public void onEnterFromOtherCategory() {
        FragmentActivity activity = getActivity();
        MainPageHost mainPageHost = activity instanceof MainPageHost ? (MainPageHost) activity : null;
        boolean inMainTab = mainPageHost != null && mainPageHost.isInMainTab();
        String category = mAppData.getCategoryTip(mCategoryCity, inMainTab, true, false);
        mPendingPullRefresh = !TextUtils.isEmpty(category);
        if (mPendingPullRefresh && !isLoading() && !getData().isEmpty()) {
            refreshByCategoryTip();
        }
    }

    /**
     * Category-tip refreshes use source 9 and clear the pending flag before querying.
     */
    private void refreshByCategoryTip() {
        mIsPullingToRefresh = true;
        mRefreshFrom = 9;
        mPendingPullRefresh = false;
        queryData();
    }

    public boolean isInListViewTop() {
        return AppHelpers.isAtTop(getListView());
    }

    /**
     * Requests search hints when the A/B switch is on and the host accepts them: 3 hints when web
     * search is on and the configured number is 3, otherwise 1. It sends the category as a
     * suggest_word object and swallows every error.
     */
    private void getSearchText() {
        if (AppData.inst().getAbSettings().isSearchRecommendEnable()
                && getActivity() instanceof SearchTextManager.SearchHintListener) {
            try {
                SearchTextManager manager = SearchTextManager.getInstance(mContext);
                String category = getCategory();
                SearchTextManager.SearchHintListener receiver = (SearchTextManager.SearchHintListener) getActivity();
                if (NetworkUtils.isNetworkAvailable(manager.appContext)) {
                    JSONObject params = new JSONObject();
                    if (category != null) {
                        try {
                            JSONObject suggestWord = new JSONObject();
                            suggestWord.put("from", "feed");
                            suggestWord.put("sug_category", category);
                            params.put("suggest_word", suggestWord);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    int count = AppData.inst().getAbSettings().isWebSearchEnable()
                            && AppData.inst().getAbSettings().getSearchRecommendNum() == 3 ? 3 : 1;
                    manager.api.getSearchHint(params.toString(), count)
                            .enqueue(new SearchHintCallback(receiver));
                }
            } catch (Throwable e) {
            }
        }
    }

    /**
     * Holds the fragment weakly and removes itself on the first layout, using the newer removal
     * method from API 16. If the view is valid, it refreshes a list that already has items, and
     * consumes the placeholder flag by starting a source-0 refresh when the list is idle and
     * online.
     */
    static final class FeedLayoutListener implements
            ViewTreeObserver.OnGlobalLayoutListener {
        private WeakReference<ArticleRecentFragment> fragmentRef;

        FeedLayoutListener(ArticleRecentFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @SuppressWarnings("deprecation")
        @Override
        public final void onGlobalLayout() {
            final ArticleRecentFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            if (fragment.getView() != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    fragment.getView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    fragment.getView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
            if (fragment.isViewValid()) {
                if (!fragment.mFeedDataProvider.items.isEmpty()) {
                    DbProfiler.trace();
                    fragment.refreshList();
                    DbProfiler.trace();
                }
                boolean showAlways = false;
                if (fragment.mFeedDataProvider.placeholderShown) {
                    fragment.mFeedDataProvider.placeholderShown = false;
                    showAlways = true;
                }
                if (showAlways) {
                    if (!fragment.isLoading() && fragment.mNetworkMonitor.isConnected()) {
                        fragment.mRefreshFrom = 0;
                        fragment.mIsPullingToRefresh = true;
                        fragment.queryData();
                    }
                }
            }
        }
    }
}
