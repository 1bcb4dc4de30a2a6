/*
 * The self-typed T lets put and putAll return the subclass, so a chain of calls keeps the
 * subclass's type.
 */
package com.bytedance.article.common.util;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Builds the JSON object of an event's parameters: put and putAll (or merge) add to it and return
 * the builder for the next call. The object stands under the names its callers read: json,
 * params and result.
 */
public class JsonBuilder<T extends JsonBuilder<T>> {
    /**
     * json, params and result are one object, so a value put through any of these names shows
     * under all three.
     */
    public final JSONObject json = new JSONObject();
    public final JSONObject params = json;
    public final JSONObject result = json;

    @SuppressWarnings("unchecked")
    public final T put(String key, Object value) {
        try {
            // The JSONException is swallowed, so a value JSONObject rejects, such as a NaN Double,
            // is left out and the chain goes on; a null value removes the key.
            this.json.put(key, value);
        } catch (JSONException ignored) {
        }
        return (T) this;
    }

    /** Adds every field of other (none for null); its values replace those of the same names. */
    @SuppressWarnings("unchecked")
    public final T putAll(JSONObject other) {
        if (other != null) {
            Iterator<String> keys = other.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                put(key, other.opt(key));
            }
        }
        return (T) this;
    }

    public final T merge(JSONObject other) {
        return putAll(other);
    }
}
