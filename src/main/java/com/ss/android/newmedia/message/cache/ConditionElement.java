/*
 * Parses one operator and value pair from a JSON object. Only the first key the iterator yields is
 * read, so any further keys are ignored, and a value that is not an integer gives 0 through
 * optInt.
 */
package com.ss.android.newmedia.message.cache;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * One condition of a cache rule, written as {"$op": value} with $op one of $eq, $lt, $le, $gt,
 * $ge. An empty or missing object leaves no operator, which matches nothing.
 */
public class ConditionElement {
    /**
     * An empty operator means none was found; value then stays 0.
     */
    String operator = "";
    int value;

    public ConditionElement(JSONObject json) {
        if (json != null) {
            Iterator<String> keys = json.keys();
            if (keys.hasNext()) {
                operator = keys.next();
                value = json.optInt(operator);
            }
        }
    }

    @Override
    public String toString() {
        // For example, {"$lt": 3} prints as "$lt 3".
        return operator + " " + value;
    }
}
