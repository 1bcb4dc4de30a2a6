/*
 * Carries one feedback fetch. It holds the fixed inputs (app key, id bounds, page size) and the
 * mutable fields that the fetch and handleMsg read or fill: requestId, loadMode, the older and
 * newer item lists, and hasMore.
 */
package com.ss.android.newmedia.feedback;

import java.util.List;

/**
 * 反馈请求
 */
public final class FeedbackRequest {

    /**
     * 应用appkey
     */
    public final String appKey;
    /**
     * 最大时刻
     */
    public final long maxId;
    /**
     * 请求起始Id的反馈数量
     */
    public final int pageSize;
    /**
     * 请求Id
     */
    public long requestId;
    /**
     * 当前请求模式
     */
    public int loadMode;
    /**
     * 较早的反馈项列表
     */
    public List<FeedbackItem> olderItems;
    /**
     * 较新的反馈项列表
     */
    public List<FeedbackItem> newerItems;
    /**
     * 最小时刻
     */
    public final long minId;
    /**
     * 是否有更多
     */
    public boolean hasMore;

    /**
     * Defaults are pageSize 50, requestId -1 and loadMode -1.
     */
    public FeedbackRequest(String appKey, long minId, long maxId) {
        this(appKey, minId, maxId, 50, -1, -1);
    }

    public FeedbackRequest(String appKey, long minId, long maxId,
                           int pageSize, long requestId, int loadMode) {
        this.appKey = appKey;
        this.minId = minId;
        this.maxId = maxId;
        this.pageSize = pageSize;
        this.requestId = requestId;
        this.loadMode = loadMode;
        hasMore = true;
    }
}
