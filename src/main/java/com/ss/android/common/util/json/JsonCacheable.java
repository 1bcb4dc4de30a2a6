/*
 * Lets an object fill its own state back in from a JSON object taken from cache.
 */
package com.ss.android.common.util.json;

import org.json.JSONObject;

/**
 * An object that is rebuilt from its cached JSON.
 */
public interface JsonCacheable {
    void parseJson(JSONObject json);
}
