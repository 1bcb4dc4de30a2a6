/*
 * Records one user action on an item with its millisecond time. It unpacks an optional extra JSON
 * string into the filter words, extra text, ad id, click flag and log extra that
 * BatchActionService later sends. isDislike and hasExtra decide which keys are read, so action and
 * type are assigned before the JSON is parsed.
 */
package com.ss.android.model;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.common.utility.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ItemAction {
    public final String action;
    public final long time;
    public final ItemKey item;
    public int type;
    public String extraJson;
    public JSONArray filterWords;
    public String extra;
    public long adId;
    public boolean clicked;
    public String logExtra;

    /**
     * Short form for an action on a group id alone, with item id and aggregation type 0 and no
     * extra JSON.
     */
    public ItemAction(String action, long groupId, int type, long time) {
        this(action, new ItemKey(groupId), type, time, null);
    }

    public ItemAction(String action, ItemKey item, int type, long time, String extra) {
        this.action = action;
        this.time = time;
        this.item = item;
        this.type = type;
        this.extraJson = extra;

        if (!AppHelpers.isEmpty(extraJson)) {
            // Keys are read in order inside one try, so one failure stops the rest. For a dislike
            // whose filter_words is missing, optString returns an empty string and new JSONArray
            // throws, leaving extra, ad_id, clicked and log_extra unset.
            try {
                JSONObject jsonObj = new JSONObject(extraJson);
                if (isDislike()) {
                    String s = jsonObj.optString("filter_words");
                    filterWords = new JSONArray(s);
                }
                if (hasExtra()) {
                    this.extra = jsonObj.optString("extra");
                }
                if (jsonObj.has("ad_id")) {
                    adId = jsonObj.optLong("ad_id");
                }
                if (jsonObj.has("clicked")) {
                    clicked = jsonObj.optBoolean("clicked");
                }
                if (jsonObj.has("log_extra")) {
                    logExtra = jsonObj.optString("log_extra");
                }
            } catch (Exception e) {
                Logger.error("ItemActionV3", "exception in extractExtra : " + e.toString());
            }
        }
    }

    /**
     * The batch upload skips actions that fail this check instead of sending them; item must not
     * be null here.
     */
    public final boolean isValid() {
        return !AppHelpers.isEmpty(action) && item.groupId > 0 && time > 0;
    }

    public final boolean isDislike() {
        return "dislike".equals(action);
    }

    public final boolean hasExtra() {
        return (this.type == 1 || this.type == 2);
    }
}
