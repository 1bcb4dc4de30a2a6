/*
 * Holds one cache rule: five numeric limits plus a map of named conditions, where each condition
 * pairs an operator with a value. parse reads the limits through JsonDelegate, using the
 * serialized names max_times, expire_time, lock_max_times, lock_expire and interval. It then fills
 * the conditions from the "condition" object. matches tests a filter map against every condition
 * at once.
 */
package com.ss.android.newmedia.message.cache;

import com.bytedance.article.delegate.JsonDelegate;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageCacheRule {
    @SerializedName("max_times")
    int maxTimes;
    @SerializedName("expire_time")
    int expireTime;
    @SerializedName("lock_max_times")
    int lockMaxTimes;
    @SerializedName("lock_expire")
    int lockExpire;
    @SerializedName("interval")
    int interval;
    /**
     * Keyed by filter name; a duplicate key in the JSON object cannot occur, so each name holds
     * exactly one condition.
     */
    private HashMap<String, ConditionElement> conditionElements = new HashMap<>();

    public static MessageCacheRule parse(JSONObject jsonObject) {
        MessageCacheRule rule = JsonDelegate.getInstance().fromJson(jsonObject.toString(), MessageCacheRule.class);
        JSONObject conditionJson = jsonObject.optJSONObject("condition");
        if (conditionJson != null) {
            // Each key of "condition" becomes one entry, built from that key's nested object.
            for (Iterator iterator = conditionJson.keys(); iterator.hasNext(); ) {
                String key = (String) iterator.next();
                JSONObject elementJson = conditionJson.optJSONObject(key);
                ConditionElement element = new ConditionElement(elementJson);
                rule.conditionElements.put(key, element);
            }
        }
        return rule;
    }

    public static List<MessageCacheRule> parseList(JSONArray array) {
        // A null array gives an empty list instead of null, which callers rely on.
        List<MessageCacheRule> list = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                list.add(parse(array.optJSONObject(i)));
            }
        }
        return list;
    }

    /**
     * An empty filter never matches, even a rule with no conditions. Otherwise all conditions must
     * hold, so a rule without conditions matches any non-empty filter.
     */
    public final boolean matches(HashMap<String, Integer> filterParams) {
        if (filterParams.isEmpty()) {
            return false;
        }

        for (Map.Entry<String, ConditionElement> condition : conditionElements.entrySet()) {
            if (condition != null) {
                String key = condition.getKey();
                ConditionElement conditionElement = condition.getValue();
                // A condition whose key is absent from the filter fails the whole rule.
                if (!filterParams.containsKey(key)) {
                    return false;
                }
                int targetValue = filterParams.get(key);
                boolean match = false;
                // For example, a condition level {$ge, 3} accepts level 5 and rejects level 2. An
                // operator outside these five leaves match false, so the rule never matches.
                switch (conditionElement.operator) {
                    case "$eq":
                        match = targetValue == conditionElement.value;
                        break;
                    case "$lt":
                        match = targetValue < conditionElement.value;
                        break;
                    case "$le":
                        match = targetValue <= conditionElement.value;
                        break;
                    case "$gt":
                        match = targetValue > conditionElement.value;
                        break;
                    case "$ge":
                        match = targetValue >= conditionElement.value;
                        break;
                }

                if (!match) {
                    return false;
                }

            }
        }
        return true;
    }

    @Override
    public String toString() {
        return "MessageCacheRule{" +
                "maxTimes=" + maxTimes +
                ", expireTime=" + expireTime +
                ", lockMaxTimes=" + lockMaxTimes +
                ", lockExpire=" + lockExpire +
                ", interval=" + interval +
                ", mConditionElementList=" + conditionElements +
                '}';
    }

}
