package com.ss.android.article.common.share.tracking;

import com.bumptech.glide.b.h;

import org.json.JSONObject;

/**
 * styleType and position come from the constructor. Every timestamp starts at 0.
 */
public final class ShareContent implements h {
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
     * Starts as the literal text "NULL", not a null reference, so an untouched instance still
     * holds printable text.
     */
    public String source = "NULL";
    public int shareType;
    public int styleType = 0;
    public int position = 0;

    public ShareContent(int type, int pos) {
        this.styleType = type;
        this.position = pos;
    }
}
