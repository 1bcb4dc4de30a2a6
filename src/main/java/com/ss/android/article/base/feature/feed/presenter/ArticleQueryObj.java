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
     * Shared by every public constructor; type selects the query kind and createTime is stamped at
     * construction.
     */
    private ArticleQueryObj(int paramInt1, int paramInt2, String paramString1, boolean paramBoolean1, long paramLong1, long paramLong2,
                            int paramInt3, int paramInt4, boolean paramBoolean2, String paramString2, String paramString3, long paramLong3,
                            int paramInt5, long paramLong4)
    {
        this.listType = paramInt1;
        this.queryId = paramInt2;
        this.category = paramString1;
        this.tryLocal = paramBoolean1;
        this.minBehotTime = paramLong1;
        this.maxBehotTime = paramLong2;
        this.offset = paramInt3;
        this.count = paramInt4;
        this.useLocalCache = paramBoolean2;
        this.fromSource = paramString2;
        this.extraParam = paramString3;
        this.cursor = paramLong3;

        this.createTime = System.currentTimeMillis();
        this.cellRefs = new ArrayList();
        this.refer = paramInt5;
        this.concernId = paramLong4;
    }

    /**
     * Type 1 query with offset 0, page count 20 and cursor -1.
     */
    public ArticleQueryObj(int paramInt1, String paramString1, boolean paramBoolean1, long paramLong1, long paramLong2, boolean paramBoolean2, String paramString2, String paramString3, EnumSet<CtrlFlag> paramEnumSet, int paramInt2, long paramLong3)
    {
        this(1, paramInt1, paramString1, paramBoolean1, paramLong1, paramLong2, 0, 20, paramBoolean2, paramString2, null, -1L, paramInt2, paramLong3);
        this.extra = paramString3;
        this.ctrlFlags = paramEnumSet;
    }

    /**
     * Type 5 query that keeps a caller-supplied offset plus a feedback parameter.
     */
    public ArticleQueryObj(int paramInt1, String paramString1, boolean paramBoolean1, long paramLong1, long paramLong2, int paramInt2, boolean paramBoolean2, String paramString2, String paramString3, EnumSet<CtrlFlag> paramEnumSet, int paramInt3, long paramLong3, String paramString4)
    {
        this(5, paramInt1, paramString1, paramBoolean1, paramLong1, paramLong2, paramInt2, 20, paramBoolean2, paramString2, null, -1L, paramInt3,paramLong3);
        this.extra = paramString3;
        this.ctrlFlags = paramEnumSet;
        this.feedbackParam = paramString4;
    }

    /**
     * Type 1 refresh query: count 10, minTime 0, pageSize 1 and queryId 0.
     */
    public ArticleQueryObj(int paramInt1, String paramString1, long paramLong, String paramString2, String paramString3)
    {
        this(1, paramInt1, paramString1, true, 0L, paramLong, 0, 10, false, paramString2, paramString3, -1L, 1,0L);
    }

    /**
     * Type 2 query; here the last long is used as the cursor rather than the query id.
     */
    public ArticleQueryObj(int paramInt1, boolean paramBoolean1, long paramLong1, boolean paramBoolean2, long paramLong2)
    {
        this(2, paramInt1, "", paramBoolean1, 0L, paramLong1, 0, 20, paramBoolean2, null, null, paramLong2, 0,0L);
        // the page's cursor (sent as max_repin_time) also bounds the stored favourites that an
        // empty answer falls back to (FeedLoadTask)
        this.localMaxRepinTime = paramLong1;
    }

    /**
     * Caller picks the type directly; cursor is 0 rather than -1 as in the other constructors.
     */
    public ArticleQueryObj(int paramInt1, long paramLong, int paramInt2)
    {
        this(paramInt2,paramInt1, "", false, 0L, paramLong, 0, 20, false, null, null, 0L, 0,0L);
    }

    /**
     * Type 7 query that also carries a list parameter and a user id.
     */
    public ArticleQueryObj(int paramInt1, String paramString1, boolean paramBoolean1, long paramLong1, long paramLong2, boolean paramBoolean2, String paramString2, String paramString3, int paramInt2, long paramLong3, String paramString4, long paramLong4)
    {
        this(7, paramInt1, paramString1, paramBoolean1, paramLong1, paramLong2, 0, 20, paramBoolean2, paramString2, null, -1L, paramInt2, paramLong3);
        this.extra = paramString3;
        this.listParam = paramString4;
        this.userId = paramLong4;
    }

    public enum CtrlFlag
    {
        onVideoTab
    }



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
        LinkedList<RequestStat> records = new LinkedList();

        /**
         * Returns null only when stats is null; an empty list gives {"stat_list": []}.
         */
        public final JSONObject toJson() {
            JSONObject localJSONObject1;
            if (this.records == null) {
                localJSONObject1 = null;
            } else {
                localJSONObject1 = new JSONObject();
                JSONArray localJSONArray = new JSONArray();
                try
                {
                    Iterator localIterator = this.records.iterator();
                    while (true)
                    {
                        if (!localIterator.hasNext())
                        {
                            // The array is attached only after every entry is added, so a failure
                            // part-way leaves the object without "stat_list".
                            localJSONObject1.put("stat_list", localJSONArray);
                            break;
                        }

                        RequestStat localRequestStat = (RequestStat)localIterator.next();
                        JSONObject localJSONObject2 = new JSONObject();
                        localJSONObject2.put("using_https", localRequestStat.usingHttps);
                        localJSONObject2.put("status", localRequestStat.statusCode);
                        localJSONObject2.put("remote_ip", localRequestStat.remoteIp);
                        localJSONObject2.put("req_time", localRequestStat.duration);
                        localJSONObject2.put("content_hijack", localRequestStat.hijacked);
                        localJSONObject2.put("ss_sign", localRequestStat.ssSign);
                        localJSONObject2.put("local_sign", localRequestStat.localSign);
                        localJSONObject2.put("raw_sign", localRequestStat.rawSign);
                        localJSONObject2.put("is_2g", localRequestStat.is2g);
                        localJSONObject2.put("https_fail_times", localRequestStat.httpsFailTimes);
                        localJSONObject2.put("https2http", localRequestStat.https2http);
                        localJSONObject2.put("http_quest_time", localRequestStat.httpQuestTime);
                        localJSONObject2.put("http_retry",localRequestStat.httpRetry);
                        localJSONObject2.put("show_hijack", localRequestStat.showHijack);
                        localJSONObject2.put("is_strict", localRequestStat.isStrict);
                        localJSONObject2.put("body_is_json",localRequestStat.bodyIsJson);
                        localJSONObject2.put("decode_time",localRequestStat.decodeTime);
                        // exception and exception_msg are written only when AppHelpers.isEmpty
                        // does not reject them; the other keys are always present.
                        if (!AppHelpers.isEmpty(localRequestStat.errorClass)) {
                            localJSONObject2.put("exception", localRequestStat.errorClass);
                        }
                        if (!AppHelpers.isEmpty(localRequestStat.errorMessage)) {
                            localJSONObject2.put("exception_msg", localRequestStat.errorMessage);
                        }

                        localJSONArray.put(localJSONObject2);
                    }
                } catch (Throwable localThrowable) {
                    localThrowable.printStackTrace();
                }

            }
            return localJSONObject1;
        }
    }
}
