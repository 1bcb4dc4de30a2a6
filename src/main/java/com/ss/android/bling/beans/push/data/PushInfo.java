/*
 * Converts push registration records to and from JSON with Gson, singly or as a map keyed by
 * string. Each conversion builds a fresh Gson instance, so there is no shared state between calls.
 * The map methods pass an explicit TypeToken so Gson keeps the PushInfo value type instead of
 * falling back to generic maps.
 */
package com.ss.android.bling.beans.push.data;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;

public class PushInfo {

    public String channel;
    public String id;

    /**
     * Gson builds instances through the no-argument constructor, so this stays true when the JSON
     * has no isOnline field.
     */
    public boolean isOnline = true;

    public static PushInfo createPushInfo(String channel, String id) {
        PushInfo info = new PushInfo();
        info.channel = channel;
        info.id = id;
        return info;
    }

    public static String toJson(PushInfo info) {
        Gson gson = new Gson();
        return gson.toJson(info);
    }

    public static PushInfo createFromJson(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, PushInfo.class);
    }

    /**
     * Returns null for a null map rather than the JSON text "null".
     */
    public static String listToJson(HashMap<String, PushInfo> map) {
        if (map == null) {
            return null;
        }
        Type typeOfSrc = new TypeToken<HashMap<String, PushInfo>>() {
        }.getType();
        Gson gson = new Gson();
        return gson.toJson(map, typeOfSrc);
    }

    /**
     * A null or empty string yields a new empty map, so callers can add entries without a null
     * check; any other text is parsed as a map of PushInfo values.
     */
    public static HashMap<String, PushInfo> jsonToHashMap(String jsonStr) {
        HashMap<String, PushInfo> map;
        if (TextUtils.isEmpty(jsonStr)) {
            map = new HashMap<>();
        } else {
            Type typeOfSrc = new TypeToken<HashMap<String, PushInfo>>() {
            }.getType();
            Gson gson = new Gson();
            map = gson.fromJson(jsonStr, typeOfSrc);
        }
        return map;
    }
}
