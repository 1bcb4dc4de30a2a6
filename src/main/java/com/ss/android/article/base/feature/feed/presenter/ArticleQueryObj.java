/*
 * Carries one feed query: fixed request inputs (list type, category, time bounds, offset, page
 * size, cursor) plus many mutable fields that later stages fill with results, flags, error details
 * and timings. Each public constructor fixes a list type and page size and delegates to one
 * private constructor, which also stamps createTime and starts an empty cellRefs list.
 * RequestStatList collects one RequestStat per network attempt and turns them into a JSON object
 * under stat_list.
 */
package com.ss.android.article.base.feature.feed.presenter;

import com.ss.android.common.util.AppHelpers;

import com.ss.android.ad.click.AdClickHandler;
import com.ss.android.article.base.feature.model.CellRef;
import com.ss.android.article.common.entity.SubEntranceItem;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ArticleQueryObj
{
    public final String  category;
    public final int     queryId;
    public final int     listType;
    public final boolean tryLocal;
    public final String  fromSource;
    public final int     count;
    public final String extraParam;
    public final int refer;
    public boolean isFirstLoad;
    public boolean isLocal;
    public int resultType;
    public boolean hasCache;
    public boolean isPreload;
    public String  keyword;
    public long    lastReadTime;
    public boolean hasNewData;
    public int errorCode;
    public boolean isPullDown;
    public boolean isFromNetwork;
    public long    lastFetchTime;
    public long    userId;
    public int     source;
    public String  searchId;
    public String  channelName;
    public String  categoryName;
    public String  message;
    public AdClickHandler tips;
    public int     refreshReason = -1;
    public long startTime;
    public long endTime;
    public long requestStartTime;
    public long requestEndTime;
    public int pageIndex;
    public long totalCost;
    public long networkCost;
    public long parseCost;
    public long renderCost;
    public long dbCost;
    public long cacheAge;
    public long loadTime;
    public int loadMode;
    public int retryCount;
    public boolean isSuccess;
    public List<CellRef> articles;
    public List<CellRef> pinnedArticles;
    public List<CellRef> topArticles;
    /**
     * Each query owns its own RequestStatList from construction, so toJson can be called on it
     * without a null check.
     */
    public RequestStatList statRecorder = new RequestStatList();


    public final long concernId;
    public String userCity;
    public long movieId;
    public String verticalVideoParams;
    public String historyType;
    public String apiParam;
    public String queryExtra;
    public String clientExtra;
    public boolean preload;
    public boolean notifyLoadStart;
    public boolean isPullRefresh;
    public boolean isRefreshing;
    public List<CellRef> data;
    /**
     * Final and created empty: its contents can change, but the list instance is never replaced.
     */
    public final List<SubEntranceItem> subEntranceList = new ArrayList<SubEntranceItem>();
    public boolean subEntranceEmpty;
    public boolean fromLocal;
    public boolean hasMore;
    public boolean hasMoreToRefresh;
    public boolean isLogin;
    public boolean hasShowEt;
    public boolean retried;
    public int feedFlag;
    public int showEtStatus;
    public String postContentHint;
    public int responseOffset;
    public long metaConcernId;
    public long topTime;
    public long bottomTime;
    public long persistTime;
    public long localMaxRepinTime;
    public long localLoadTime;
    public long networkTime;
    public long parseStartTime;
    public long parseEndTime;
    public long parseTime;
    public long dbStartTime;
    public long dbEndTime;
    public long dbTime;
    public int errorStatus;
    public String errorMessage;
    public String errorExtra;
    public String exceptionString;

    public long createTime;
    public List<CellRef> cellRefs;
    public EnumSet<CtrlFlag> ctrlFlags;
    public String listParam;

    public boolean isForceRefresh = false;
    /**
     * Both last behot times default to -1, unlike the 0 that several constructors pass as
     * minBehotTime.
     */
    public long lastMaxBehotTime = -1L;
    public long lastMinBehotTime = -1L;
    public String feedbackParam;
    public String extra;
    public final long cursor;
    public final long maxBehotTime;
    public final long minBehotTime;
    public final int offset;
    public final boolean useLocalCache;
    /**
     * Shared by all public constructors. The request inputs are final, so they cannot change after
     * construction, while createTime and cellRefs are initialised here for every query.
     */
    private ArticleQueryObj(int listType, int queryId, String category, boolean tryLocal, long minBehotTime, long maxBehotTime,
                            int offset, int count, boolean useLocalCache, String fromSource, String extraParam, long cursor,
                            int refer, long concernId)
    {
        this.listType = listType;
        this.queryId = queryId;
        this.category = category;
        this.tryLocal = tryLocal;
        this.minBehotTime = minBehotTime;
        this.maxBehotTime = maxBehotTime;
        this.offset = offset;
        this.count = count;
        this.useLocalCache = useLocalCache;
        this.fromSource = fromSource;
        this.extraParam = extraParam;
        this.cursor = cursor;

        this.createTime = System.currentTimeMillis();
        this.cellRefs = new ArrayList();
        this.refer = refer;
        this.concernId = concernId;
    }

    public ArticleQueryObj(int queryId, String category, boolean tryLocal, long minBehotTime, long maxBehotTime, boolean useLocalCache, String fromSource, String extra, EnumSet<CtrlFlag> ctrlFlags, int refer, long concernId)
    {
        // List type 1 with page size 20, offset 0, no extraParam and cursor -1. extra and
        // ctrlFlags are assigned afterwards because the private constructor has no parameters for
        // them.
        this(1, queryId, category, tryLocal, minBehotTime, maxBehotTime, 0, 20, useLocalCache, fromSource, null, -1L, refer, concernId);
        this.extra = extra;
        this.ctrlFlags = ctrlFlags;
    }

    public ArticleQueryObj(int queryId, String category, boolean tryLocal, long minBehotTime, long maxBehotTime, int offset, boolean useLocalCache, String fromSource, String extra, EnumSet<CtrlFlag> ctrlFlags, int refer, long concernId, String feedbackParam)
    {
        // Same as the type 1 constructor but with list type 5, a caller-supplied offset, and a
        // feedbackParam.
        this(5, queryId, category, tryLocal, minBehotTime, maxBehotTime, offset, 20, useLocalCache, fromSource, null, -1L, refer,concernId);
        this.extra = extra;
        this.ctrlFlags = ctrlFlags;
        this.feedbackParam = feedbackParam;
    }

    public ArticleQueryObj(int queryId, String category, long maxBehotTime, String fromSource, String extraParam)
    {
        // List type 1 with page size 10: tryLocal is forced true, minBehotTime is 0, refer is 1
        // and concernId is 0. extraParam is kept, while extra and ctrlFlags stay null.
        this(1, queryId, category, true, 0L, maxBehotTime, 0, 10, false, fromSource, extraParam, -1L, 1,0L);
    }

    public ArticleQueryObj(int queryId, boolean tryLocal, long maxRepinTime, boolean useLocalCache, long cursor)
    {
        // List type 2 with an empty category, page size 20 and the caller's cursor; refer and
        // concernId are 0.
        this(2, queryId, "", tryLocal, 0L, maxRepinTime, 0, 20, useLocalCache, null, null, cursor, 0,0L);
        // the page's cursor (sent as max_repin_time) also bounds the stored favourites that an
        // empty answer falls back to (FeedLoadTask)
        this.localMaxRepinTime = maxRepinTime;
    }

    public ArticleQueryObj(int queryId, long maxBehotTime, int listType)
    {
        // The caller chooses the list type. Category is empty, tryLocal and useLocalCache are
        // false, and cursor is 0 rather than the -1 that the other constructors use.
        this(listType,queryId, "", false, 0L, maxBehotTime, 0, 20, false, null, null, 0L, 0,0L);
    }

    public ArticleQueryObj(int queryId, String category, boolean tryLocal, long minBehotTime, long maxBehotTime, boolean useLocalCache, String fromSource, String extra, int refer, long concernId, String listParam, long userId)
    {
        // List type 7 with page size 20 and cursor -1; this is the only constructor that sets
        // listParam and userId.
        this(7, queryId, category, tryLocal, minBehotTime, maxBehotTime, 0, 20, useLocalCache, fromSource, null, -1L, refer, concernId);
        this.extra = extra;
        this.listParam = listParam;
        this.userId = userId;
    }

    /**
     * Single value, onVideoTab, passed as an EnumSet through the type 1 and type 5 constructors.
     */
    public enum CtrlFlag
    {
        onVideoTab
    }



    /**
     * Network statistics for one request. toJson writes only some of these fields and renames
     * several of them, e.g. duration as req_time, statusCode as status and errorClass as
     * exception.
     */
    public static final class RequestStat {
        public boolean bodyIsJson;
        public boolean hijacked;

        public boolean https2http;
        public int statusCode;
        public String remoteIp;
        public long duration;
        public String ssSign;
        public String errorClass;
        public String rawSign;
        public String localSign;
        public String errorMessage;
        public boolean is2g;
        public boolean showHijack;
        public boolean isStrict;
        public boolean usingHttps;
        public String signDetail;
        public boolean isWifi;
        public boolean fallbackEnabled;
        public boolean hijackRetryEnabled;
        public boolean hijackIgnored;
        public int requestCount;
        public String serverInfo;
        public boolean altChannel;
        public String requestId;

        public int httpsFailTimes;
        public int httpQuestTime;
        public boolean httpRetry;
        public long decodeTime;
        public RequestStat()
        {
            this.hijacked = false;
        }
    }

    public static final class RequestStatList
    {
        /**
         * A linked list keeps insertion order, so toJson emits records in the order they were
         * added.
         */
        LinkedList<RequestStat> records = new LinkedList();

        /**
         * Returns null only when records is null. Otherwise it returns an object whose stat_list
         * array holds one entry per record; two records give {"stat_list":[{...},{...}]}.
         */
        public final JSONObject toJson() {
            JSONObject json;
            if (this.records == null) {
                json = null;
            } else {
                json = new JSONObject();
                JSONArray statList = new JSONArray();
                try
                {
                    Iterator iterator = this.records.iterator();
                    // stat_list is put only after the last record, so an exception while building
                    // any record leaves the returned object empty, without stat_list.
                    while (true)
                    {
                        if (!iterator.hasNext())
                        {
                            json.put("stat_list", statList);
                            break;
                        }

                        RequestStat stat = (RequestStat)iterator.next();
                        JSONObject item = new JSONObject();
                        // Numeric and boolean keys are written even at their defaults; a fresh
                        // record still yields status 0, req_time 0 and content_hijack false.
                        item.put("using_https", stat.usingHttps);
                        item.put("status", stat.statusCode);
                        item.put("remote_ip", stat.remoteIp);
                        item.put("req_time", stat.duration);
                        item.put("content_hijack", stat.hijacked);
                        item.put("ss_sign", stat.ssSign);
                        item.put("local_sign", stat.localSign);
                        item.put("raw_sign", stat.rawSign);
                        item.put("is_2g", stat.is2g);
                        item.put("https_fail_times", stat.httpsFailTimes);
                        item.put("https2http", stat.https2http);
                        item.put("http_quest_time", stat.httpQuestTime);
                        item.put("http_retry",stat.httpRetry);
                        item.put("show_hijack", stat.showHijack);
                        item.put("is_strict", stat.isStrict);
                        item.put("body_is_json",stat.bodyIsJson);
                        item.put("decode_time",stat.decodeTime);
                        // exception and exception_msg are written only when AppHelpers.isEmpty
                        // does not reject them; the other keys are always present.
                        if (!AppHelpers.isEmpty(stat.errorClass)) {
                            item.put("exception", stat.errorClass);
                        }
                        if (!AppHelpers.isEmpty(stat.errorMessage)) {
                            item.put("exception_msg", stat.errorMessage);
                        }

                        statList.put(item);
                    }
                } catch (Throwable t) {
                    // The error is printed and swallowed; the method still returns json instead of
                    // throwing.
                    t.printStackTrace();
                }

            }
            return json;
        }
    }
}
