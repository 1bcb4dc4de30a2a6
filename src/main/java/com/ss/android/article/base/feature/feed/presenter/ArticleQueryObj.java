package com.ss.android.article.base.feature.feed.presenter;

import bolts.AppLinkNavigation;

import com.ss.android.ad.click.AdClickHandler;
import com.ss.android.article.base.feature.model.CellRef;
import com.ss.android.article.common.entity.FeedEntity;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ArticleQueryObj
{
    public final String  categoryKey;
    public final int     categoryId;
    public final int     type;
    public final boolean isRefresh;
    public final String  listName;
    public final int     count;
    public final String extraParam;
    public final int pageSize;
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
    public AdClickHandler adClickHandler;
    public int     versionCode;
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
    public RequestStatList requestStat = new RequestStatList();


    public final long queryId;
    public long createTime;
    public List<FeedEntity> cellRefs;
    public EnumSet<CtrlFlag> ctrlFlags;
    public String listParam;

    public boolean isForceRefresh = false;
    public long lastMaxBehotTime = -1L;
    public long lastMinBehotTime = -1L;
    public String feedbackParam;
    public String extraParams;
    public final long cursor;
    public final long maxTime;
    public final long minTime;
    public final int offset;
    public final boolean isMixed;
    /**
     * Shared by every public constructor; type selects the query kind and createTime is stamped at
     * construction.
     */
    private ArticleQueryObj(int paramInt1, int paramInt2, String paramString1, boolean paramBoolean1, long paramLong1, long paramLong2,
                            int paramInt3, int paramInt4, boolean paramBoolean2, String paramString2, String paramString3, long paramLong3,
                            int paramInt5, long paramLong4)
    {
        this.type = paramInt1;
        this.categoryId = paramInt2;
        this.categoryKey = paramString1;
        this.isRefresh = paramBoolean1;
        this.minTime = paramLong1;
        this.maxTime = paramLong2;
        this.offset = paramInt3;
        this.count = paramInt4;
        this.isMixed = paramBoolean2;
        this.listName = paramString2;
        this.extraParam = paramString3;
        this.cursor = paramLong3;

        this.createTime = System.currentTimeMillis();
        this.cellRefs = new ArrayList();
        this.pageSize = paramInt5;
        this.queryId = paramLong4;
    }

    /**
     * Type 1 query with offset 0, page count 20 and cursor -1.
     */
    public ArticleQueryObj(int paramInt1, String paramString1, boolean paramBoolean1, long paramLong1, long paramLong2, boolean paramBoolean2, String paramString2, String paramString3, EnumSet<CtrlFlag> paramEnumSet, int paramInt2, long paramLong3)
    {
        this(1, paramInt1, paramString1, paramBoolean1, paramLong1, paramLong2, 0, 20, paramBoolean2, paramString2, null, -1L, paramInt2, paramLong3);
        this.extraParams = paramString3;
        this.ctrlFlags = paramEnumSet;
    }

    /**
     * Type 5 query that keeps a caller-supplied offset plus a feedback parameter.
     */
    public ArticleQueryObj(int paramInt1, String paramString1, boolean paramBoolean1, long paramLong1, long paramLong2, int paramInt2, boolean paramBoolean2, String paramString2, String paramString3, EnumSet<CtrlFlag> paramEnumSet, int paramInt3, long paramLong3, String paramString4)
    {
        this(5, paramInt1, paramString1, paramBoolean1, paramLong1, paramLong2, paramInt2, 20, paramBoolean2, paramString2, null, -1L, paramInt3,paramLong3);
        this.extraParams = paramString3;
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
        this.extraParams = paramString3;
        this.listParam = paramString4;
        this.userId = paramLong4;
    }

    public enum CtrlFlag
    {
        onVideoTab
    }



    public static final class RequestStat {
        public boolean bodyIsJson;
        public boolean contentHijack;

        public boolean https2http;
        public int status;
        public String remoteIp;
        public long reqTime;
        public String ssSign;
        public String exception;
        public String rawSign;
        public String localSign;
        public String exceptionMsg;
        public boolean is2g;
        public boolean showHijack;
        public boolean isStrict;
        public boolean usingHttps;

        public int httpsFailTimes;
        public int httpQuestTime;
        public boolean httpRetry;
        public long decodeTime;
        public RequestStat()
        {
            this.contentHijack = false;
        }
    }

    public static final class RequestStatList
    {
        LinkedList<RequestStat> stats = new LinkedList();

        /**
         * Returns null only when stats is null; an empty list gives {"stat_list": []}.
         */
        public final JSONObject toJson() {
            JSONObject localJSONObject1;
            if (this.stats == null) {
                localJSONObject1 = null;
            } else {
                localJSONObject1 = new JSONObject();
                JSONArray localJSONArray = new JSONArray();
                try
                {
                    Iterator localIterator = this.stats.iterator();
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
                        localJSONObject2.put("status", localRequestStat.status);
                        localJSONObject2.put("remote_ip", localRequestStat.remoteIp);
                        localJSONObject2.put("req_time", localRequestStat.reqTime);
                        localJSONObject2.put("content_hijack", localRequestStat.contentHijack);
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
                        // exception and exception_msg are written only when AppLinkNavigation.c
                        // does not reject them; the other keys are always present.
                        if (!AppLinkNavigation.c(localRequestStat.exception)) {
                            localJSONObject2.put("exception", localRequestStat.exception);
                        }
                        if (!AppLinkNavigation.c(localRequestStat.exceptionMsg)) {
                            localJSONObject2.put("exception_msg", localRequestStat.exceptionMsg);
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
