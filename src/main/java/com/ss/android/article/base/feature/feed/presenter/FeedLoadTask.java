/*
 * Loads article lists for the feed on a cancelable background thread and hands the filled
 * ArticleQueryObj back to a Handler. run4Local reads items from ArticleCache when needTryLocal
 * allows it. run then builds a request whose path and parameters depend on queryObj.listType,
 * sends it with at most two signature-driven retries, parses the JSON "data" array into CellRef
 * items and writes them back to the cache. Both paths change queryObj in place and post it as
 * msg.obj with what 10 on success or 11 on failure. Static helpers fetch article detail across a
 * host list, fetch article info and fetch a category tip badge. Static counters and the cached
 * cell-location array are shared by every task in the process.
 */
package com.ss.android.article.base.feature.feed.presenter;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.os.Handler;
import android.os.Message;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.article.common.util.ErrorCodeUtils;
import com.bytedance.common.utility.FileTextUtils;
import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.compat.EditorCompat;
import com.bytedance.frameworks.baselib.network.dispatcher.IRequest;
import com.bytedance.frameworks.baselib.network.http.exception.HttpResponseException;
import com.bytedance.frameworks.baselib.network.http.util.ParamsBuilder;
import com.bytedance.retrofit2.SsResponse;
import com.bytedance.ttnet.config.TtnetConfig;
import com.bytedance.ttnet.http.RequestContext;
import com.bytedance.ttnet.utils.RetrofitUtils;
import com.ss.android.ad.click.AdClickHandler;
import com.ss.android.article.base.IArticleApi;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.app.FeedSignUtils;
import com.ss.android.article.base.feature.app.cache.ArticleCache;
import com.ss.android.article.base.feature.app.config.ApiUrls;
import com.ss.android.article.base.feature.category.manager.CategoryManager;
import com.ss.android.article.base.feature.command.GroupCommandHandler;
import com.ss.android.article.base.feature.detail.model.ArticleDetailModel;
import com.ss.android.article.base.feature.detail.model.ArticleInfo;
import com.ss.android.article.base.feature.model.Article;
import com.ss.android.article.base.feature.model.ArticleTipQuery;
import com.ss.android.article.base.feature.model.CellRef;
import com.ss.android.article.base.utils.ClientTimeParam;
import com.ss.android.article.common.entity.SubEntranceItem;
import com.ss.android.common.CancelableThread;
import com.ss.android.common.applog.AppLog;
import com.ss.android.common.event.EventLogger;
import com.ss.android.common.location.LocationHelper;
import com.ss.android.common.util.AppUtils;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.UrlBuilder;
import com.ss.android.common.util.UrlUtils;
import com.ss.android.common.util.json.JsonArticleParser;
import com.ss.android.http.legacy.Header;
import com.ss.android.http.legacy.HttpResponse;
import com.ss.android.image.model.ImageInfo;
import com.ss.android.model.FeedItem;
import com.ss.android.newmedia.NewMediaApplication;
import com.ss.android.newmedia.NewMediaHelper;
import com.ss.android.newmedia.data.RecentAppsProvider;
import com.ss.android.newmedia.util.NetworkErrorUtils;

import java.io.EOFException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class FeedLoadTask extends CancelableThread {
    /**
     * Failures since the last successful remote load. It is reset to 0 at the end of a successful
     * loadRemoteFeed, and it grows only on network-type errors, where it is taken modulo
     * failRetryInterval to decide when to call AppLog.onRequestFailure.
     */
    private static final AtomicInteger failCount = new AtomicInteger();
    /**
     * Every interval-th counted network failure triggers AppLog.onRequestFailure. A negative value
     * is treated as 3 and zero turns the modulo check off.
     */
    private static int failRetryInterval = 3;
    /**
     * EOFExceptions seen while the OkHttp-backed service was tried first. Once it reaches 2, later
     * tasks try that service first only when AppData.getUseOkHttp() returns exactly 2.
     */
    private static final AtomicInteger eofCount = new AtomicInteger();
    /**
     * Requests in this process that attached recent_apps. Attaching stops after 2, whatever the
     * persisted count says.
     */
    private static volatile int recentAppsSentTimes = 0;
    /**
     * Persisted count of requests sent with recent_apps. -1 means it has not yet been read from
     * the "misc_config" preferences, and loadRemoteFeed reads it lazily under the same lock it
     * uses to write it.
     */
    private static volatile int recentAppsSentCount = -1;
    /**
     * Hosts for fetchArticleDetail when detailOnly is true, while contentHosts serve the
     * content-only path. Null or an empty list falls back to defaultHosts and then to the API
     * host.
     */
    private static List<String> fullHosts = null;
    private static List<String> contentHosts = null;
    /**
     * Nothing in this class adds to this list, so fetchArticleDetail's fallback rebuilds a
     * one-host list from UrlUtils.buildApiUrl on each call that reaches it.
     */
    private static final List<String> defaultHosts = new ArrayList<>();
    /**
     * Time in milliseconds of the last cell lookup. getLocationInfo queries the telephony service
     * at most once per 600000 ms (ten minutes) and otherwise returns the cached values.
     */
    private static AtomicLong lastLocationTime;
    /**
     * Holds network type, lac and cid, each -1 when unknown. Reads and writes synchronize on the
     * array itself, and callers receive only copies.
     */
    private static final int[] cachedLocationInfo;
    private final Context context;
    private final Handler handler;
    private final ArticleQueryObj queryObj;
    /**
     * Snapshot from getLocationInfo, taken in the constructor only for listType 1 and null for
     * every other type. loadRemoteFeed checks for null and for length before it reads an index.
     */
    private final int[] locationInfo;

    static {
        lastLocationTime = new AtomicLong();
        cachedLocationInfo = new int[]{-1, -1, -1};
    }

    /**
     * Keeps the application context, so a long-running task does not hold the caller's Activity.
     * The result of CategoryManager.getInstance is discarded.
     */
    public FeedLoadTask(Context context, Handler resultHandler, ArticleQueryObj obj) {
        super(IRequest.Priority.IMMEDIATE);
        this.context = context.getApplicationContext();
        this.handler = resultHandler;
        this.queryObj = obj;
        // The cell location is sampled here on the constructing thread, before run executes, and
        // the feed request later reads only this snapshot.
        if (this.queryObj.listType == 1) {
            this.locationInfo = getLocationInfo(context);
        } else {
            this.locationInfo = null;
        }
        CategoryManager.getInstance(context);
    }

    public static void setFullHosts(List<String> l) {
        fullHosts = l;
    }

    public static void setContentHosts(List<String> l) {
        contentHosts = l;
    }

    public static void setFailRetryInterval(int interval) {
        failRetryInterval = interval;
    }

    @Override
    public final boolean needTryLocal() {
        // Because && binds tighter than ||, listType 2 always tries local. listType 1, and
        // listType 7 with refer 0, try local only when tryLocal or useLocalCache is set. Every
        // other type goes straight to the network.
        return (this.queryObj.listType == 1 || (this.queryObj.listType == 7 && this.queryObj.refer == 0)) && (this.queryObj.tryLocal || this.queryObj.useLocalCache) || this.queryObj.listType == 2;
    }

    @Override
    public final boolean run4Local() {
        // localLoadTime covers only the cache read, so it can be compared with the network and
        // parse timings that loadRemoteFeed records.
        long t = System.currentTimeMillis();
        boolean result = loadLocalFeed(this.context, this.queryObj);
        this.queryObj.localLoadTime = System.currentTimeMillis() - t;
        // A single cached item, or items that share one behotTime, leave topTime equal to
        // bottomTime. Decrementing bottomTime separates them, so 1500/1500 becomes 1500/1499.
        if (this.queryObj.topTime > 0 && this.queryObj.topTime == this.queryObj.bottomTime) {
            this.queryObj.bottomTime--;
        }
        // loadLocalFeed returns true whenever tryLocal is set, so with tryLocal the handler always
        // gets what 10. When only useLocalCache is set and the cache misses, nothing is posted and
        // run still follows.
        if (result || this.queryObj.tryLocal) {
            Message msg = this.handler.obtainMessage(result ? 10 : 11);
            msg.obj = this.queryObj;
            this.handler.sendMessage(msg);
        }
        return result;
    }

    @Override
    public final void run() {
        // what 10012 is posted before the blocking network call, so the handler learns the load
        // has begun while queryObj still holds its local state.
        if (this.queryObj.notifyLoadStart) {
            NewMediaHelper.onLoadStart();
        }
        this.handler.sendMessage(this.handler.obtainMessage(10012, this.queryObj));
        boolean ret = loadRemoteFeed(this.context, this.queryObj, this.locationInfo);
        // Stream statistics are logged under "feed" for "__all__" and "channel" otherwise. Success
        // means the last recorded attempt had status 200, and -2 stands in for the status when no
        // attempt was recorded. Any exception here is printed and does not stop the result
        // message.
        try {
            if (this.queryObj.statRecorder != null) {
                boolean success;
                String catName = "__all__".equals(this.queryObj.category) ? "feed" : "channel";
                ArticleQueryObj.RequestStat stat = this.queryObj.statRecorder.records.peekLast();
                if (stat == null || stat.statusCode != 200) {
                    success = false;
                } else {
                    success = true;
                }
                EventLogger.onEvent(this.context, "stream_req_stat", catName, success ? 1 : 2, stat != null ? stat.statusCode : -2, this.queryObj.statRecorder.toJson());
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // The same equal-bounds adjustment as in run4Local, applied to the range that the remote
        // load left behind.
        if (this.queryObj.topTime > 0 && this.queryObj.topTime == this.queryObj.bottomTime) {
            this.queryObj.bottomTime--;
        }
        Message msg = this.handler.obtainMessage(ret ? 10 : 11);
        msg.obj = this.queryObj;
        this.handler.sendMessage(msg);
    }

    /**
     * Tries the cache for the query and fills queryObj on a hit. It returns true on a hit and for
     * any favorites read. On a miss or an exception it returns true only when tryLocal is set, and
     * then only fromLocal is marked.
     */
    private static boolean loadLocalFeed(Context context, ArticleQueryObj queryObj) {
        try {
            ArticleCache cache = ArticleCache.getInstance(context);
            // Widget and permanent-notification sources use their own cache categories, and only
            // for listType 1 with category "__all__". loadRemoteFeed applies the same naming, so
            // reads and writes stay paired.
            boolean z = "widget".equals(queryObj.fromSource) || "widget_m".equals(queryObj.fromSource);
            boolean isWidget = queryObj.listType == 1 && "__all__".equals(queryObj.category) && z;
            boolean isPermanent = queryObj.listType == 1 && "__all__".equals(queryObj.category) && "permanent_notify".equals(queryObj.fromSource);
            // Set before any read, so a result served from the cache never claims sub-entrances.
            // Only parseFeedHead on a remote response clears it.
            queryObj.subEntranceEmpty = true;
            // One-element arrays act as out-parameters that loadCategoryItems fills with the
            // show-et flag and the persist time.
            boolean[] hasShowEt = new boolean[1];
            long[] persistTime = new long[1];
            if (queryObj.tryLocal || queryObj.useLocalCache) {
                // Favorites report success even when getFavorItems finds nothing, so an empty
                // favorites page still counts as a local hit.
                if (queryObj.listType == 2) {
                    queryObj.data = cache.getFavorItems(queryObj.maxBehotTime, queryObj.count);
                    queryObj.fromLocal = true;
                    return true;
                }
                if (queryObj.listType == 1 || queryObj.listType == 7) {
                    String category = queryObj.category;
                    // Local news is cached per city, so category "news_local" with userCity
                    // "Paris" reads from "news_local_Paris".
                    if ("news_local".equals(category)) {
                        category = queryObj.category + "_" + queryObj.userCity;
                    }
                    if (isWidget) {
                        category = "__widget__";
                    } else if (isPermanent) {
                        category = "__permanent__";
                    }
                    // The first element gives topTime and the last gives bottomTime, so the
                    // cache's ordering decides the range. An empty or null list falls through to
                    // the default result.
                    List<CellRef> list = cache.loadCategoryItems(queryObj.maxBehotTime, queryObj.count, category, hasShowEt, persistTime);
                    if (list != null && !list.isEmpty()) {
                        queryObj.fromLocal = true;
                        queryObj.topTime = list.get(0).behotTime;
                        queryObj.bottomTime = list.get(list.size() - 1).behotTime;
                        queryObj.data = list;
                        queryObj.hasShowEt = hasShowEt[0];
                        queryObj.persistTime = persistTime[0];
                        AppData appData = AppData.getInstance3();
                        String threadSetting = queryObj.userCity;
                        // feedFlag comes from "app_setting" under the userCity key, the same key
                        // loadRemoteFeed writes after a remote load. It is 0 when AppData has no
                        // context or the city is empty.
                        queryObj.feedFlag = appData.appContext != null && !AppHelpers.isEmpty(threadSetting)
                                ? appData.appContext.getSharedPreferences("app_setting", 0).getInt(threadSetting, 0) : 0;
                        // Pinned cells (stickStyle above 0) are added to pinnedArticles, which is
                        // created on first use and appended to if it already exists.
                        for (CellRef cell : list) {
                            if (cell.stickStyle > 0) {
                                if (queryObj.pinnedArticles == null) {
                                    queryObj.pinnedArticles = new ArrayList<>();
                                }
                                queryObj.pinnedArticles.add(cell);
                            }
                        }
                        // With lazy loading on, refer 1 reads the show-et status and post hint
                        // keyed by category name, and refer 2 reads them keyed by the concern id
                        // as a string. The result of getCategoryConcernInfo is discarded.
                        boolean lazyLoad = AppData.getInstance3().isLazyLoadEnabled();
                        if (lazyLoad && queryObj.refer == 1) {
                            queryObj.showEtStatus = cache.getCategoryShowEtStatus(category, queryObj.refer);
                            queryObj.postContentHint = cache.getCategoryPostHint(category, queryObj.refer);
                        } else if (lazyLoad && queryObj.refer == 2) {
                            cache.getCategoryConcernInfo(String.valueOf(queryObj.concernId), queryObj.refer);
                            queryObj.showEtStatus = cache.getCategoryShowEtStatus(String.valueOf(queryObj.concernId), queryObj.refer);
                            queryObj.postContentHint = cache.getCategoryPostHint(String.valueOf(queryObj.concernId), queryObj.refer);
                        }
                        // Recording the concern id here lets a later pull refresh with refer 2
                        // write its meta row under the same id.
                        queryObj.metaConcernId = queryObj.concernId;
                        return true;
                    }
                }
            }
        } catch (Throwable th) {
            // local cache errors fall back to the default result below
        }
        boolean result;
        // The fallback used on a miss or on any cache exception. With tryLocal the caller still
        // gets success and an empty local phase, and otherwise false.
        if (queryObj.tryLocal) {
            queryObj.fromLocal = true;
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Builds the request for queryObj.listType, sends it and checks its signature, then parses the
     * items, writes them to the cache and fills queryObj. It returns true on success. On failure
     * it sets errorMessage and errorCode as the code reaches them; a missing category, an
     * unsupported refer and an unknown listType return false with no code set.
     */
    private static boolean loadRemoteFeed(Context context, ArticleQueryObj queryObj, int[] locationInfo) {
        int useOkhttp = AppData.getUseOkHttp();
        boolean firstTryOkhttp;
        // Chooses which service gets the first try. With useOkhttp 1 and fewer than two recorded
        // EOFs the OkHttp-backed service is used. After two EOFs only useOkhttp 2 keeps it, so 1
        // drops back to the default service.
        if (eofCount.get() < 2) {
            firstTryOkhttp = useOkhttp > 0;
        } else {
            firstTryOkhttp = useOkhttp == 2;
        }
        int errorCode;
        int errorStatus;
        try {
            ArticleCache cache = ArticleCache.getInstance(context);
            boolean isWidget = "widget".equals(queryObj.fromSource) || "widget_m".equals(queryObj.fromSource);
            boolean isFeedWidget = queryObj.listType == 1 && "__all__".equals(queryObj.category) && isWidget;
            boolean isPermanent = queryObj.listType == 1 && "__all__".equals(queryObj.category) && "permanent_notify".equals(queryObj.fromSource);
            boolean sendRecentApps = false;
            // params supplies both the final URL string, which is used for signature checks, and
            // the parameter map passed to the service calls.
            ParamsBuilder params = new ParamsBuilder();
            String domain;
            String urlPath;
            // listType 2 pages favorites backwards, using maxBehotTime as max_repin_time. count
            // and refresh_reason are sent only when they are non-negative or positive.
            if (queryObj.listType == 2) {
                domain = UrlUtils.buildSecondaryUrl("");
                urlPath = "/2/data/v46/favorites/";
                params.addParam("order", "desc");
                if (queryObj.refreshReason >= 0) {
                    params.addParam("refresh_reason", queryObj.refreshReason);
                }
                if (queryObj.maxBehotTime > 0) {
                    params.addParam("max_repin_time", queryObj.maxBehotTime);
                }
                if (queryObj.count > 0) {
                    params.addParam("count", queryObj.count);
                }
            } else if (queryObj.listType == 8 || queryObj.listType == 9) {
                domain = UrlUtils.buildSecondaryUrl("");
                urlPath = "/2/data/v46/history/list";
                params.addParam("order", "desc");
                if (queryObj.maxBehotTime > 0) {
                    params.addParam("max_time", queryObj.maxBehotTime);
                }
                if (queryObj.count > 0) {
                    params.addParam("count", queryObj.count);
                }
                if (!TextUtils.isEmpty(queryObj.historyType)) {
                    params.addParam("history_type", queryObj.historyType);
                }
            } else if (queryObj.listType == 5) {
                params.addParam("offset", queryObj.offset);
                params.addParam("concern_id", queryObj.concernId);
                if (queryObj.refreshReason >= 0) {
                    params.addParam("refresh_reason", queryObj.refreshReason);
                }
                if (queryObj.minBehotTime > 0) {
                    params.addParam("min_behot_time", queryObj.minBehotTime);
                }
                if (queryObj.maxBehotTime > 0) {
                    params.addParam("max_behot_time", queryObj.maxBehotTime);
                }
                if (!AppHelpers.isEmpty(queryObj.verticalVideoParams)) {
                    try {
                        JSONObject json = new JSONObject(queryObj.verticalVideoParams);
                        Iterator<String> keys = json.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            params.addParam(key, json.optString(key));
                        }
                    } catch (JSONException e2) {
                        if (Logger.debug()) {
                            e2.printStackTrace();
                        }
                    }
                }
                domain = UrlUtils.buildApiUrl("");
                urlPath = "/vertical/video/1/";
            } else if (queryObj.listType == 1 || queryObj.listType == 4) {
                boolean isAllCategory = "__all__".equals(queryObj.category);
                if (queryObj.listType == 4) {
                    params.addParam("entry_id", 0L);
                } else {
                    // category is sent only when it is non-empty, not "__all__" and different from
                    // the concern id as text. A category of "123" with concernId 123 is left out
                    // and travels only as concern_id.
                    if (!AppHelpers.isEmpty(queryObj.category) && !isAllCategory && !queryObj.category.equals(String.valueOf(queryObj.concernId))) {
                        params.addParam("category", queryObj.category);
                    }
                    if (queryObj.concernId > 0) {
                        params.addParam("concern_id", queryObj.concernId);
                    }
                    if (queryObj.movieId > 0) {
                        params.addParam("movie_id", queryObj.movieId);
                    }
                    params.addParam("refer", queryObj.refer);
                }
                if (queryObj.refreshReason >= 0) {
                    params.addParam("refresh_reason", queryObj.refreshReason);
                }
                params.addParam("count", queryObj.count);
                if (!AppHelpers.isEmpty(queryObj.extra)) {
                    params.addParam("extra", queryObj.extra);
                }
                if (queryObj.minBehotTime > 0) {
                    params.addParam("min_behot_time", queryObj.minBehotTime);
                }
                if (queryObj.maxBehotTime > 0) {
                    params.addParam("max_behot_time", queryObj.maxBehotTime);
                }
                ArticleQueryObj.CtrlFlag onVideoTab = ArticleQueryObj.CtrlFlag.onVideoTab;
                boolean isVideoTab = onVideoTab != null && queryObj.ctrlFlags != null && queryObj.ctrlFlags.contains(onVideoTab);
                if (isVideoTab) {
                    AppData.getInstance3();
                }
                // Sends the seconds since parseFeedHead last stored a non-empty sub-entrance list
                // for this category. A stored time 90000 ms ago gives 90. A stored or missing 0
                // gives the full current epoch in seconds.
                synchronized ("app_setting") {
                    long lastSubChannelTime = context.getSharedPreferences("app_setting", 0)
                            .getLong(queryObj.category + "sub_channel_time", 0L);
                    params.addParam("last_refresh_sub_entrance_interval", (System.currentTimeMillis() - lastSubChannelTime) / 1000L);
                }
                LocationHelper locationHelper = LocationHelper.getInstance(context);
                Address address = locationHelper.getAddress();
                long locTime = locationHelper.getLocationTime();
                // loc_mode is the network type from the constructor snapshot. A negative value,
                // meaning the lookup failed, is left out.
                if (locationInfo != null && locationInfo.length > 0 && locationInfo[0] >= 0) {
                    params.addParam("loc_mode", locationInfo[0]);
                }
                // Coordinates go only when the address has both latitude and longitude. loc_time
                // goes from milliseconds to seconds, so 12345000 becomes 12345, and is left out
                // when not positive.
                if (address != null && address.hasLatitude() && address.hasLongitude()) {
                    if (locTime > 0) {
                        locTime /= 1000L;
                    }
                    if (locTime > 0) {
                        params.addParam("loc_time", locTime);
                    }
                    params.addParam("latitude", String.valueOf(address.getLatitude()));
                    params.addParam("longitude", String.valueOf(address.getLongitude()));
                    String city = address.getLocality();
                    if (!AppHelpers.isEmpty(city)) {
                        params.addParam("city", city);
                    }
                }
                if (!AppHelpers.isEmpty(queryObj.fromSource)) {
                    params.addParam("tt_from", queryObj.fromSource);
                }
                if ("news_local".equals(queryObj.category) && !AppHelpers.isEmpty(queryObj.userCity)) {
                    params.addParam("user_city", queryObj.userCity);
                }
                // lac and cid are each sent only when non-negative, because -1 marks a value the
                // telephony lookup could not give.
                if (locationInfo != null) {
                    int lac = locationInfo.length > 1 ? locationInfo[1] : -1;
                    int cid = locationInfo.length > 2 ? locationInfo[2] : -1;
                    if (lac >= 0) {
                        params.addParam("lac", lac);
                    }
                    if (cid >= 0) {
                        params.addParam("cid", cid);
                    }
                }
                // Reads the persisted sent count once per process. recent_apps is attached only
                // while no send has been persisted and fewer than two attempts were made this run.
                // Setting sendRecentApps switches the call to postArticleList.
                synchronized ("misc_config") {
                    if (recentAppsSentCount < 0) {
                        recentAppsSentCount = 0;
                        int sentCount = context.getSharedPreferences("misc_config", 0).getInt("article_recent_app_sent_cnt", 0);
                        if (sentCount > 0) {
                            recentAppsSentCount = sentCount;
                        }
                    }
                    if (recentAppsSentCount <= 0 && recentAppsSentTimes < 2) {
                        String recentApps = RecentAppsProvider.getRecentApps(context);
                        if (recentApps != null) {
                            params.addParam("recent_apps", recentApps);
                            sendRecentApps = true;
                            recentAppsSentTimes++;
                        }
                    }
                }
                params.addParam("cp", ClientTimeParam.get());
                domain = UrlUtils.buildApiUrl("");
                urlPath = "/api/news/feed/v46/";
            } else if (queryObj.listType == 3) {
                if (AppHelpers.isEmpty(queryObj.category)) {
                    queryObj.errorMessage = "query params category is null.";
                    return false;
                }
                domain = UrlUtils.buildApiUrl("");
                urlPath = "/2/article/v46/search/";
                params.addParam("keyword", queryObj.category);
                params.addParam("offset", queryObj.offset);
                params.addParam("count", queryObj.count);
                if (!AppHelpers.isEmpty(queryObj.fromSource)) {
                    params.addParam("from", queryObj.fromSource);
                }
            } else if (queryObj.listType == 7) {
                domain = UrlUtils.buildApiUrl("");
                // refer picks the path. refer 1 and any unknown refer leave urlPath null, and the
                // method returns false without setting any error field.
                switch (queryObj.refer) {
                    case 0:
                        urlPath = "/wenda/v1/native/feedbrow/";
                        if (!AppHelpers.isEmpty(queryObj.category)) {
                            params.addParam("category", queryObj.category);
                        }
                        break;
                    case 1:
                        urlPath = null;
                        break;
                    case 2:
                        urlPath = "/wenda/v1/concern/brow/?version=40";
                        if (queryObj.concernId > 0) {
                            params.addParam("concern_id", queryObj.concernId);
                        }
                        break;
                    default:
                        urlPath = null;
                        break;
                }
                if (TextUtils.isEmpty(urlPath)) {
                    return false;
                }
                params.addParam("wd_version", "1");
                if (!TextUtils.isEmpty(queryObj.apiParam)) {
                    params.addParam("api_param", queryObj.apiParam);
                }
                if (queryObj.refreshReason >= 0) {
                    params.addParam("refresh_reason", queryObj.refreshReason);
                }
                if (queryObj.count > 0) {
                    params.addParam("count", queryObj.count);
                }
                if (queryObj.minBehotTime > 0) {
                    params.addParam("min_behot_time", queryObj.minBehotTime);
                }
                if (queryObj.maxBehotTime > 0) {
                    params.addParam("max_behot_time", queryObj.maxBehotTime);
                }
            } else {
                return false;
            }
            // requestUrl is fixed here, before a later retry adds strict, so signature checks and
            // sign samples always use the URL without strict.
            params.setUrl(domain + urlPath);
            String requestUrl = params.toUrl();
            long startTime = System.currentTimeMillis();
            queryObj.requestStartTime = startTime;
            boolean firstAttempt = true;
            int networkRequestCount = 0;
            boolean strict = false;
            JSONObject lastJsObj = null;
            long statStartTime = System.currentTimeMillis();
            // The default service is always created. When firstTryOkhttp is set it is replaced, so
            // every attempt in the loop uses the same service.
            IArticleApi retrofitService = RetrofitUtils.createService(domain, IArticleApi.class);
            if (firstTryOkhttp) {
                retrofitService = RetrofitUtils.createOkHttpService(domain, IArticleApi.class);
            }
            int retryCount = 0;
            boolean lastAltChannel = false;
            boolean hijacked = false;
            String responseUrl = requestUrl;
            String responseText = null;
            int attemptCount = 0;
            // Each pass makes one attempt. Action 2 increments retryCount and loops, so at most
            // three attempts run. After a second retry decision the loop ends and parsing goes on
            // with whatever responseText the last attempt left.
            while (retryCount < 2) {
                attemptCount++;
                ArticleQueryObj.RequestStat requestStat = new ArticleQueryObj.RequestStat();
                RequestContext config = new RequestContext();
                // Every attempt after the first is marked as a retry. fallbackMode 1 is requested
                // when the previous attempt went over the alternate channel.
                config.isRetry = !firstAttempt;
                if (lastAltChannel) {
                    config.fallbackMode = 1;
                }
                firstAttempt = false;
                long attemptStartTime = System.currentTimeMillis();
                Throwable requestError;
                int statusCode;
                try {
                    // strict is set only after a retry decision on a feed URL, so the first
                    // attempt never carries it.
                    if (strict) {
                        params.addParam("strict", 1);
                    }
                    SsResponse<String> resp;
                    // Only after a POST with recent_apps returns without throwing is the persisted
                    // sent count incremented and written back. A thrown request leaves it
                    // unchanged, so a later request may attach recent_apps again.
                    if (sendRecentApps) {
                        resp = retrofitService.postArticleList(-1, urlPath, params.getParams(), config).execute();
                        AppData.getInstance3().onFeedRequest();
                        synchronized ("misc_config") {
                            recentAppsSentCount++;
                            SharedPreferences.Editor editor = context.getSharedPreferences("misc_config", 0).edit();
                            editor.putInt("article_recent_app_sent_cnt", recentAppsSentCount);
                            EditorCompat.apply(editor);
                        }
                    } else {
                        resp = retrofitService.getArticleList(-1, urlPath, params.getParams(), config).execute();
                        AppData.getInstance3().onFeedRequest();
                    }
                    // A call that returns is treated as status 200. A throw takes its status from
                    // AppLog.getLastStatusCode and keeps the exception for a possible rethrow.
                    responseUrl = resp.raw().url;
                    responseText = resp.body();
                    requestError = null;
                    statusCode = 200;
                } catch (Throwable e3) {
                    statusCode = AppLog.getLastStatusCode();
                    requestStat.errorClass = e3.getClass().getName();
                    requestStat.errorMessage = e3.getMessage();
                    requestError = e3;
                }
                // Only attempts on the direct channel count, and this count limits hijack retries
                // to one.
                if (!config.altChannel) {
                    networkRequestCount++;
                }
                String contentType = "";
                // Signature checks apply only to direct 200 responses. A missing X-SS-SIGN header
                // becomes an empty string, and verifySign decides the hijacked flag. The header
                // JSON is extended with the sign details and kept in lastJsObj for later sample
                // reports.
                if (statusCode == 200 && !config.altChannel) {
                    if (config.responseHeaders == null) {
                        config.responseHeaders = new JSONObject();
                    }
                    contentType = config.responseHeaders.optString("CONTENT-TYPE");
                    String rawSign = config.responseHeaders.optString("X-SS-SIGN");
                    if (AppHelpers.isEmpty(rawSign)) {
                        rawSign = "";
                    }
                    requestStat.hijacked = !FeedSignUtils.verifySign(requestUrl, rawSign, responseText, config);
                    requestStat.rawSign = rawSign;
                    requestStat.ssSign = config.ssSign;
                    requestStat.localSign = config.localSign;
                    requestStat.bodyIsJson = config.bodyIsJson;
                    requestStat.signDetail = config.signDetail;
                    config.responseHeaders.put("raw_sign", rawSign);
                    config.responseHeaders.put("ss_sign", config.ssSign);
                    config.responseHeaders.put("local_sign", config.localSign);
                    config.responseHeaders.put("body_is_json", config.bodyIsJson);
                    config.responseHeaders.put("is_strict", strict);
                    lastJsObj = config.responseHeaders;
                }
                requestStat.isWifi = NetworkUtils.isWifi(context);
                requestStat.fallbackEnabled = TtnetConfig.isFallbackEnabled();
                requestStat.hijackRetryEnabled = TtnetConfig.isHijackRetryEnabled();
                requestStat.hijackIgnored = TtnetConfig.isHijackIgnored();
                requestStat.requestCount = networkRequestCount;
                requestStat.duration = System.currentTimeMillis() - attemptStartTime;
                requestStat.statusCode = statusCode;
                requestStat.isStrict = strict;
                requestStat.serverInfo = config.serverInfo;
                requestStat.altChannel = config.altChannel;
                requestStat.requestId = config.requestId;
                // statRecorder must not be null here. An exception from this line is caught by the
                // outer handler and the load fails.
                queryObj.statRecorder.records.add(requestStat);
                hijacked = requestStat.hijacked;
                // One sign sample is reported per hijacked direct response that was not strict and
                // not HTML. Strict attempts report their samples after item-level checks instead.
                if (!config.altChannel && hijacked && !strict && !contentType.contains("html")) {
                    FeedSignUtils.reportSignSample(requestUrl, responseText, lastJsObj, null);
                }
                // 1: accept the response, 2: retry, 3: fail with the request error, 4: fail as hijacked
                int action;
                // On the alternate channel, 200 is accepted. A status below 200 gets one retry
                // when fallback is enabled and this is still the first pass, and anything else
                // fails with the stored error.
                if (config.altChannel) {
                    if (requestStat.statusCode == 200) {
                        action = 1;
                    } else if (TtnetConfig.isFallbackEnabled() && retryCount == 0 && requestStat.statusCode < 200) {
                        action = 2;
                    } else {
                        action = 3;
                    }
                } else if (requestStat.statusCode == 200) {
                    if (!requestStat.hijacked) {
                        action = 1;
                    } else if (networkRequestCount < 2 && TtnetConfig.isHijackRetryEnabled() && !NetworkUtils.isWifi(context)) {
                        action = 2;
                    } else if (!TtnetConfig.isHijackIgnored()) {
                        action = 4;
                    } else {
                        action = 1;
                    }
                } else {
                    action = 3;
                }
                // The retry keeps which channel this attempt used, so the next RequestContext can
                // ask for fallback mode. Only feed URLs switch to strict.
                if (action == 2) {
                    lastAltChannel = config.altChannel;
                    if (FeedSignUtils.isFeedUrl(requestUrl)) {
                        strict = true;
                    }
                    retryCount++;
                    continue;
                }
                // A hijack that is not ignored records timings and error 23 but leaves errorStatus
                // unchanged, and it skips the outer catch.
                if (action == 4) {
                    queryObj.requestEndTime = System.currentTimeMillis();
                    queryObj.networkTime = queryObj.requestEndTime - startTime;
                    queryObj.errorCode = 23;
                    return false;
                }
                // Action 3 arises only when statusCode is not 200, and only the catch branch sets
                // such a status, so requestError is non-null. Rethrowing sends it to the outer
                // catch for error coding.
                if (action != 1) {
                    throw requestError;
                }
                break;
            }
            queryObj.requestEndTime = System.currentTimeMillis();
            queryObj.networkTime = queryObj.requestEndTime - startTime;
            // retried is true when more than one attempt ran, whether or not the final one
            // succeeded.
            queryObj.retried = attemptCount > 1;
            // An empty body, an unparseable body and a message other than "success" all end as
            // errorCode 17 with errorStatus 1. A missing "message" key throws from getString and
            // is handled by the outer catch instead.
            if (AppHelpers.isEmpty(responseText)) {
                queryObj.errorMessage = "response is null.";
                queryObj.errorCode = 17;
                queryObj.errorStatus = 1;
                return false;
            }
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(responseText);
            } catch (JSONException e) {
                e.printStackTrace();
                reportApiError(context, responseUrl, responseText);
                queryObj.errorMessage = e.getMessage();
                queryObj.errorCode = 17;
                queryObj.errorStatus = 1;
                return false;
            }
            if (!"success".equals(jsonObject.getString("message"))) {
                queryObj.errorMessage = "error response: " + responseText;
                queryObj.errorCode = 17;
                queryObj.errorStatus = 1;
                return false;
            }
            // When the field is absent, "__all__" assumes more can be refreshed and other
            // categories assume not.
            if ("__all__".equals(queryObj.category)) {
                queryObj.hasMoreToRefresh = optBoolean(jsonObject, "has_more_to_refresh", true);
            } else {
                queryObj.hasMoreToRefresh = optBoolean(jsonObject, "has_more_to_refresh", false);
            }
            queryObj.isLogin = jsonObject.optInt("login_status", 0) > 0;
            queryObj.hasMore = getHasMore(jsonObject, false);
            jsonObject.optInt("total_count", 0);
            queryObj.feedFlag = jsonObject.optInt("feed_flag", 0);
            optBoolean(jsonObject, "show_top_pgc_list", false);
            queryObj.loadMode = jsonObject.optInt("action_to_last_stick", 0);
            queryObj.showEtStatus = jsonObject.optInt("show_et_status");
            queryObj.postContentHint = jsonObject.optString("post_content_hint");
            queryObj.responseOffset = jsonObject.optInt("offset");
            AppData au = AppData.getInstance3();
            String sharedPrefKey = queryObj.userCity;
            int feedFlag = queryObj.feedFlag;
            // Stores feedFlag under the userCity key for loadLocalFeed to read back later.
            // Negative flags, an empty city or no AppData context skip the write.
            if (au.appContext != null && !AppHelpers.isEmpty(sharedPrefKey) && feedFlag >= 0) {
                SharedPreferences.Editor edit = au.appContext.getSharedPreferences("app_setting", 0).edit();
                edit.putInt(sharedPrefKey, feedFlag);
                EditorCompat.apply(edit);
            }
            // The sub-entrance list is parsed before the items, so it is in place even if the
            // later item parsing throws.
            parseFeedHead(context, queryObj, jsonObject);
            long processTime = queryObj.parseStartTime = System.currentTimeMillis();
            // getJSONArray throws when "data" is missing, and the whole load fails through the
            // outer catch.
            JSONArray itemsJson = jsonObject.getJSONArray("data");
            int itemsLen = itemsJson.length();
            List<CellRef> filteredItems = new ArrayList<>();
            String categoryName = "";
            // categoryName is the cache category for the items. For listType 1 the server's
            // category_name wins, but the per-city suffix uses queryObj.category, so "news_local"
            // with userCity "Paris" becomes "news_local_Paris". Widget and permanent sources
            // override both.
            if (queryObj.listType == 1) {
                categoryName = queryObj.category;
                if (!AppHelpers.isEmpty(jsonObject.optString("category_name"))) {
                    categoryName = jsonObject.optString("category_name");
                }
                if ("news_local".equals(categoryName)) {
                    categoryName = queryObj.category + "_" + queryObj.userCity;
                }
                if (isFeedWidget) {
                    categoryName = "__widget__";
                } else if (isPermanent) {
                    categoryName = "__permanent__";
                }
            } else if (queryObj.listType == 3) {
                categoryName = "__search__";
            } else if (queryObj.listType == 4) {
                categoryName = "__pgc__";
            } else if (queryObj.listType == 7) {
                categoryName = queryObj.category;
            }
            boolean isFavorites = queryObj.listType == 2;
            // An empty favorites page ends favorites paging regardless of what the server said
            // about has_more.
            if (isFavorites && itemsLen <= 0) {
                queryObj.hasMore = false;
            }
            boolean notHijacked = !hijacked;
            JSONArray decodeTimes = new JSONArray();
            JSONArray hijackedArray = new JSONArray();
            // History replies hold day groups, each with date, count, head_text and a nested data
            // array. An item is kept only when its behot_time is positive and extractArticle
            // succeeds. The day fields go into the read fields or the push fields according to
            // historyType.
            if (queryObj.listType == 8 || queryObj.listType == 9) {
                for (int i = 0; i < itemsLen; i++) {
                    JSONObject dayJson = itemsJson.getJSONObject(i);
                    long recommendDate = dayJson.getLong("date");
                    long articleCount = dayJson.getLong("count");
                    String headText = dayJson.getString("head_text");
                    JSONArray dataJson = dayJson.getJSONArray("data");
                    if (dataJson != null) {
                        int dataItemsLen = dataJson.length();
                        for (int j = 0; j < dataItemsLen; j++) {
                            JSONObject item = dataJson.getJSONObject(j);
                            // Items without cell_type are typed from is_ad, 1 when positive and 0
                            // otherwise. The same rule is used for the flat feed below.
                            int styleType = item.optInt("cell_type", -1);
                            if (styleType == -1) {
                                styleType = item.optInt("is_ad", 0) > 0 ? 1 : 0;
                            }
                            long behotTime = item.optLong("behot_time");
                            if (behotTime > 0) {
                                long cursor = item.optLong("cursor");
                                CellRef cellRef = new CellRef(styleType, categoryName, behotTime);
                                if (CellRef.extractArticle(cellRef, item)) {
                                    cellRef.cursor = cursor;
                                    if ("read".equals(queryObj.historyType)) {
                                        cellRef.readDate = recommendDate;
                                        cellRef.readCount = (int) articleCount;
                                        cellRef.readHeadText = headText;
                                    } else if ("push".equals(queryObj.historyType)) {
                                        cellRef.pushDate = recommendDate;
                                        cellRef.pushCount = articleCount;
                                        cellRef.pushHeadText = headText;
                                    }
                                    filteredItems.add(cellRef);
                                }
                            }
                        }
                    }
                }
            } else {
                for (int k = 0; k < itemsLen; k++) {
                    JSONObject itemJson = itemsJson.getJSONObject(k);
                    // Feed-URL items are wrappers whose "content" string holds the real item JSON.
                    // After a hijack verdict in strict mode, each wrapper is first checked by
                    // verifyCodeContent; its check time is recorded, and a failing item's index is
                    // collected and the item skipped.
                    if (FeedSignUtils.isFeedUrl(requestUrl)) {
                        if (!notHijacked && strict) {
                            long decodeStartTime = System.currentTimeMillis();
                            boolean verified = FeedSignUtils.verifyCodeContent(itemJson);
                            decodeTimes.put(System.currentTimeMillis() - decodeStartTime);
                            if (!verified) {
                                hijackedArray.put(k);
                                continue;
                            }
                        }
                        itemJson = new JSONObject(itemJson.optString("content"));
                    } else if (!TextUtils.isEmpty(requestUrl) && requestUrl.contains("/wenda/v1/")) {
                        itemJson = new JSONObject(itemJson.optString("content"));
                    }
                    int cellType = itemJson.optInt("cell_type", -1);
                    JSONObject logPbJson = itemJson.optJSONObject("log_pb");
                    int videoChannelAdType = itemJson.optInt("video_channel_ad_type", 0);
                    if (cellType == -1) {
                        cellType = itemJson.optInt("is_ad", 0) > 0 ? 1 : 0;
                    }
                    long behot = itemJson.optLong("behot_time");
                    // Items without a positive behot_time are dropped, because behotTime orders
                    // the cache and sets the range bounds.
                    if (behot <= 0) {
                        continue;
                    }
                    long fetchTime = itemJson.optLong("cursor");
                    CellRef cellRef;
                    // Only cell types 0, 10, 16, 30 and 36 are built, each with its own extractor.
                    // An extractor that fails skips the item, and any other type ends as null and
                    // is dropped.
                    if (cellType == 0) {
                        cellRef = new CellRef(cellType, categoryName, behot);
                        cellRef.videoChannelAdType = videoChannelAdType;
                        if (!CellRef.extractArticle(cellRef, itemJson)) {
                            continue;
                        }
                        // Favorites use user_repin_time, when positive, as the article's
                        // createTime. The favorites branch later takes its paging bottom from that
                        // value.
                        if (isFavorites && cellRef.article != null) {
                            cellRef.article.userRepin = itemJson.optInt("user_repin", 0) == 1;
                            long time = itemJson.optLong("user_repin_time", 0L);
                            if (time > 0) {
                                cellRef.article.createTime = time;
                            }
                        }
                    } else if (cellType == 10) {
                        cellRef = new CellRef(cellType, categoryName, behot);
                        cellRef.videoChannelAdType = videoChannelAdType;
                        if (!CellRef.extractAd(cellRef, itemJson, true)) {
                            continue;
                        }
                        CellRef.extractCommon(cellRef, itemJson, true);
                    } else if (cellType == 16) {
                        cellRef = new CellRef(cellType, categoryName, behot);
                        if (!CellRef.extractAd(cellRef, itemJson, true)) {
                            continue;
                        }
                        CellRef.extractCommon(cellRef, itemJson, true);
                    } else if (cellType == 30) {
                        cellRef = new CellRef(cellType, categoryName, behot);
                        if (!CellRef.extractLbsAd(cellRef, itemJson, true)) {
                            continue;
                        }
                    } else if (cellType == 36) {
                        cellRef = new CellRef(cellType, categoryName, behot);
                        if (!CellRef.extractWenda(cellRef, itemJson)) {
                            continue;
                        }
                        CellRef.extractCommon(cellRef, itemJson, true);
                    } else {
                        cellRef = null;
                    }
                    if (cellRef != null) {
                        cellRef.cursor = fetchTime;
                        cellRef.logPb = logPbJson;
                        filteredItems.add(cellRef);
                    }
                }
            }
            queryObj.parseEndTime = System.currentTimeMillis();
            queryObj.parseTime = queryObj.parseEndTime - processTime;
            // Only strict loads log this event: 0 when not hijacked and 1 when hijacked, the
            // number of rejected items, and a parse_time measured from statStartTime, which
            // includes the network time. A hijacked strict load also reports a sign sample with
            // the rejected indexes.
            if (strict) {
                long now = System.currentTimeMillis();
                JSONObject statObj = new JSONObject();
                statObj.put("parse_time", now - statStartTime);
                if (decodeTimes.length() > 0) {
                    statObj.put("decode_times", decodeTimes);
                }
                EventLogger.onEvent(context, "strict_http_stat", "feed", notHijacked ? 0L : 1L, hijackedArray.length(), statObj);
                if (!notHijacked) {
                    FeedSignUtils.reportSignSample(requestUrl, responseText, lastJsObj, hijackedArray);
                }
            }
            // Pinned cells from the network are collected only on pull refresh, appended to any
            // list that run4Local already filled.
            if (queryObj.isPullRefresh) {
                for (CellRef cellRef2 : filteredItems) {
                    if (cellRef2.stickStyle > 0) {
                        if (queryObj.pinnedArticles == null) {
                            queryObj.pinnedArticles = new ArrayList<>();
                        }
                        queryObj.pinnedArticles.add(cellRef2);
                    }
                }
            }
            // Filled by insertListWithRange and copied onto the tips handler below. It stays false
            // for every other list type.
            boolean[] hasShowEt = new boolean[1];
            // Favorites are stored, and bottomTime becomes the smallest createTime among article
            // cells, so times 300, 250 and 200 give 200. When nothing was parsed, the list is read
            // back from the cache instead, with 5000 rows when there are no more pages.
            if (queryObj.listType == 2) {
                if (!filteredItems.isEmpty()) {
                    long minRepinTime = 0L;
                    List<Article> articles = new ArrayList<>();
                    for (CellRef cell : filteredItems) {
                        if (cell.cellType != 0 || cell.article == null) {
                            continue;
                        }
                        articles.add(cell.article);
                        if (minRepinTime <= 0 || minRepinTime > cell.article.createTime) {
                            minRepinTime = cell.article.createTime;
                        }
                    }
                    if (!filteredItems.isEmpty()) {
                        cache.insertFavorites(articles);
                    }
                    queryObj.bottomTime = minRepinTime;
                }
                int loadCount = queryObj.hasMore ? queryObj.count : 5000;
                if (filteredItems.isEmpty() || filteredItems.size() == 0) {
                    filteredItems = cache.getFavorItems(queryObj.localMaxRepinTime, loadCount);
                }
            } else if (queryObj.listType == 1 || (queryObj.listType == 7 && queryObj.refer == 0)) {
                // An empty page only touches the category's refresh time. Otherwise the replaced
                // range is widened to the request bounds. Items 900..700 with minBehotTime 650 and
                // no more pages replace 900..650, and maxBehotTime 950 above the top widens the
                // top to 950. queryObj still gets the unwidened 900..700.
                if (filteredItems.isEmpty()) {
                    cache.updateCategoryRefreshTime(categoryName);
                } else {
                    long[] range = new long[]{filteredItems.get(0).behotTime, filteredItems.get(filteredItems.size() - 1).behotTime};
                    long top = range[0];
                    long bottom = range[1];
                    if (queryObj.minBehotTime > 0) {
                        if (!queryObj.hasMore && queryObj.minBehotTime < bottom) {
                            bottom = queryObj.minBehotTime;
                        }
                    } else if (queryObj.maxBehotTime > 0 && queryObj.maxBehotTime > top) {
                        top = queryObj.maxBehotTime;
                    }
                    queryObj.topTime = range[0];
                    queryObj.bottomTime = range[1];
                    // A full refresh is a request with neither bound, and it is passed on so
                    // insertListWithRange can treat the whole category accordingly. clearLastStick
                    // runs first, before the new items are inserted.
                    boolean fullRefresh = queryObj.minBehotTime <= 0 && queryObj.maxBehotTime <= 0;
                    cache.clearLastStick(queryObj);
                    long dbStartTime = queryObj.dbStartTime = System.currentTimeMillis();
                    cache.insertListWithRange(filteredItems, categoryName, top, bottom, fullRefresh, hasShowEt);
                    queryObj.dbEndTime = System.currentTimeMillis();
                    queryObj.dbTime = queryObj.dbEndTime - dbStartTime;
                }
                // On a lazy-loaded pull refresh, the category's meta row in v38_category_meta is
                // updated by category_name, and inserted when no row matched. Database exceptions
                // are swallowed, so the items already stored stay.
                boolean lazyLoad = AppData.getInstance3().isLazyLoadEnabled();
                if (lazyLoad && queryObj.isPullRefresh && queryObj.refer == 1) {
                    int showEtStatus = queryObj.showEtStatus;
                    String postContentHint = queryObj.postContentHint;
                    String[] whereArgs = {categoryName};
                    ContentValues values = new ContentValues();
                    values.put("show_et_status", Integer.valueOf(showEtStatus));
                    values.put("post_content_hint", postContentHint);
                    values.put("refresh_time", Long.valueOf(System.currentTimeMillis()));
                    try {
                        if (cache.database.update("v38_category_meta", values, "category_name=?", whereArgs) <= 0) {
                            values.put("category_name", categoryName);
                            cache.database.insert("v38_category_meta", null, values);
                        }
                    } catch (Exception e) {
                        new StringBuilder("insert or update category meta exception: ").append(e);
                    }
                } else if (lazyLoad && queryObj.isPullRefresh && queryObj.refer == 2) {
                    long concernId = queryObj.metaConcernId;
                    int showEtStatus = queryObj.showEtStatus;
                    String postContentHint = queryObj.postContentHint;
                    String[] whereArgs = {String.valueOf(concernId)};
                    ContentValues values = new ContentValues();
                    values.put("concern_info", (String) null);
                    values.put("show_et_status", Integer.valueOf(showEtStatus));
                    values.put("post_content_hint", postContentHint);
                    values.put("refresh_time", Long.valueOf(System.currentTimeMillis()));
                    try {
                        if (cache.database.update("v38_category_meta", values, "concern_id=?", whereArgs) <= 0) {
                            values.put("concern_id", Long.valueOf(concernId));
                            cache.database.insert("v38_category_meta", null, values);
                        }
                    } catch (Exception e) {
                        new StringBuilder("insert or update category meta exception: ").append(e);
                    }
                }
            } else if (queryObj.listType == 3 || queryObj.listType == 4) {
                if (!filteredItems.isEmpty()) {
                    cache.insertList(filteredItems);
                }
            }
            // Tips are optional. A parse failure leaves queryObj.tips unchanged, and a null
            // handler from fromJson is still assigned.
            try {
                JSONObject tipsObj = jsonObject.optJSONObject("tips");
                if (tipsObj != null) {
                    AdClickHandler handler = AdClickHandler.fromJson(tipsObj);
                    if (handler != null) {
                        handler.hasShowEt = hasShowEt[0];
                    }
                    queryObj.tips = handler;
                }
            } catch (Exception e4) {
                // tips are optional
            }
            // data is set only on success, and the shared failure streak is reset so the interval
            // count starts again.
            queryObj.data = filteredItems;
            failCount.set(0);
            return true;
        } catch (Throwable e) {
            errorCode = ErrorCodeUtils.getErrorCode(context, e);
            String[] errorExtra = new String[1];
            errorStatus = AppLog.getLastStatusCode();
            queryObj.errorExtra = errorExtra[0];
            queryObj.errorMessage = e.getMessage();
            queryObj.exceptionString = e.toString();
            if (errorCode == 18 && Logger.debug()) {
                e.printStackTrace();
            }
            try {
                // Decides whether to call AppLog.onRequestFailure. On an OkHttp-first load, the
                // first EOF triggers it and the second only disables OkHttp-first for later tasks.
                // Separately, with interval 3, the 3rd, 6th and 9th counted network errors trigger
                // it.
                boolean switchChannel;
                if (firstTryOkhttp) {
                    if (!(e instanceof EOFException)) {
                        switchChannel = false;
                    } else {
                        eofCount.incrementAndGet();
                        if (eofCount.get() >= 2) {
                            switchChannel = false;
                        } else {
                            switchChannel = true;
                        }
                    }
                } else {
                    switchChannel = false;
                }
                int interval = failRetryInterval;
                if (interval < 0) {
                    interval = 3;
                }
                if (interval > 0 && NetworkErrorUtils.isNetworkError(errorCode) && failCount.incrementAndGet() % interval == 0) {
                    switchChannel = true;
                }
                if (switchChannel) {
                    AppLog.onRequestFailure();
                }
            } catch (Exception ignored) {
                // failure bookkeeping must not hide the original error
            }
        }
        // Reached only through the catch above. Error paths that return early set their own
        // fields.
        queryObj.errorCode = errorCode;
        queryObj.errorStatus = errorStatus;
        return false;
    }

    /**
     * Runs only for listType 1. A null or absent sub_entrance_list marks sub-entrances empty. An
     * array is stored as JSON text plus a timestamp in "app_setting" and replaces subEntranceList.
     * A value that is present but not an array clears the empty flag and leaves the list alone.
     */
    private static void parseFeedHead(Context context, ArticleQueryObj queryObj, JSONObject jsonObject) {
        if (context != null && queryObj != null && queryObj.listType == 1) {
            if (jsonObject.isNull("sub_entrance_list")) {
                queryObj.subEntranceEmpty = true;
                return;
            }
            queryObj.subEntranceEmpty = false;
            JSONArray array = jsonObject.optJSONArray("sub_entrance_list");
            if (array != null) {
                synchronized ("app_setting") {
                    SharedPreferences.Editor editor = context.getSharedPreferences("app_setting", 0).edit();
                    editor.putString(queryObj.category + "sub_channel", array.toString());
                    EditorCompat.apply(editor);
                }
                // An empty array stores time 0, so the next request reports a very large
                // last_refresh_sub_entrance_interval.
                synchronized ("app_setting") {
                    SharedPreferences.Editor editor = context.getSharedPreferences("app_setting", 0).edit();
                    if (array.length() > 0) {
                        editor.putLong(queryObj.category + "sub_channel_time", System.currentTimeMillis());
                    } else {
                        editor.putLong(queryObj.category + "sub_channel_time", 0L);
                    }
                    EditorCompat.apply(editor);
                }
                List<SubEntranceItem> list = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.optJSONObject(i);
                    SubEntranceItem item = new SubEntranceItem();
                    item.parseJson(obj);
                    list.add(item);
                }
                queryObj.subEntranceList.clear();
                queryObj.subEntranceList.addAll(list);
            }
        }
    }

    /**
     * Tries up to three hosts in order and returns the first usable detail, or null. detailOnly
     * selects fullHosts, the full endpoint and the sync-time segment, and also parses and caches
     * the article. Otherwise the content endpoint sends extra as an ETag and returns null on 304
     * after saving the cache entry.
     */
    public static ArticleDetailModel fetchArticleDetail(ArticleCache cache, FeedItem feedItem, boolean detailOnly, String extra) throws Throwable {
        if (feedItem == null) {
            return null;
        }
        List<String> hosts = contentHosts;
        if (detailOnly) {
            hosts = fullHosts;
        }
        if (hosts == null || hosts.isEmpty()) {
            hosts = defaultHosts;
            if (hosts.isEmpty()) {
                // The API host setting, without its scheme (added again below).
                hosts = new ArrayList<>();
                hosts.add(UrlUtils.buildApiUrl("").replaceFirst("^https?://", ""));
            }
        }
        int size = hosts.size();
        int i = 0;
        for (String host : hosts) {
            i++;
            // The fourth host is never tried; reaching it returns null at once.
            if (i > 3) {
                return null;
            }
            StringBuilder urlBuilder = new StringBuilder(UrlUtils.apiScheme());
            urlBuilder.append(host);
            if (detailOnly) {
                urlBuilder.append("/article/full/lite/14/1/");
            } else {
                urlBuilder.append("/article/content/lite/14/1/");
            }
            // Group 11, item 22 and aggrType 0 give ".../11/22/0/", and with detailOnly a sync
            // time of 0 adds "0/". A negative sync time is clamped to 0.
            urlBuilder.append(feedItem.groupId).append("/").append(feedItem.itemId).append("/").append(feedItem.aggrType).append("/");
            if (detailOnly) {
                long adDeletedTime = GroupCommandHandler.getSyncTime(new Article(feedItem.groupId, feedItem.itemId, feedItem.aggrType).getItemKey());
                if (adDeletedTime < 0) {
                    adDeletedTime = 0;
                }
                urlBuilder.append(adDeletedTime).append("/");
            }
            String url = urlBuilder.toString();
            HttpResponse response = new HttpResponse();
            ArrayList<Header> extraHeaders = null;
            if (!detailOnly && !AppHelpers.isEmpty(extra)) {
                extraHeaders = new ArrayList<>();
                NetworkUtils.addEtagHeader(extraHeaders, extra);
            }
            String responseString;
            try {
                long t = System.currentTimeMillis();
                RequestContext config = new RequestContext();
                // On mobile data with detailTimeoutStrategy 1, every attempt but the last possible
                // one uses 7000 ms timeouts. With three or more hosts, attempts 1 and 2 are
                // shortened, and with two hosts only attempt 1.
                if (i < 3 && i < size && !NetworkUtils.isWifi(NewMediaApplication.getInstance().getApplicationContext())
                        && AppData.getInstance3().detailTimeoutStrategy == 1) {
                    config.connectTimeout = 7000L;
                    config.readTimeout = 7000L;
                    config.writeTimeout = 7000L;
                }
                config.attemptIndex = i;
                responseString = NetworkUtils.executeGetWithHeaders(-1, url, true, extraHeaders, response, config);
                // Loads taking over 3000 ms are logged as "loading", but the result is still used.
                if (System.currentTimeMillis() - t > 3000) {
                    logDetailEvent("loading", feedItem.groupId, null);
                }
            } catch (Exception e) {
                // Any HTTP error status is logged. A 304 on a content request that sent an ETag
                // saves the etag and last-modified time (at least 0) to the cache and returns null
                // without trying more hosts. Every other exception moves to the next host.
                if (e instanceof HttpResponseException) {
                    int statusCode = ((HttpResponseException) e).getStatusCode();
                    JSONObject logObj = new JSONObject();
                    logObj.put("error_type", 0);
                    logObj.put("status", statusCode);
                    logDetailEvent("error", feedItem.groupId, logObj);
                    if (statusCode == 304 && !detailOnly && !AppHelpers.isEmpty(extra)) {
                        long t = System.currentTimeMillis();
                        Header etagHeader = response.getFirstHeader("ETag");
                        String etag = null;
                        if (etagHeader != null) {
                            etag = etagHeader.getValue();
                        }
                        long time = NetworkUtils.getLastModified(response);
                        if (time < 0) {
                            time = 0;
                        }
                        if (cache != null) {
                            cache.saveEntry(feedItem.groupId, feedItem.itemId, feedItem.aggrType, etag, t, time);
                        }
                        if (Logger.debug()) {
                            new StringBuilder("item detail get 304 ").append(feedItem.groupId).append(" ").append(extra);
                        }
                        return null;
                    }
                }
                continue;
            }
            // An empty body, malformed JSON, a non-success message, a missing data object or a
            // group_id that differs from the request each log or report and move to the next host.
            if (AppHelpers.isEmpty(responseString)) {
                JSONObject errObj = new JSONObject();
                errObj.put("error_type", 1);
                errObj.put("error_msg", "missing response");
                logDetailEvent("error", feedItem.groupId, errObj);
                continue;
            }
            JSONObject dataObj;
            try {
                JSONObject json;
                try {
                    json = new JSONObject(responseString);
                } catch (JSONException e3) {
                    e3.printStackTrace();
                    reportApiError(null, url, responseString);
                    reportBadResponse(url, responseString);
                    continue;
                }
                if (!isApiSuccess(json)) {
                    JSONObject logObj = new JSONObject();
                    logObj.put("error_type", 1);
                    logObj.put("error_msg", "api message error");
                    logDetailEvent("error", feedItem.groupId, logObj);
                    continue;
                }
                dataObj = json.getJSONObject("data");
                long groupId = dataObj.optLong("group_id");
                if (feedItem.groupId != groupId) {
                    new StringBuilder("detail error: group_id unmatch: ").append(feedItem.groupId).append(" ").append(groupId);
                    continue;
                }
            } catch (Exception e4) {
                JSONObject logObj = new JSONObject();
                logObj.put("error_type", 1);
                logObj.put("error_msg", "missing field data");
                logDetailEvent("error", feedItem.groupId, logObj);
                continue;
            }
            // A positive "delete" marks the detail deleted, and deleted details skip the content
            // checks below.
            boolean isAdDelete = dataObj.optInt("delete") > 0;
            String content = dataObj.optString("content");
            long t = System.currentTimeMillis();
            ArticleDetailModel detailModel = new ArticleDetailModel();
            detailModel.groupId = feedItem.groupId;
            detailModel.sourceUrl = content;
            detailModel.etag = extra;
            detailModel.timestamp = t;
            detailModel.deleted = isAdDelete;
            String imageJsonString = "";
            String thumbImageJsonString = "";
            JSONArray imageJsonArray = dataObj.optJSONArray("image_detail");
            if (imageJsonArray != null) {
                try {
                    detailModel.imageList = ImageInfo.parseImageList(imageJsonArray, false);
                    imageJsonString = imageJsonArray.toString();
                } catch (Exception e) {
                }
            }
            JSONArray thumbImageJsonArray = dataObj.optJSONArray("thumb_image");
            if (thumbImageJsonArray != null) {
                try {
                    ImageInfo.parseImageList(thumbImageJsonArray, false);
                    thumbImageJsonString = thumbImageJsonArray.toString();
                } catch (Exception e2) {
                }
            }
            detailModel.fillFromJson(dataObj);
            int articleType = dataObj.optInt("article_type");
            // A gallery is a bit test on groupId combined with articleType 1. A non-deleted detail
            // with no content that is not a gallery and has no pictures counts as a failed host.
            boolean isGalleryArticle = (detailModel.groupId & 0x20000L) > 0 && articleType == 1;
            if (!detailModel.deleted && AppHelpers.isEmpty(content) && !isGalleryArticle
                    && (detailModel.pictureList == null || detailModel.pictureList.isEmpty())) {
                continue;
            }
            Article article = new Article(feedItem.groupId, feedItem.itemId, feedItem.aggrType);
            // With detailOnly the full article is parsed and, unless deleted, cached as a single
            // CellRef with an empty category. A deleted one gets displayStatus 0 and is not
            // inserted.
            if (detailOnly) {
                JsonArticleParser.parse(dataObj, article);
                article.deleted = isAdDelete;
                if (article.deleted) {
                    article.displayStatus = 0;
                } else {
                    ArrayList<CellRef> list = new ArrayList<>();
                    list.add(new CellRef("", article.behotTime, article));
                    cache.insertList(list);
                }
                detailModel.article = article;
            } else if (feedItem instanceof Article && AppHelpers.isEmpty(((Article) feedItem).articleUrl)) {
                // the content's address, when the feed gave its item none (the page's base)
                ((Article) feedItem).articleUrl = dataObj.optString("article_url");
            }
            // Deleted details are recorded as an article operation. Others are stored with the
            // response ETag and last-modified time, clamped to at least 0. Without detailOnly,
            // article carries only the three ids.
            if (detailModel.deleted) {
                cache.recordArticleOp(article);
                logDetailEvent("delete", feedItem.groupId, null);
            } else {
                Header header = response.getFirstHeader("ETag");
                String etagString = header != null ? header.getValue() : null;
                long lastModifiedTime = NetworkUtils.getLastModified(response);
                cache.insertDetail(article, detailModel, etagString, imageJsonString, thumbImageJsonString, lastModifiedTime < 0 ? 0 : lastModifiedTime);
            }
            JSONObject logObj;
            // Past this point the detail model is always returned, even when incomplete. Articles
            // of type 1 without web content, and type-0 articles with no source and no images, are
            // logged as errors first.
            if (articleType == 1 && (detailModel.article == null || AppHelpers.isEmpty(detailModel.article.webContent))) {
                logObj = new JSONObject();
                logObj.put("error_type", 1);
                logObj.put("error_msg", "webContent with no content");
            } else {
                if (articleType != 0 || !AppHelpers.isEmpty(detailModel.sourceUrl) || detailModel.imageList != null && !detailModel.imageList.isEmpty()) {
                    return detailModel;
                }
                logObj = new JSONObject();
                logObj.put("error_type", 1);
                if (AppHelpers.isEmpty(detailModel.sourceUrl)) {
                    logObj.put("error_msg", "nativeArticle with no content");
                } else {
                    logObj.put("error_msg", "nativeGallery with no gallery");
                }
            }
            logDetailEvent("error", feedItem.groupId, logObj);
            return detailModel;
        }
        // Every host failed, or the list was empty.
        return null;
    }

    /**
     * An empty label logs nothing, and the event always uses the application instance as context.
     */
    protected static void logDetailEvent(String label, long groupId, JSONObject jsonObject) {
        if (!AppHelpers.isEmpty(label)) {
            EventLogger.onEventWithLabel(NewMediaApplication.getInstance(), "article", "detail_load", label, groupId, 0L, jsonObject);
        }
    }

    /**
     * Builds a JSON object with the URL and the hex of at most the first 16 bytes of the UTF-8
     * body, so a 40-byte body yields 16 bytes of hex. Exceptions are swallowed.
     */
    protected static void reportBadResponse(String url, String response) {
        try {
            JSONObject obj = new JSONObject();
            if (!AppHelpers.isEmpty(url)) {
                obj.put("url", url);
            }
            byte[] bytes = response.getBytes("UTF-8");
            obj.put("data", FileTextUtils.toHex(bytes, Math.min(bytes.length, 16)));
        } catch (Exception e) {
        }
    }

    /**
     * Logs an "api_error" event labelled "json" with the URL and the hex of the first 16 body
     * bytes at most. A null context falls back to AppData's context provider, and an empty
     * response logs nothing.
     */
    protected static void reportApiError(Context context, String url, String response) {
        if (!AppHelpers.isEmpty(response)) {
            try {
                if (context == null) {
                    context = AppData.getInstance3().getContextProvider().getContext();
                }
                JSONObject obj = new JSONObject();
                if (!AppHelpers.isEmpty(url)) {
                    obj.put("url", url);
                }
                byte[] bytes = response.getBytes("UTF-8");
                obj.put("data", FileTextUtils.toHex(bytes, Math.min(bytes.length, 16)));
                EventLogger.onEvent(context, "api_error", "json", 0L, 0L, obj);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the info URL, the v16 one when forward is set. Categories starting with "news_local_"
     * are sent as "news_local", so "news_local_Paris" becomes "news_local". Returns null for a
     * null article, an empty body or a non-success message. A deleted info marks the article
     * deleted and records the operation. Network and JSON errors propagate.
     */
    public static ArticleInfo fetchArticleInfo(ArticleCache cache, Article article, long adId, String category, String fromStr, int flags, int articlePage, boolean forward) throws Throwable {
        ArticleInfo articleInfo = null;
        if (article != null) {
            UrlBuilder builder = new UrlBuilder(forward ? ApiUrls.ArticleInfoV16Url : ApiUrls.ArticleInfoV14Url);
            builder.addParam("group_id", article.groupId);
            builder.addParam("item_id", article.itemId);
            builder.addParam("aggr_type", article.aggrType);
            builder.addParam("context", 1);
            if (!AppHelpers.isEmpty(fromStr)) {
                builder.addParam("from", fromStr);
            }
            if (adId > 0) {
                builder.addParam("ad_id", adId);
            }
            if (flags > 0) {
                builder.addParam("flags", flags);
            }
            if (article.videoSubjectId > 0) {
                builder.addParam("video_subject_id", article.videoSubjectId);
            }
            if (!AppHelpers.isEmpty(category)) {
                if (category.startsWith("news_local_")) {
                    category = "news_local";
                }
                builder.addParam("from_category", category);
            }
            builder.addParam("article_page", articlePage);
            String responseString = NetworkUtils.executeGet(-1, builder.build());
            if (AppHelpers.isEmpty(responseString)) {
                return null;
            }
            JSONObject json = new JSONObject(responseString);
            if (isApiSuccess(json)) {
                JSONObject dataObject = json.getJSONObject("data");
                articleInfo = new ArticleInfo(article.groupId, article.itemId, (byte) 0);
                articleInfo.parseInfo(dataObject, forward);
                if (articleInfo.deleted) {
                    article.deleted = true;
                    if (cache != null) {
                        cache.recordArticleOp(article);
                    }
                }
            } else {
                new StringBuilder("get article info error: ").append(json);
            }
            return articleInfo;
        }
        return null;
    }

    /**
     * Fetches the refresh tip for a category into tipQuery. An empty category fails at once.
     * "__all__" sends no category, and any category starting with "news_local" is sent as
     * "news_local" with user_city. success becomes true on a success message even when "data" is
     * missing.
     */
    public static void fetchArticleTip(Context context, ArticleTipQuery tipQuery) throws Throwable {
        if (tipQuery != null) {
            if (AppHelpers.isEmpty(tipQuery.category)) {
                tipQuery.success = false;
                return;
            }
            ParamsBuilder b = new ParamsBuilder();
            boolean isDefaultCategory = "__all__".equals(tipQuery.category);
            boolean isLocalCategory = tipQuery.category.startsWith("news_local");
            if (!(AppHelpers.isEmpty(tipQuery.category) || isDefaultCategory)) {
                if (isLocalCategory) {
                    b.addParam("category", "news_local");
                } else {
                    b.addParam("category", tipQuery.category);
                }
            }
            if (tipQuery.minBehotTime > 0) {
                b.addParam("min_behot_time", tipQuery.minBehotTime);
            }
            Address address = LocationHelper.getInstance(context).getAddress();
            if (address != null && address.hasLatitude() && address.hasLongitude()) {
                String city = address.getLocality();
                if (!AppHelpers.isEmpty(city)) {
                    b.addParam("city", city);
                }
            }
            if (isLocalCategory && !AppHelpers.isEmpty(tipQuery.userCity)) {
                b.addParam("user_city", tipQuery.userCity);
            }
            SsResponse<String> resp = RetrofitUtils.createService(UrlUtils.buildApiUrl(""), IArticleApi.class).articleTip(-1, b.getParams()).execute();
            String responseString = resp.body();
            tipQuery.success = false;
            if (!AppHelpers.isEmpty(responseString)) {
                JSONObject json = new JSONObject(responseString);
                if (isApiSuccess(json)) {
                    tipQuery.success = true;
                    JSONObject dataObject = json.optJSONObject("data");
                    if (dataObject != null) {
                        tipQuery.tip = dataObject.optString("tip");
                        int style = dataObject.optInt("style");
                        int count = dataObject.optInt("count", -1);
                        // With style 1 any positive count shows ".". Otherwise counts above 99
                        // show three dots and 1 to 99 show the number, so 120 gives the dots and 5
                        // gives "5". A count of 0 or absent (-1) leaves badge unchanged.
                        if (style == 1 && count > 0) {
                            tipQuery.badge = ".";
                        } else if (count > 99) {
                            tipQuery.badge = "\u00b7\u00b7\u00b7";
                        } else if (count > 0) {
                            tipQuery.badge = String.valueOf(count);
                        }
                    }
                }
            }
        }
    }

    /**
     * Refreshes the cached cell info at most every ten minutes and always returns a fresh
     * three-element copy, so callers cannot change the shared array. GSM gives lac and cid; CDMA
     * gives network id and base station id. A second call within the window skips the telephony
     * lookup.
     */
    private static int[] getLocationInfo(Context context) {
        long t = System.currentTimeMillis();
        if (t - lastLocationTime.get() > 600000) {
            // The time is stamped before the lookup, so a lookup that fails also waits the full
            // window before the next try.
            lastLocationTime.set(t);
            int networkType = -1;
            int lac = -1;
            int cid = -1;
            try {
                networkType = AppUtils.getNetworkType(context);
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                CellLocation cellLocation = tm.getCellLocation();
                if (cellLocation instanceof GsmCellLocation) {
                    GsmCellLocation gsm = (GsmCellLocation) cellLocation;
                    lac = gsm.getLac();
                    cid = gsm.getCid();
                } else if (cellLocation instanceof CdmaCellLocation) {
                    CdmaCellLocation cdma = (CdmaCellLocation) cellLocation;
                    lac = cdma.getNetworkId();
                    cid = cdma.getBaseStationId();
                }
            } catch (Throwable th) {
                new StringBuilder("get loc info exception: ").append(th);
                cid = -1;
            }
            // Network type is always overwritten, with -1 when the lookup failed first. lac and
            // cid overwrite only when non-negative, so the last known values survive a failed
            // lookup.
            synchronized (cachedLocationInfo) {
                cachedLocationInfo[0] = networkType;
                if (lac >= 0) {
                    cachedLocationInfo[1] = lac;
                }
                if (cid >= 0) {
                    cachedLocationInfo[2] = cid;
                }
            }
            if (Logger.debug()) {
                new StringBuilder("loc info ").append(networkType).append(" ").append(lac).append(" ").append(cid);
            }
        }
        int[] copy;
        synchronized (cachedLocationInfo) {
            copy = new int[3];
            System.arraycopy(cachedLocationInfo, 0, copy, 0, 3);
        }
        return copy;
    }
}
