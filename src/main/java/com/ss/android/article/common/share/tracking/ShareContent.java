/*
 * A plain mutable record of one share event for tracking, with timing, origin and content ids set
 * directly by callers. It has no behavior beyond the constructor.
 */
package com.ss.android.article.common.share.tracking;

import org.json.JSONObject;

/**
 * sourceType and shareTarget come from the constructor. Every timestamp starts at 0.
 */
public final class ShareContent {
    public long enterTime;
    public long exitTime;
    public JSONObject extraJson;
    public long loadTime;
    public long showTime;
    public long clickTime;
    public long sendTime;
    public long resultTime;
    public long duration;
    public String channel;
    /**
     * The default is the literal text "NULL", not a null reference, so readers see a string when
     * no source was set.
     */
    public String source = "NULL";
    public int shareType;
    /**
     * These initializers are always overwritten by the constructor.
     */
    public int sourceType = 0;
    public int shareTarget = 0;
    public String title;
    public long time;
    public long groupId;
    public long itemId;
    public int groupType;
    public String detail;
    public JSONObject detailExtra;
    public JSONObject textExtra;
    public JSONObject photoExtra;
    public String tag;
    public long mediaId;
    public int category;
    public String categoryName;
    public long sourceId;
    public long postId;
    public long profileId;
    public long concernId;
    public long answerId;
    public long liveId;
    public long extValue;

    /**
     * The type argument becomes sourceType and pos becomes shareTarget.
     */
    public ShareContent(int type, int pos) {
        this.sourceType = type;
        this.shareTarget = pos;
    }
}
