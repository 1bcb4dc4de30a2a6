/*
 * Keeps the last-read position of each category in memory, keyed by category id. The map is loaded
 * once from the JSON array stored under "sp_key_last_read" in SharedPreferences. getInstance
 * returns a weakly held shared instance, so after garbage collection a new one is built and the
 * preferences are read again. toJsonString turns a map back into the same JSON array format, and
 * getItem looks up one category.
 */
package com.ss.android.article.base.feature.feed.presenter;

import android.content.SharedPreferences;

import com.ss.android.common.util.AppHelpers;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ReadHistoryCache {
    /**
     * Weak, so the cache lives only while some caller holds it.
     */
    private static WeakReference<ReadHistoryCache> instanceRef;
    private static Object lock = new Object();
    public HashMap<String, ReadHistoryItem> readHistory;
    public SharedPreferences preferences;

    /**
     * sharedPref must be non-null; an empty or unparseable string yields an empty map.
     */
    private ReadHistoryCache(SharedPreferences sharedPref) {
        preferences = sharedPref;
        readHistory = parseHistory(this.preferences.getString("sp_key_last_read", ""));
        if (readHistory == null)
            readHistory = new HashMap<String, ReadHistoryItem>();
    }

    /**
     * Double-checked under lock so concurrent callers share one instance. While an instance is
     * alive the sp argument is ignored.
     */
    public static ReadHistoryCache getInstance(SharedPreferences sp) {
        ReadHistoryCache instance = instanceRef == null ? null : instanceRef.get();

        if (instance == null) {
            synchronized (lock) {
                instance = instanceRef == null ? null : instanceRef.get();
                if (instance == null) {
                    instance = new ReadHistoryCache(sp);
                    instanceRef = new WeakReference<ReadHistoryCache>(instance);
                }
            }
        }

        return instance;
    }

    /**
     * A null or empty map gives "" rather than "[]". Items rejected by toJson are skipped, and the
     * order follows HashMap iteration.
     */
    public static String toJsonString(HashMap<String, ReadHistoryItem> readHistoryMap) {
        String jsonString = "";

        if (readHistoryMap == null || readHistoryMap.size() == 0)
            return jsonString;

        JSONArray ja = new JSONArray();

        final Collection<ReadHistoryItem> readHistoryItems = readHistoryMap.values();
        JSONObject json = null;
        for (ReadHistoryItem item : readHistoryItems) {
            json = ReadHistoryItem.toJson(item);

            if (json != null)
                ja.put(json);
        }

        return ja.toString();
    }

    /**
     * 把一个JSONArray字符串转换成为一个阅读记录表
     * 
     * @return 如果为空或出错, 返回null
     */
    private static HashMap<String, ReadHistoryItem> parseHistory(String str) {
        HashMap<String, ReadHistoryItem> items = null;
        if (AppHelpers.isEmpty(str)) {
            return items;
        } else {
            try {
                JSONArray arr = new JSONArray(str);
                final int len = arr.length();
                if (len == 0) {
                    return items;
                }

                items = new HashMap<>();
                for (int i = 0; i < len; ++i) {
                    JSONObject json = arr.getJSONObject(i);

                    ReadHistoryItem item = null;
                    if (json != null) {
                        long time = json.optLong("time");
                        long behotTime = json.optLong("behot_time");
                        long nextBehotTime = json.optLong("next_behot_time");
                        String categoryId = json.optString("categoryId");
                        boolean clickable = json.optBoolean("clickable");
                        long cursor = json.optLong("cursor");

                        if (behotTime > 0 && time > 0 && !AppHelpers.isEmpty(categoryId)) {
                            item = new ReadHistoryItem();
                            item.time = time;
                            item.behotTime = behotTime;
                            item.categoryId = categoryId;
                            item.clickable = clickable;
                            item.nextBehotTime = nextBehotTime;
                            item.cursor = cursor;
                        }
                    }

                    if (item != null)
                        items.put(item.categoryId, item);
                }
                new StringBuilder("解析成功,有 ").append(items.size())
                .append(" 个元素");

            } catch (JSONException e) {
                e.printStackTrace();
                items = null;
            }
        }

        return items;
    }
    
    /**
     * Returns null for an empty id, a missing map or an unknown category.
     */
    public ReadHistoryItem getItem(String channelId) {
    	ReadHistoryItem item = null;
    	if (!(AppHelpers.isEmpty(channelId) || (readHistory == null))) {
    		try {
    			item = readHistory.get(channelId);
    		} catch (Throwable e) {
    			e.printStackTrace();
    		}
    	}
    	return item;
    }

    public final static class ReadHistoryItem {
        public long time;
        public long behotTime;
        public long nextBehotTime;
        public boolean clickable;

        public String categoryId;
        public long cursor;

        /**
         * Returns null for a null item, time <= 0 or an empty categoryId. behotTime is not checked
         * here, so an item with behotTime 0 is written out but dropped again by parseHistory on
         * reload.
         */
        static JSONObject toJson(ReadHistoryItem item) {
            JSONObject jo = null;
            if (item == null || item.time <= 0 || AppHelpers.isEmpty(item.categoryId)) {
            } else {
                jo = new JSONObject();
                try {
                    jo.put("time", item.time);
                    jo.put("behot_time", item.behotTime);
                    jo.put("next_behot_time", item.nextBehotTime);
                    jo.put("categoryId", item.categoryId);
                    jo.put("clickable", item.clickable);
                    jo.put("next_behot_time", item.nextBehotTime);
                    jo.put("cursor", item.cursor);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    jo = null;
                }
            }
            return jo;
        }
    }

}
