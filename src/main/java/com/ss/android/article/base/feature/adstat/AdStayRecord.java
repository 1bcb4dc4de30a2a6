/*
 * Holds one ad stay record, made of an ad id, a start time and an accumulated spend time, and
 * converts it to and from a JSONObject under the keys "adId", "startTime" and "spendTime".
 */
package com.ss.android.article.base.feature.adstat;

import com.ss.android.article.base.feature.app.share.ArticleJsBridge;

import org.json.JSONObject;

public final class AdStayRecord {
    public long adId;
    public long startTime;
    public long spendTime;

    public AdStayRecord() {
    }

    /**
     * A record built here starts with no spent time.
     */
    public AdStayRecord(final long id, final long time) {
        adId = id;
        spendTime = 0;
        startTime = time;
    }

    public final JSONObject toJson() {
        final JSONObject obj = new JSONObject();
        try {
            obj.put("adId", adId);
            obj.put("startTime", startTime);
            obj.put("spendTime", spendTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * Returns null for a null object or when reading any of the three fields throws, so a partly
     * filled record is never returned.
     */
    public static AdStayRecord fromJson(final JSONObject obj) {
        if (obj != null) {
            AdStayRecord record = new AdStayRecord();
            try {
                record.adId = ArticleJsBridge.parseLongField(obj, "adId");
                record.startTime = ArticleJsBridge.parseLongField(obj, "startTime");
                record.spendTime = ArticleJsBridge.parseLongField(obj, "spendTime");
                return record;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
