/*
 * A hook through which an object claims single JSON keys while it is being parsed.
 */
package com.ss.android.common.util.json;

import org.json.JSONObject;

/**
 * An object that parses some of its fields itself: true when it took the key.
 */
public interface JsonSerializable {
    boolean parseField(String key, JSONObject json);
}
