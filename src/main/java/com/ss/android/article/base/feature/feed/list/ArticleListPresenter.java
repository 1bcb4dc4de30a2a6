/*
 * Drives one feed list: it starts a FeedLoadTask for a refresh or a load-more, then merges the
 * result, which comes back through the two ArticleQueryCallback methods, into observable fields
 * and lists that a bound view reads. requestRefresh and reloadNow go through canLoad to
 * executeQuery, which builds an ArticleQueryObj from listParams and stamps it with a freshly
 * incremented queryId. onArticleQuery and onArticleQueryResult ignore any result whose queryId no
 * longer matches, so only the latest query changes state. setParams has to run before any load,
 * because canLoad returns false without listParams and executeQuery dereferences it. The view is
 * held weakly and each call to it waits for one to be attached, while analytics events can be
 * queued and replayed later by flushDeferredLogs.
 */
package com.ss.android.article.base.feature.feed.list;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.StringRes;
import android.text.TextUtils;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.article.common.action.EventReporter;
import com.bytedance.article.common.util.ErrorCodeResolver;
import com.bytedance.article.common.util.JsonBuilder;
import com.bytedance.common.databinding.ObservableArrayList;
import com.bytedance.common.databinding.ObservableField;
import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.NetworkUtils.NetworkType;
import com.bytedance.common.utility.compat.EditorCompat;
import com.ss.android.account.AccountManager2;
import com.ss.android.ad.click.AdClickHandler;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.feature.feed.presenter.ArticleQueryCallback;
import com.ss.android.article.base.feature.feed.presenter.ArticleQueryHandler;
import com.ss.android.article.base.feature.feed.presenter.ArticleQueryObj;
import com.ss.android.article.base.feature.feed.presenter.ArticleQueryState;
import com.ss.android.article.base.feature.feed.presenter.FeedLoadTask;
import com.ss.android.article.base.feature.feed.presenter.ReadHistoryCache;
import com.ss.android.article.base.feature.model.AppAd;
import com.ss.android.article.base.feature.model.Article;
import com.ss.android.article.base.feature.model.CellRef;
import com.ss.android.article.base.utils.EnterParamsBuilder;
import com.ss.android.article.common.entity.SubEntranceItem;
import com.ss.android.article.common.local.LocalInfoManager;
import com.ss.android.common.app.BaseApplication;
import com.ss.android.common.event.EventLogger;
import com.ss.android.common.util.AppUtils;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.feed.R;
import com.ss.android.newmedia.NewMediaApplication;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds all per-list state in public observable fields, so a bound view reacts to set() and
 * notifyChange() calls without being called directly.
 */
public final class ArticleListPresenter implements ArticleQueryCallback {
    /**
     * Sent with every query and with the logged events; onArticleQueryResult replaces it with the
     * result's metaConcernId for lazy-loaded preloads in concern mode 1, or in mode 2 when local
     * info exists.
     */
    public final ObservableField<Long> concernId = new ObservableField<>(Long.valueOf(0L));
    /**
     * Time of the newest last-read record; setParams restores it from the stored item's
     * nextBehotTime, and each new record shifts the old value into prevReadTime.
     */
    private long lastReadTime;
    public final ObservableField<Boolean> loading = new ObservableField<>(Boolean.valueOf(false));
    /**
     * Time of the previous last-read record; it is written as the stored item's time, and
     * setParams reads it back from there.
     */
    private long prevReadTime;
    /**
     * Starts with a null referent, so get() returns null and every view call is skipped until a
     * view is assigned.
     */
    public WeakReference<ArticleListView> listView = new WeakReference<ArticleListView>(null);
    /**
     * After each query starts, set to the opposite of the task's needTryLocal().
     */
    private ObservableField<Boolean> needLocalQuery = new ObservableField<>(Boolean.valueOf(false));
    public final ObservableField<Boolean> refreshing = new ObservableField<>(Boolean.valueOf(false));
    /**
     * Replaced from the result's sub-entrance list whenever the result does not flag that list as
     * empty.
     */
    public final ObservableArrayList<SubEntranceItem> topCells = new ObservableArrayList<>();
    /**
     * The cells the view shows; while placeholders are up it holds six type -10 cells instead, and
     * isListEmpty treats it as empty.
     */
    public final ObservableArrayList<CellRef> items = new ObservableArrayList<>();
    /**
     * One ArticleQueryState instance that is mutated in place (loaded, canLoadMore, hasMore,
     * lastBehotTime, lastCursor, loadState), so observers only learn of a change through
     * feedState.notifyChange().
     */
    public final ObservableField<ArticleQueryState> feedState = new ObservableField<>(new ArticleQueryState());
    private ObservableField<Boolean> hasLocalData = new ObservableField<>(Boolean.valueOf(false));
    /**
     * Each set replaces the previous tip; a tip carries either an ad, a text or the no-data flag.
     */
    public final ObservableField<TipInfo> tipInfo = new ObservableField<>(null);
    /**
     * Changed only by the pinned-item handling and the two clear-refresh switches in
     * onArticleQueryResult.
     */
    private ObservableArrayList<CellRef> displayedItems = new ObservableArrayList<>();
    /**
     * Raised by executeQuery and by a forced requestRefresh; a callback whose queryObj.queryId
     * differs is ignored, which drops the result of any query started earlier.
     */
    public int queryId = 0;
    /**
     * The same list object is handed to every query as topArticles; a successful refresh replaces
     * its contents with the result's pinned articles.
     */
    public final ArrayList<CellRef> pinnedItems = new ArrayList<>();
    /**
     * Weak, so cancelQuery may find the task already collected and then only clears the field.
     */
    public WeakReference<FeedLoadTask> queryTask = null;
    /**
     * Response offset of the last load-more that did not come from the network.
     */
    public int offset = 0;
    public boolean enterAuto = false;
    public final ArticleQueryHandler queryListener = new ArticleQueryHandler(this);
    /**
     * True when a result asked for a reload that could not run for lack of network.
     */
    public boolean pendingRetry = false;
    /**
     * Wall-clock time of the last empty or non-refresh result, or 0; isStale compares against it.
     */
    private long lastNotifyTime = 0L;
    /**
     * Set by setParams; canLoad refuses to load while it is null.
     */
    public FeedRequestState listParams;
    /**
     * True from showPlaceholders until the next result replaces or restores the list.
     */
    public boolean placeholderShown = false;
    /**
     * True when the latest result removed the placeholders.
     */
    public boolean placeholderCleared = false;
    /**
     * While true, logEvent queues events in deferredLogs instead of sending them.
     */
    public boolean deferLogs = false;
    private List<DeferredLog> deferredLogs = new ArrayList<>();
    /**
     * Gesture, prefetch and refresh start times are set from outside; reportLoadPerformance
     * measures from the first non-zero one that applies and then zeroes all of them.
     */
    public long gestureTime = 0;
    public long gestureEndTime = 0;
    public long prefetchStartTime = 0;
    private long prefetchTime = 0;
    public long refreshStartTime = 0;
    /**
     * The real cells saved by showPlaceholders; a failed result puts them back into items.
     */
    public final ArrayList<CellRef> cachedItems = new ArrayList<>();

    /**
     * Resolves the string through the application's resources, so it works with no view attached.
     */
    private static String getAppString(@StringRes int resId) {
        return NewMediaApplication.getInstance().getResources().getString(resId);
    }

    /**
     * A forced call clears loading so a running load does not make canLoad refuse, and raises
     * queryId so that load's result is ignored. force is passed to canLoad as fromTip and
     * fromPreload as quiet, so a preload never sets a tip there.
     */
    public final void requestRefresh(FeedCellKey key, boolean force) {
        if (force) {
            loading.set(false);
            queryId++;
        }
        if (canLoad(force, key.fromPreload)) {
            executeQuery(key);
        }
    }

    /**
     * Builds and starts a query for the given key without checking canLoad; callers are expected
     * to have done so.
     */
    public final void executeQuery(FeedCellKey key) {
        int refer = 0;
        // Recorded so reportLoadPerformance can time the request and mark it as a prefetch.
        if (key.fromPreload) {
            prefetchTime = System.currentTimeMillis();
        }
        // Starting any query clears a reload that was waiting for network.
        pendingRetry = false;
        refreshing.set(true);
        int queryType = key.type;
        String refreshType = key.name;
        // Type 0 always overrides the key's name with "enter_auto"; enterAuto makes onArticleQuery
        // log the enter-auto event once the request reaches the network.
        if (queryType == 0) {
            enterAuto = true;
            refreshType = "enter_auto";
        } else {
            enterAuto = false;
        }
        // Which refresh events are logged depends on the old and new log switches; type 9 logs its
        // category event whatever the switches say.
        if (queryType == 4) {
            if (AppData.getInstance3().getAbSettings().isAppLogOld()) {
                logCategoryEvent("refresh_auto");
            }
            if (AppData.getInstance3().getAbSettings().isAppLogNew()) {
                logRefreshType("auto", null);
            }
        } else if (queryType == 5) {
            if (AppData.getInstance3().getAbSettings().isAppLogOld()) {
                logCategoryEvent("tip_refresh");
                logCategoryEvent("refresh_pull");
            }
            if (AppData.getInstance3().getAbSettings().isAppLogNew()) {
                logRefreshType("tab_tip", null);
                logRefreshType("pull", null);
            }
        } else if (queryType == 6) {
            if (AppData.getInstance3().getAbSettings().isAppLogNew()) {
                logRefreshType("last_read", null);
            }
        } else if (queryType == 9) {
            logCategoryEvent("refresh_click_other_tip");
        }
        loading.set(true);
        // Incremented here too, so a forced requestRefresh advances queryId twice; only equality
        // with the result's id matters.
        queryId++;
        long minTime = 0;
        long ownerGroup = 0;
        // For a non-empty list that has not loaded yet, asks only for items newer than the first
        // cell or the stored lastBehotTime, whichever is later; for example 1000 and 1200 give a
        // minTime of 1200.
        if (!isListEmpty() && !feedState.get().loaded) {
            minTime = items.get(0).behotTime;
            ownerGroup = items.get(0).ownerGroup;
            if (feedState.get().lastBehotTime > minTime) {
                minTime = feedState.get().lastBehotTime;
            }
            new StringBuilder("query top: ").append(feedState.get().lastBehotTime).append(" ").append(minTime);
        }
        // Only a key without a name gets a type-based name; types other than 4 to 7 keep the empty
        // name.
        if (TextUtils.isEmpty(refreshType)) {
            switch (queryType) {
                case 4:
                    refreshType = "auto";
                    break;
                case 5:
                    refreshType = "tip";
                    break;
                case 6:
                    refreshType = "last_read";
                    break;
                case 7:
                    refreshType = "pull";
                    break;
            }
        }
        // Reading locally is requested only with a network present, an empty list, no
        // lastBehotTime yet and no custom query.
        boolean noNetwork = NetworkUtils.getNetworkType(NewMediaApplication.getInstance()) == NetworkType.NONE;
        boolean local = !noNetwork && isListEmpty();
        if (feedState.get() != null && feedState.get().lastBehotTime > 0) {
            local = false;
        }
        if (listParams.customQuery) {
            noNetwork = false;
            local = false;
        }
        // Base query: start time 0 and the onVideoTab flag set only when listParams says the list
        // is on the video tab.
        ArticleQueryObj articleQueryObj = new ArticleQueryObj(queryId, listParams.category, noNetwork, minTime, 0L, local, refreshType, listParams.extra, listParams.onVideoTab ? EnumSet.of(ArticleQueryObj.CtrlFlag.onVideoTab) : null, listParams.refer, concernId.get().longValue());
        // The query shares the pinnedItems list rather than a snapshot, so later changes to
        // pinnedItems are visible through it.
        articleQueryObj.topArticles = pinnedItems;
        articleQueryObj.isPreload = true;
        if (listParams.lastReadTime > 0) {
            articleQueryObj.lastReadTime = listParams.lastReadTime;
        }
        // Each later constructor replaces the object built above rather than changing it. A wenda
        // refer type other than -1 (the fragment's wendaReferType, as its load-more reads it) takes
        // precedence over a custom query because it is checked last.
        if (listParams.customQuery) {
            articleQueryObj = new ArticleQueryObj(queryId, listParams.category, noNetwork, minTime, 0L, 0, local, refreshType, listParams.extra, listParams.onVideoTab ? EnumSet.of(ArticleQueryObj.CtrlFlag.onVideoTab) : null, listParams.refer, concernId.get().longValue(), listParams.customParam);
        }
        if (listParams.wendaReferType != -1) {
            articleQueryObj = new ArticleQueryObj(queryId, listParams.category, noNetwork, minTime, 0L, local, refreshType, listParams.extra, listParams.wendaReferType, concernId.get().longValue(), listParams.listExtra, ownerGroup);
        }
        // Maps the key type to the refresh reason sent with the query, e.g. type 6 gives 3 and
        // type 7 gives 1; types 8, 9 and any other unlisted type leave it at 0.
        switch (key.type) {
            case 0:
            case 4:
            case 5:
                refer = 5;
                break;
            case 1:
            case 3:
                refer = 2;
                break;
            case 2:
                refer = 4;
                break;
            case 6:
                refer = 3;
                break;
            case 7:
                refer = 1;
                break;
            case 10:
                refer = 6;
                break;
        }
        articleQueryObj.refreshReason = refer;
        // onArticleQueryResult reads and clears this; an empty preload result with network then
        // triggers reloadNow.
        articleQueryObj.isPullDown = key.fromPreload;
        // The new task starts before cancelQuery runs, and the field still holds the previous task
        // at that point, so only the older load is cancelled; storing the new reference afterwards
        // keeps it from being cancelled.
        FeedLoadTask queryTask = new FeedLoadTask(NewMediaApplication.getInstance(), queryListener, articleQueryObj);
        queryTask.start();
        cancelQuery();
        this.queryTask = new WeakReference<>(queryTask);
        // The push-interest fetch runs only for the main "__all__" list.
        if ("__all__".equals(listParams.category)) {
            AppData.getInstance3().fetchPushInterest();
        }
        if (!queryTask.needTryLocal()) {
            needLocalQuery.set(true);
        } else {
            needLocalQuery.set(false);
        }
    }

    /**
     * Decides whether a refresh or load-more may start and sets refreshing as a side effect; quiet
     * suppresses every tip. With no network it lets only a refresh of an empty list that can still
     * load more go through.
     */
    public final boolean canLoad(boolean fromTip, boolean quiet) {
        if (listParams == null) {
            return false;
        }
        // Any load already running blocks a new one, showing the loading hint unless quiet.
        if (loading.get().booleanValue()) {
            if (!quiet) {
                tipInfo.set(TipInfo.create(getAppString(R.string.ss_hint_loading)));
            }
            return false;
        }
        // A tip-started load or an empty list always counts as a refresh, and refreshing stays set
        // for executeQuery and the result handling.
        if (fromTip) {
            refreshing.set(true);
        }
        if (isListEmpty()) {
            refreshing.set(true);
        }
        // Offline, a refresh of a non-empty list, or of an empty one that cannot load more, is
        // cancelled and the network-unavailable tip is shown unless quiet.
        if (NetworkUtils.getNetworkType(NewMediaApplication.getInstance()) == NetworkType.NONE) {
            if (refreshing.get().booleanValue()) {
                if (!isListEmpty() || (isListEmpty() && !feedState.get().canLoadMore)) {
                    refreshing.set(false);
                    // Re-publishes the unchanged loading value so observers can update after
                    // refreshing was reset.
                    loading.notifyChange();
                    if (quiet) {
                        return false;
                    }
                    tipInfo.set(TipInfo.create(getAppString(R.string.network_unavailable)));
                    return false;
                }
            } else if (!feedState.get().canLoadMore) {
                return false;
            }
        } else if (!refreshing.get().booleanValue() && !feedState.get().hasMore) {
            return false;
        }
        return true;
    }

    /**
     * Merges a finished query into the list. It first handles pinned items and the performance
     * report, then takes either the failure path (restore placeholders, error tip, status event)
     * or the success path, which is split into refresh and load-more. Each path clears loading and
     * tells the view; a successful non-empty result may also start an immediate reload or leave
     * pendingRetry set.
     */
    @Override
    public final void onArticleQueryResult(boolean success, ArticleQueryObj queryObj) {
        // Stale results from superseded queries are dropped here with no state change at all.
        if (queryObj != null && queryId == queryObj.queryId) {
            // Read and cleared at once, so the pull-down reload below can fire only once per query
            // object.
            boolean isPullDown = queryObj.isPullDown;
            queryObj.isPullDown = false;
            if (AppData.getInstance3().isLazyLoadEnabled() && queryObj.isPreload && listParams.concernMode == 1) {
                concernId.set(Long.valueOf(queryObj.metaConcernId));
                if ("news_local".equals(listParams.category)) {
                }
            } else if (AppData.getInstance3().isLazyLoadEnabled() && queryObj.isPreload && (LocalInfoManager.getInstance().info != null) && listParams.concernMode == 2) {
                concernId.set(Long.valueOf(queryObj.metaConcernId));
                if ("news_local".equals(listParams.category)) {
                }
            }
            // Only a successful refresh may replace the pinned items below.
            boolean processDone = refreshing.get().booleanValue() && success;
            boolean clearDataChanged = false;
            int loadMode = queryObj.loadMode;
            // Load mode 1 removes the current pinned cells from both lists; mode 2 keeps them but
            // clears their stick style.
            switch (loadMode) {
                case 1:
                    if (pinnedItems.size() != 0) {
                        for (CellRef item : pinnedItems) {
                            // Removal happens only while items is non-empty; clearDataChanged
                            // makes the list redraw later.
                            if (items.size() > 0) {
                                items.remove(item);
                                displayedItems.remove(item);
                                clearDataChanged = true;
                            }
                        }
                        break;
                    }
                    break;
                case 2:
                    if (pinnedItems.size() != 0) {
                        for (CellRef item2 : pinnedItems) {
                            // The pinned object's own style is cleared even if the list does not
                            // hold it; the list's equal cell and any displayed copy are cleared as
                            // well.
                            item2.stickStyle = 0;
                            if (items.size() > 0 && items.contains(item2)) {
                                items.get(items.indexOf(item2)).stickStyle = 0;
                                clearDataChanged = true;
                                int displayedIndex = displayedItems.indexOf(item2);
                                if (displayedIndex >= 0) {
                                    displayedItems.get(displayedIndex).stickStyle = 0;
                                }
                            }
                        }
                        break;
                    }
                    break;
            }
            // A successful refresh swaps in the result's pinned articles; any other result with a
            // positive load mode just empties pinnedItems.
            if (processDone) {
                pinnedItems.clear();
                if (queryObj.pinnedArticles != null) {
                    pinnedItems.addAll(queryObj.pinnedArticles);
                }
            } else if (loadMode > 0) {
                pinnedItems.clear();
            }
            // For the "news_local" list, bit 1 of the result's feed flags tells whether local data
            // exists.
            if (refreshing.get().booleanValue() && "news_local".equals(listParams.category)) {
                hasLocalData.set(Boolean.valueOf((queryObj.feedFlag & 1) > 0));
            }
            // The first call zeroes every start time, so a second call for the same result always
            // finds a zero duration and reports nothing.
            if (queryObj.maxBehotTime > 0) {
                reportLoadPerformance(queryObj);
            }
            // A load-more result instead records the current time for isStale.
            if (refreshing.get().booleanValue()) {
                reportLoadPerformance(queryObj);
            } else {
                setLastLoadTime(true);
            }
            // Event tags combine list, kind and outcome, e.g. "newtab_refresh_done" or
            // "category_load_more_network_timeout".
            String tabName = "__all__".equals(listParams.category) ? "newtab" : "category";
            String looper = refreshing.get().booleanValue() ? "refresh" : "load_more";
            // Failure path: the list keeps its old cells, apart from the pinned changes above.
            if (!success) {
                // Placeholders are swapped back for the cells saved by showPlaceholders, if any
                // were saved.
                if (placeholderShown) {
                    placeholderCleared = true;
                    if (cachedItems.size() > 0) {
                        items.clear();
                        items.addAll(cachedItems);
                        refreshListView();
                        feedState.notifyChange();
                        cachedItems.clear();
                    }
                    placeholderShown = false;
                }
                // Error code 19 shows a tip only when the list is empty. Every other error code
                // always shows one: a page attached later (to the splash's preload) shows it then.
                if (queryObj.errorCode != 19 || isListEmpty()) {
                    int messageRes = ErrorCodeResolver.getErrorMessageRes(queryObj.errorCode);
                    TipInfo errorTip = new TipInfo();
                    errorTip.text = BaseApplication.getInstance().getString(messageRes);
                    tipInfo.set(errorTip);
                }
                // Cleared only after the tip decision above, so isListEmpty still sees the same
                // list.
                if (refreshing.get().booleanValue()) {
                    refreshing.set(false);
                }
                String errorStat;
                // Maps known error codes to a status word; codes 12 to 17 and 19 have their own,
                // every other code reports "unknown_error".
                switch (queryObj.errorCode) {
                    case 12:
                        errorStat = "no_connections";
                        break;
                    case 13:
                        errorStat = "connect_timeout";
                        break;
                    case 14:
                        errorStat = "network_timeout";
                        break;
                    case 15:
                        errorStat = "network_error";
                        break;
                    case 16:
                        errorStat = "server_error";
                        break;
                    case 17:
                        errorStat = "api_error";
                        break;
                    case 19:
                        errorStat = "service_unavailable";
                        break;
                    default:
                        errorStat = "unknown_error";
                        break;
                }
                logEvent(NewMediaApplication.getInstance(), "load_status", tabName + "_" + looper + "_" + errorStat, queryObj.errorStatus, AppHelpers.feedQueryStats(NewMediaApplication.getInstance(), queryObj));
                // Only the pinned removal above can have changed the list on this path.
                if (clearDataChanged) {
                    refreshListView();
                }
                loading.set(false);
                // Failure reports no reload and not done.
                notifyArticleListReceived(queryObj.isPreload, queryObj.isSuccess, false, false);
            } else {
                // Success path. needReload asks for a fresh network load after new data arrived;
                // hasMore here means the result came from the network or a reload is wanted.
                logEvent(NewMediaApplication.getInstance(), "load_status", tabName + "_" + looper + "_done", 0L, AppHelpers.feedQueryStats(NewMediaApplication.getInstance(), queryObj));
                boolean needReload = queryObj.hasNewData && queryObj.isSuccess;
                boolean hasMore = queryObj.isFromNetwork || needReload;
                // Whether the list was empty before this result, counting placeholders as empty;
                // several choices below depend on it.
                boolean current = isListEmpty();
                // Filters the result's own list in place before AppData filters it again into
                // recyleItems.
                removeInvalidItems(queryObj.data);
                List<CellRef> recyleItems = AppData.getInstance3().filterCellRefs(queryObj.data);
                new ArrayList<CellRef>();
                placeholderCleared = false;
                // The placeholder cells are discarded without restoring cachedItems, since the new
                // cells replace them.
                if (placeholderShown) {
                    items.clear();
                    placeholderCleared = true;
                    placeholderShown = false;
                }
                // A non-empty result updates the category's last refresh time: persistTime
                // normally, the current time when queryObj.isSuccess is false.
                if (recyleItems != null && !recyleItems.isEmpty()) {
                    long lastRecord = queryObj.persistTime;
                    if (!queryObj.isSuccess) {
                        lastRecord = System.currentTimeMillis();
                        // A last-read record is written only for a top fetch (positive
                        // minBehotTime) or a fetch with neither bound, and only when both
                        // listParams and AppData enable it.
                        if ((queryObj.minBehotTime > 0 || (queryObj.minBehotTime == 0 && queryObj.maxBehotTime == 0)) && shouldRecordLastRead()) {
                            // The old lastReadTime becomes prevReadTime only if one existed;
                            // otherwise prevReadTime keeps its value.
                            if (lastReadTime > 0) {
                                prevReadTime = lastReadTime;
                            }
                            lastReadTime = lastRecord;
                            // drop the stored entry first, then store the new last-read record
                            ReadHistoryCache clearCache = AppHelpers.readHistoryCache();
                            String clearCategory = listParams.category;
                            if (!AppHelpers.isEmpty(clearCategory)) {
                                if (clearCache.readHistory.containsKey(clearCategory)) {
                                    clearCache.readHistory.put(clearCategory, null);
                                }
                                SharedPreferences.Editor editor = clearCache.preferences.edit();
                                editor.putString("sp_key_last_read", ReadHistoryCache.toJsonString(clearCache.readHistory));
                                EditorCompat.apply(editor);
                            }
                            // The stored item holds prevReadTime as its time and lastReadTime as
                            // nextBehotTime, the two values setParams reads back.
                            ReadHistoryCache historyCache = AppHelpers.readHistoryCache();
                            String category = listParams.category;
                            long readTime = prevReadTime;
                            boolean clickable = queryObj.hasMoreToRefresh;
                            long behotTime = queryObj.minBehotTime;
                            long nextBehotTime = lastReadTime;
                            long cursor = queryObj.cursor;
                            // readTime is 0 on a first record, which still passes this check and
                            // is stored.
                            if (!AppHelpers.isEmpty(category) && readTime >= 0) {
                                new StringBuilder("setLastestReadCell;category:").append(category).append(";readTime:").append(readTime);
                                ReadHistoryCache.ReadHistoryItem item = new ReadHistoryCache.ReadHistoryItem();
                                item.time = readTime;
                                item.categoryId = category;
                                item.clickable = clickable;
                                item.behotTime = behotTime;
                                item.nextBehotTime = nextBehotTime;
                                item.cursor = cursor;
                                historyCache.readHistory.put(category, item);
                                SharedPreferences.Editor editor = historyCache.preferences.edit();
                                editor.putString("sp_key_last_read", ReadHistoryCache.toJsonString(historyCache.readHistory));
                                EditorCompat.apply(editor);
                            }
                        }
                    }
                    if (lastRecord > 0) {
                        AppData.getInstance3().setLastRefreshTime(listParams.categoryKey, lastRecord);
                    }
                } else if (refreshing.get().booleanValue() && !queryObj.isSuccess) {
                    AppData.getInstance3().setLastRefreshTime(listParams.categoryKey, System.currentTimeMillis());
                }
                boolean loadMoreAvailable;
                // Refresh branch: new cells go in front of the old ones unless the list is
                // rebuilt.
                if (refreshing.get().booleanValue()) {
                    refreshing.set(false);
                    int pullRefreshPos = 0;
                    // For a list that was empty, a reload is cancelled when the persisted data is
                    // younger than the refresh interval; e.g. an interval of 600 s and data 300 s
                    // old gives 300000 < 600000 ms, so no reload.
                    if (current && !recyleItems.isEmpty() && queryObj.persistTime > 0) {
                        long newRefreshTime = System.currentTimeMillis();
                        long interval = AppData.getInstance3().getRefreshInterval();
                        long lastRefreshTime = queryObj.persistTime;
                        new StringBuilder("lastTime is ").append(lastRefreshTime).append(" and interval is ").append(interval * 1000).append(" and ? ").append(newRefreshTime - lastRefreshTime);
                        if (newRefreshTime - lastRefreshTime < (interval * 1000)) {
                            needReload = false;
                            new StringBuilder("lastTime is ").append(lastRefreshTime).append(" and interval is ").append(interval * 1000);
                        }
                        if (needReload) {
                            AppData.getInstance3();
                            AppData.getLastApnTime();
                            if (newRefreshTime < 10000) {
                                new StringBuilder("lastApnTime is ").append(lastRefreshTime).append(" and interval is 10s");
                                needReload = false;
                                AppData.getInstance3();
                                AppData.resetCaches();
                            }
                        }
                        // Lists with refer 2 always ask for a reload once this check applies.
                        if (listParams.refer == 2) {
                            needReload = true;
                        }
                    }
                    // When the result is a top fetch, or a cached result with more to come, the
                    // old list is dropped; pullRefreshPos counts the cells newItems returns that
                    // have no positive publish time, floored at 0.
                    if (!isListEmpty() && !recyleItems.isEmpty() && (queryObj.minBehotTime <= 0 || !queryObj.isFromNetwork && queryObj.hasMore)) {
                        List<CellRef> duplicated = AppHelpers.newItems(items, recyleItems, false);
                        pullRefreshPos = duplicated.size();
                        for (CellRef cell : duplicated) {
                            if (cell.article != null && cell.article.publishTime > 0) {
                                pullRefreshPos--;
                            }
                        }
                        if (pullRefreshPos < 0) {
                            pullRefreshPos = 0;
                        }
                        items.clear();
                        clearDataChanged = true;
                    }
                    // Reached with cells only when the branch above kept the list; the new-cell
                    // count is then taken from newItems and the load state updated from the cache
                    // flag.
                    if (!isListEmpty()) {
                        recyleItems = AppHelpers.newItems(items, recyleItems, false);
                        clearDataChanged = true;
                        pullRefreshPos = recyleItems.size();
                        for (CellRef cell : recyleItems) {
                            if (cell.article != null && cell.article.publishTime > 0) {
                                pullRefreshPos--;
                            }
                        }
                        if (pullRefreshPos < 0) {
                            pullRefreshPos = 0;
                        }
                        feedState.get().updateLoadState(queryObj.hasCache);
                    } else if (hasMore ? AccountManager2.getInstance().isLogin : queryObj.hasCache) {
                        feedState.get().loadState = 0;
                    } else {
                        feedState.get().loadState = 1;
                    }
                    // Number of cells this refresh adds; it also feeds the ad tip count and the
                    // update tip.
                    int removeCount = recyleItems.size();
                    // lastBehotTime only moves forward to the result's top time.
                    if (feedState.get().lastBehotTime < queryObj.topTime) {
                        feedState.get().lastBehotTime = queryObj.topTime;
                    }
                    // Nothing new: update cursors and tips, stop loading and return early.
                    if (removeCount <= 0) {
                        // Only a list that was empty takes the result's bottom time as its cursor.
                        if (current && queryObj.bottomTime > 0) {
                            feedState.get().lastCursor = queryObj.bottomTime;
                        }
                        // An empty network result on an empty list ends load-more; a non-network
                        // result instead shows the ad tip or the no-data tip while a view is
                        // attached.
                        if (queryObj.isFromNetwork) {
                            if (current) {
                                feedState.get().canLoadMore = false;
                            }
                        } else if (listView.get() != null) {
                            if (queryObj.tips != null) {
                                TipInfo adTip = new TipInfo();
                                adTip.ad = queryObj.tips;
                                tipInfo.set(adTip);
                            } else {
                                TipInfo noDataTip = new TipInfo();
                                noDataTip.ad = null;
                                noDataTip.showNoData = true;
                                tipInfo.set(noDataTip);
                            }
                        }
                        // Redraws only if this result changed the list or removed placeholders.
                        if (clearDataChanged || placeholderShown || placeholderCleared) {
                            refreshListView();
                        }
                        // The no-data view is shown only with a list type set, an empty list and a
                        // network present.
                        if (listView.get() != null && listParams.listType != -1 && isListEmpty() && NetworkUtils.getNetworkType(NewMediaApplication.getInstance()) != NetworkType.NONE) {
                            listView.get().showNoDataView();
                        }
                        feedState.notifyChange();
                        loading.set(false);
                        // loading is cleared first so reloadNow's non-forced request is not
                        // refused.
                        if (isPullDown && NetworkUtils.getNetworkType(NewMediaApplication.getInstance()) != NetworkType.NONE) {
                            reloadNow();
                        }
                        notifyArticleListReceived(queryObj.isPreload, queryObj.isSuccess, false, false);
                        // This return skips the sub-entrance update and the cache-entry update at
                        // the end.
                        return;
                    }
                    boolean tipHandled = false;
                    // An ad tip takes precedence: tipHandled stops the update-count tip below.
                    if (queryObj.tips != null) {
                        TipInfo adTip = new TipInfo();
                        adTip.ad = queryObj.tips;
                        adTip.count = removeCount;
                        tipInfo.set(adTip);
                        tipHandled = true;
                    }
                    String categoryKey = queryObj.category;
                    // Two switches can rebuild the list from only the new cells: both clear items,
                    // so the append below adds nothing old.
                    if (AppData.getInstance3().getAbSettings().isFeedClearRefreshEnable()) {
                        List<CellRef> ori = new ArrayList<>();
                        ori.addAll(displayedItems);
                        List<CellRef> merged = AppHelpers.newItems(ori, recyleItems, false);
                        displayedItems.clear();
                        displayedItems.addAll(merged);
                        merged.addAll(ori);
                        items.clear();
                    } else if (AppData.getInstance3().getAbSettings().isFeedClearAllRefreshEnable()) {
                        displayedItems.clear();
                        displayedItems.addAll(recyleItems);
                        if ("__all__".equals(categoryKey)) {
                            int refreshHistoryCount = AppData.getInstance3().getAbSettings().getRefreshHistoryNotifyCount();
                            if (refreshHistoryCount < 0) {
                                addRefreshHistoryEntry(recyleItems);
                            } else if (refreshHistoryCount != 0) {
                                SharedPreferences preferences = NewMediaApplication.getInstance().getSharedPreferences("has_refresh_history_entry_show", 0);
                                int showCount = preferences.getInt("has_show_count", 0);
                                if (showCount < refreshHistoryCount) {
                                    preferences.edit().putInt("has_show_count", showCount + 1).apply();
                                    addRefreshHistoryEntry(recyleItems);
                                }
                            }
                        }
                        items.clear();
                    }
                    // Old cells are appended behind the new ones, then the merged list replaces
                    // items at the end of the method.
                    recyleItems.addAll(items);
                    items.clear();
                    // A network or reload result marks more pages as available; loaded stays false
                    // only when an empty list was filled from local data.
                    if (hasMore) {
                        feedState.get().loaded = !current || !queryObj.fromLocal;
                        feedState.get().canLoadMore = true;
                        feedState.get().hasMore = true;
                    } else {
                        // Clamps the update count into the added range; e.g. 10 counted with 8
                        // added shows 8.
                        if (pullRefreshPos < 0 || pullRefreshPos > removeCount) {
                            pullRefreshPos = removeCount;
                        }
                        // The update tip needs a count, no ad tip, no custom query and an attached
                        // view.
                        if (pullRefreshPos > 0 && !tipHandled && !listParams.customQuery && listView.get() != null) {
                            tipInfo.set(TipInfo.create(String.format(getAppString(R.string.pattern_update), Integer.valueOf(pullRefreshPos))));
                        }
                        if (queryObj.hasMore) {
                            feedState.get().loaded = false;
                            feedState.get().canLoadMore = true;
                            feedState.get().hasMore = true;
                        }
                    }
                    if (queryObj.bottomTime > 0) {
                        feedState.get().lastCursor = queryObj.bottomTime;
                    }
                    // A refresh never reports load-more availability to setLastLoadTime.
                    loadMoreAvailable = false;
                } else {
                    // Load-more branch: newItems is given whether this is a first page, and the
                    // result is appended after the current cells.
                    boolean isFirstPage = queryObj.isFromNetwork || queryObj.isSuccess;
                    recyleItems = AppHelpers.newItems(items, recyleItems, isFirstPage);
                    // A network page decides canLoadMore by whether it added any cell; a local
                    // page takes hasMore and the offset from the result.
                    if (queryObj.isFromNetwork) {
                        loadMoreAvailable = !recyleItems.isEmpty();
                        feedState.get().canLoadMore = loadMoreAvailable;
                        if (loadMoreAvailable) {
                            feedState.get().loaded = true;
                        }
                    } else {
                        loadMoreAvailable = queryObj.hasMore;
                        feedState.get().hasMore = loadMoreAvailable;
                        feedState.get().updateLoadState(queryObj.hasCache);
                        offset = queryObj.responseOffset;
                    }
                    // The cursor only moves to an older bottom time unless the load-more-new-data
                    // switch is on; e.g. 500 becomes 400, but a bottom of 600 is ignored.
                    if (queryObj.bottomTime > 0 && (feedState.get().lastCursor > queryObj.bottomTime || AppData.getInstance3().getAbSettings().isFeedLoadMoreNewData())) {
                        feedState.get().lastCursor = queryObj.bottomTime;
                    }
                }
                // An empty page records the load time only when more is available, which keeps
                // isStale false for a second.
                if (!recyleItems.isEmpty()) {
                    items.addAll(recyleItems);
                    refreshListView();
                } else {
                    setLastLoadTime(loadMoreAvailable);
                    refreshListView();
                }
                // Reached only by non-empty results, so an empty refresh keeps the old sub
                // entrances.
                if (!queryObj.subEntranceEmpty) {
                    topCells.clear();
                    topCells.addAll(queryObj.subEntranceList);
                }
                feedState.notifyChange();
                loading.set(false);
                // A reload runs at once when online; otherwise pendingRetry keeps the request for
                // later.
                if (needReload && NetworkUtils.getNetworkType(NewMediaApplication.getInstance()) != NetworkType.NONE) {
                    pendingRetry = false;
                    reloadNow();
                } else {
                    pendingRetry = needReload;
                    if (!isListEmpty()) {
                        // Records the list's newest time in AppData's per-category cache entry; a
                        // changed time discards the entry's stored head and tail data and range.
                        long maxTime = feedState.get().lastBehotTime;
                        AppData app = AppData.getInstance3();
                        String category = listParams.categoryKey;
                        if (!AppHelpers.isEmpty(category)) {
                            AppData.CacheEntry entry = app.cacheEntries.get(category);
                            if (entry == null) {
                                entry = new AppData.CacheEntry();
                                entry.maxTime = maxTime;
                                app.cacheEntries.put(category, entry);
                            } else if (entry.maxTime != maxTime) {
                                entry.maxTime = maxTime;
                                entry.headData = null;
                                entry.tailData = null;
                                entry.beginTime = 0;
                                entry.endTime = 0;
                            }
                        }
                    }
                }
                // needReload goes to the view as the third argument, and only this path passes
                // true as the last one.
                notifyArticleListReceived(queryObj.isPreload, queryObj.isSuccess, needReload, true);
            }
        }
    }

    /**
     * Type -11 marks the refresh-history entry cell.
     */
    private static void addRefreshHistoryEntry(List<CellRef> list) {
        list.add(new CellRef(-11));
    }

    /**
     * Dropped silently while no view is attached.
     */
    private void notifyArticleListReceived(boolean isPreload, boolean isSuccess, boolean hasMore, boolean isRefresh) {
        if (listView.get() != null) {
            listView.get().onArticleListReceived(isPreload, isSuccess, hasMore, isRefresh);
        }
    }

    /**
     * Shows placeholders and starts a type-0 ("enter_auto") refresh; with no view attached the key
     * is marked as preload, so canLoad stays quiet and the request is timed as a prefetch.
     */
    private void reloadNow() {
        refreshing.set(true);
        FeedCellKey key = FeedCellKey.create(0, "");
        key.fromPreload = listView.get() == null;
        showPlaceholders();
        // Not forced, so it runs only if loading is already false, as every caller ensures.
        requestRefresh(key, false);
    }

    // Drops articles whose ad info filters them out and app ads that are no longer shown
    private static void removeInvalidItems(List<CellRef> list) {
        if (list != null) {
            Iterator<CellRef> iterator = list.iterator();
            while (iterator.hasNext()) {
                CellRef cell = iterator.next();
                if (cell != null) {
                    boolean needRemove = false;
                    // Article cells without an article are kept; ones whose ad tracking says to
                    // skip the download are removed.
                    if (cell.cellType == 0) {
                        Article article = cell.article;
                        if (article == null) {
                            continue;
                        }
                        BaseApplication context = NewMediaApplication.getInstance();
                        if (article.adTrackInfo != null ? article.adTrackInfo.shouldSkipDownload(context) : false) {
                            needRemove = true;
                        }
                    } else if (cell.cellType == 10) {
                        AppAd adModel = cell.appAdCell;
                        // An app-ad cell stays only if it is an app ad that is either not
                        // installed or not set to hide once installed; any other type-10 cell is
                        // removed.
                        needRemove = !(adModel != null && adModel.isAppAd() && (!AppUtils.isInstalledApp(NewMediaApplication.getInstance(), adModel.packageName) || !adModel.hideIfInstalled(NewMediaApplication.getInstance())));
                    }
                    if (needRemove) {
                        iterator.remove();
                    }
                }
            }
        }
    }

    /**
     * Returns 0 when no view is attached.
     */
    private int refreshListView() {
        return listView.get() != null ? listView.get().refreshList() : 0;
    }

    /**
     * Called when a query reaches the network stage; it ignores stale queries, tells the view, and
     * logs the enter-auto refresh event when executeQuery flagged one.
     */
    @Override
    public final void onArticleQuery(ArticleQueryObj queryObj) {
        if (queryObj != null && queryId == queryObj.queryId) {
            if (listView.get() != null) {
                listView.get().onQueryNetwork(queryObj.isPreload);
            }
            if (enterAuto) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject();
                    jsonObject.put("category_id", listParams.category);
                    jsonObject.put("concern_id", concernId.get());
                    jsonObject.put("refer", 1);
                } catch (JSONException e) {
                }
                if (AppData.getInstance3().getAbSettings().isAppLogOld()) {
                    if ("__all__".equals(listParams.category)) {
                        logEvent(NewMediaApplication.getInstance(), "new_tab", "refresh_enter_auto", 0L, null);
                    } else {
                        logEvent(NewMediaApplication.getInstance(), "category", "refresh_enter_auto_" + listParams.category, 0L, jsonObject);
                    }
                }
                if (AppData.getInstance3().getAbSettings().isAppLogNew()) {
                    logRefreshType("enter_auto", jsonObject);
                }
            }
        }
    }

    /**
     * Always clears the field, even when the task was already collected.
     */
    public final void cancelQuery() {
        FeedLoadTask queryTask = this.queryTask != null ? this.queryTask.get() : null;
        if (queryTask != null) {
            queryTask.cancel();
        }
        this.queryTask = null;
    }

    /**
     * Reports one timing event per load and then zeroes every start time, so each start time is
     * used for one report only.
     */
    private void reportLoadPerformance(ArticleQueryObj queryObj) {
        if (queryObj != null) {
            long durationTotal = 0;
            // The current time is advanced by 200 ms before durations are computed.
            long now = System.currentTimeMillis() + 200L;
            // Load-more results are timed from the refresh start; refreshes from the first
            // non-zero of gesture, prefetch start and prefetch time.
            if (queryObj.maxBehotTime > 0) {
                if (refreshStartTime > 0) {
                    durationTotal = now - refreshStartTime;
                }
            } else if (gestureTime > 0) {
                durationTotal = now - gestureTime;
            } else if (prefetchStartTime > 0) {
                durationTotal = now - prefetchStartTime;
            } else if (prefetchTime > 0) {
                durationTotal = now - prefetchTime;
            }
            // Nothing is reported without network or local load time, or without a positive
            // duration.
            if (queryObj != null && (queryObj.networkTime > 0 || queryObj.localLoadTime > 0) && durationTotal > 0) {
                String stat = "channel_fetch";
                JSONObject obj = new JSONObject();
                try {
                    // Lists with refer 2 report the concern id in the category field.
                    if (listParams.refer == 2) {
                        obj.put("concern_id", concernId.get());
                        obj.put("category", concernId.get());
                    } else {
                        obj.put("category", listParams.category);
                    }
                    if (queryObj.maxBehotTime > 0) {
                        obj.put("is_refresh", 0);
                    } else {
                        obj.put("is_refresh", 1);
                    }
                    if (queryObj.isForceRefresh) {
                        obj.put("has_retryed", 1);
                    } else {
                        obj.put("has_retryed", 0);
                    }
                    if (prefetchTime > 0) {
                        obj.put("is_prefetch", 1);
                    } else {
                        obj.put("is_prefetch", 0);
                    }
                    obj.put("total", durationTotal);
                    if (queryObj.maxBehotTime <= 0 && gestureTime > 0 && gestureEndTime > gestureTime) {
                        obj.put("gesture_duration", gestureEndTime - gestureTime);
                    }
                    // Gaps between stages come from the query's timestamps, e.g. network end to
                    // parse start.
                    if (queryObj.networkTime > 0) {
                        obj.put("gesture_to_net", queryObj.requestStartTime - gestureEndTime);
                        obj.put("network", queryObj.networkTime);
                        obj.put("net_to_parse", queryObj.parseStartTime - queryObj.requestEndTime);
                        obj.put("parse_data_duration", queryObj.parseTime);
                        obj.put("parse_to_db", queryObj.dbStartTime - queryObj.parseEndTime);
                        obj.put("db_duration", queryObj.dbTime);
                    }
                    // A local load switches the event name to "channel_fetch_local", even when
                    // network times were also added.
                    if (queryObj.localLoadTime > 0) {
                        stat = "channel_fetch_local";
                        obj.put("local", queryObj.localLoadTime);
                    } else {
                        stat = "channel_fetch";
                    }
                    if (queryObj.maxBehotTime > 0) {
                        obj.put("db_to_show", now - queryObj.dbEndTime);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The event is still sent if a JSON error stopped the fields part-way.
                EventReporter.reportJsonEvent(stat, obj);
                if (Logger.debug()) {
                    obj.toString();
                }
            }
            gestureTime = 0;
            prefetchStartTime = 0;
            gestureEndTime = 0;
            prefetchTime = 0;
            refreshStartTime = 0;
        }
    }

    /**
     * Both listParams and the app-wide setting must enable last-read records.
     */
    private boolean shouldRecordLastRead() {
        return listParams.recordLastRead && AppData.getInstance3().isLastReadEnabled();
    }

    /**
     * 0 makes isStale true at once; true records now.
     */
    private void setLastLoadTime(boolean notify) {
        lastNotifyTime = notify ? System.currentTimeMillis() : 0;
    }

    /**
     * True when over one second has passed since the last recorded load, e.g. 1500 ms later.
     */
    public final boolean isStale() {
        return System.currentTimeMillis() - lastNotifyTime > 1000;
    }

    /**
     * The main list logs under "new_tab" with the plain action; other lists log under "category"
     * with the category appended, e.g. "refresh_auto_video".
     */
    public final void logCategoryEvent(String action) {
        String tab = "new_tab";
        String tag = action;
        if (!"__all__".equals(listParams.category)) {
            tab = "category";
            if (listParams.category != null) {
                tag = action + "_" + listParams.category;
            }
        }
        EnterParamsBuilder builder = new EnterParamsBuilder();
        builder.put("category_id", listParams.category);
        builder.put("refer", listParams.refer);
        builder.put("concern_id", concernId.get());
        logEvent(NewMediaApplication.getInstance(), tab, tag, 0L, builder.params);
    }

    /**
     * Sends a "category_refresh" event, merging the caller's extra fields.
     */
    public final void logRefreshType(String refreshType, JSONObject jsonObject) {
        JsonBuilder jsonBuilder = new JsonBuilder();
        jsonBuilder.put("category_name", listParams.category).put("refresh_type", refreshType);
        if (AppData.getInstance3().getAbSettings().isApplogStaging()) {
            jsonBuilder.put("_staging_flag", Integer.valueOf(1));
        }
        jsonBuilder.merge(jsonObject);
        // For auto refreshes with silent refresh on, reports whether this one was silent and
        // resets the flag, so later refreshes read "background" until it is set again.
        if (AppData.getInstance3().getAbSettings().isSilenceRefreshOpen() && ("auto".equals(refreshType) || "enter_auto".equals(refreshType))) {
            jsonBuilder.put("auto_type", AppData.getInstance3().silenceRefresh ? "silence" : "background");
            AppData.getInstance3().silenceRefresh = false;
        }
        AppHelpers.onEvent("category_refresh", jsonBuilder.json);
    }

    /**
     * Queued events keep the context-free arguments only; flushDeferredLogs replays them with the
     * application context.
     */
    private void logEvent(Context context, String label, String tag, long duration, JSONObject jsonObject) {
        if (deferLogs) {
            deferredLogs.add(new DeferredLog(label, tag, duration, jsonObject));
        } else {
            EventLogger.onEvent(context, label, tag, duration, 0L, jsonObject);
        }
    }

    /**
     * Must run before any load; it also restores both read times from the stored item when
     * last-read records are enabled.
     */
    public final void setParams(FeedRequestState requestParams) {
        listParams = requestParams;
        if (shouldRecordLastRead()) {
            ReadHistoryCache.ReadHistoryItem item = AppHelpers.readHistoryCache().getItem(requestParams.category);
            if (item != null) {
                prevReadTime = item.time;
                lastReadTime = item.nextBehotTime;
            }
        }
    }

    /**
     * Sends queued events in their original order and turns deferral off, so later events go out
     * directly.
     */
    public final void flushDeferredLogs() {
        if (deferLogs) {
            deferLogs = false;
            if (deferredLogs != null) {
                for (DeferredLog log : deferredLogs) {
                    // DeferredLog stores label in tag and tag in label; reading them back swapped
                    // gives EventLogger the same argument order as the direct path.
                    EventLogger.onEvent(BaseApplication.getAppContext(), log.tag, log.label, log.duration, 0L, log.extra);
                }
                deferredLogs.clear();
            }
        }
    }

    /**
     * Needs both switches; it saves the real cells, shows six placeholder cells and marks the list
     * as empty for isListEmpty.
     */
    public final void showPlaceholders() {
        if (AppData.getInstance3().getAbSettings().isShowPlaceHolder() && AppData.getInstance3().getAbSettings().isFeedClearAllRefreshEnable()) {
            cachedItems.clear();
            cachedItems.addAll(items);
            items.clear();
            for (int i = 0; i < 6; i++) {
                items.add(new CellRef(-10));
            }
            refreshListView();
            feedState.notifyChange();
            placeholderShown = true;
        }
    }

    // Placeholder cells count as an empty list
    private boolean isListEmpty() {
        return items.isEmpty() || placeholderShown;
    }

    /**
     * Callbacks into the bound view; the presenter reaches it only through the weak listView.
     */
    public interface ArticleListView {
        void onArticleListReceived(boolean isPreload, boolean isSuccess, boolean needReload, boolean isDone);

        void onQueryNetwork(boolean isPreload);

        int refreshList();

        void showNoDataView();
    }

    /**
     * One queued call to EventLogger.onEvent.
     */
    static final class DeferredLog {
        String tag;
        String label;
        long duration;
        JSONObject extra;

        public DeferredLog(String tag, String label, long duration, JSONObject extra) {
            this.tag = tag;
            this.label = label;
            this.duration = duration;
            this.extra = extra;
        }
    }

    /**
     * A feed tip; the ad form may carry the new-cell count, the text form a message, and
     * showNoData asks for the empty view.
     */
    public static final class TipInfo {
        public AdClickHandler ad;
        public int count;
        public String text;
        public boolean showNoData;

        /**
         * Builds a text-only tip.
         */
        public static TipInfo create(String tip) {
            TipInfo tipInfo = new TipInfo();
            tipInfo.text = tip;
            return tipInfo;
        }
    }

    /** The query's extra a load-more sends (the query's queryExtra). */
    public String queryExtra;
    /** A load-more asked for while a refresh runs; the next one replaces it. */
    public FeedCellKey pendingLoadMore;

    /** A load-more can start: there are params, no load runs and the list has real cells to go on from. */
    public final boolean canLoadMore() {
        return listParams != null && !loading.get().booleanValue() && !isListEmpty();
    }

    public final void enqueue(FeedCellKey key) {
        pendingLoadMore = key;
    }

    /** The view is attached: cells loaded before it (a preload) are shown at once. */
    public final void onAttached() {
        // Nothing is redrawn while the list is empty or shows placeholders.
        if (listView.get() != null && !isListEmpty()) {
            refreshListView();
        }
    }
}
