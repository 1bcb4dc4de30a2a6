/*
 * Collects event parameters in one JSONObject through chained calls such as put("category",
 * c).put("refer", 1), each returning the same builder.
 */
package com.ss.android.article.base.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the JSON extra of an event (enter_from, category, refer, ...): each put adds one value and
 * returns the builder; params is the object built.
 */
public final class EnterParamsBuilder {
    public final JSONObject params = new JSONObject();

    public final EnterParamsBuilder put(String name, Object value) {
        try {
            // Android's JSONObject removes any earlier value of the name when the value is null,
            // so a null value deletes the key rather than storing null.
            params.put(name, value);
        } catch (JSONException e) {
            // only a null name or a non-finite number is refused; the value is left out
        }
        return this;
    }
}
