/*
 * Reads one sub-entrance entry's word and url from its JSON object.
 */
package com.ss.android.article.common.entity;

import org.json.JSONObject;

/**
 * One entry of a channel's sub-entrance row (from the feed's "sub_entrance_list"): the word shown
 * and the url it opens.
 */
public class SubEntranceItem {
    public String word;
    public String url;

    /**
     * A null object leaves both fields as they were; optString gives "" for a missing key, so
     * after parsing neither field is null.
     */
    public void parseJson(JSONObject json) {
        if (json == null) {
            return;
        }
        word = json.optString("word");
        url = json.optString("url");
    }
}
