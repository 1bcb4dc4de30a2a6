/*
 * JsonParser that maps a JSON string onto the given class, using one Gson instance shared by all
 * callers.
 */
package com.ss.android.article.base.app;

import com.bytedance.article.depend.JsonParser;
import com.google.gson.Gson;

public class GsonJsonParser implements JsonParser {
    private static final Gson gson = new Gson();

    @Override
    public final <T> T fromJson(String json, Class<T> cls) {
        return gson.fromJson(json, cls);
    }
}
