/*
 * Decides whether a cached push message may be shown again, and whether it may also appear on the
 * lock screen. updateRules loads a default rule and a list of conditional rules from a JSON
 * config. checkMessage reads the message body's extra_str.rule_desc object and uses it to pick the
 * rules that apply. buildRule merges those rules into one limit set, or falls back to the default.
 * Nothing is ever allowed until updateRules has set a default rule, and checkMessage writes its
 * verdict flags straight onto the message it is given.
 */
package com.ss.android.newmedia.message.cache;

import com.ss.android.newmedia.message.model.CachedMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public final class MessageCacheManager {
    /**
     * Lazily created singleton; getInstance is synchronized, so only one instance is ever built.
     */
    private static MessageCacheManager instance;
    // 消息缓存规则
    private MessageCacheRule defaultRule;
    /**
     * Always non-null once updateRules has run, because parseList never returns null; buildRule
     * relies on this whenever defaultRule is set.
     */
    private List<MessageCacheRule> rules;

    private MessageCacheManager() {
    }

    public synchronized static MessageCacheManager getInstance() {
        if(instance == null){
            instance = new MessageCacheManager();
        }
        return instance;
    }

    public final void updateRules(JSONObject json) {
        // Replaces both rule sets on every call; a missing "rules" array gives an empty list, so
        // every message then falls back to the default rule.
        this.rules = MessageCacheRule.parseList(json.optJSONArray("rules"));
        this.defaultRule = MessageCacheRule.parse(json.optJSONObject("default_rule"));
    }

    /**
     * Returns true when the message may be shown now, and may also set canShowOnLockScreen or
     * expired on it. Any parse error lands in the catch and yields false, including a missing
     * rule_desc, which throws inside buildRule.
     */
    public final boolean checkMessage(CachedMessage messageObj) {
        boolean result = false;
        if(defaultRule != null){
            try{
                JSONObject baseObj = new JSONObject(messageObj.body);
                JSONObject extStrObj = new JSONObject(baseObj.optString("extra_str"));
                JSONObject ruleDesc = extStrObj.optJSONObject("rule_desc");
                MessageCacheRule messageCacheRule = buildRule(ruleDesc);
                // Whether "st" is present decides two things: which start time is used, and
                // whether the expiry and lock windows are used in full or halved.
                boolean isRealtime = ruleDesc.has("st");
                // Without "st" the receive time is the start; both are compared against wall-clock
                // seconds.
                long startTime = ruleDesc.optLong("st", messageObj.receiveTime);

                new StringBuilder("isMatch: messageObj = ").append(messageObj);
                new StringBuilder("isMatch: messageCacheRule = ").append(messageCacheRule);

                // Worked example: expireTime 3600 with no "st" gives a limit of 1800, so a message
                // received 2000 seconds ago is marked expired. The same happens once showCount
                // exceeds maxTimes.
                if(System.currentTimeMillis() / 1000 - startTime <= (isRealtime ? messageCacheRule.expireTime : messageCacheRule.expireTime / 2)
                        && messageObj.showCount <= messageCacheRule.maxTimes) {
                    // A message shown too recently is rejected, but it is not marked expired, so
                    // it can pass a later check.
                    if(System.currentTimeMillis() / 1000 - messageObj.lastShowTime >= messageCacheRule.interval) {
                        // Lock-screen display needs two things: the last show falls inside
                        // lockExpire (halved without "st"), and the lock count is still under
                        // lockMaxTimes. This only adds the flag; the message is shown either way.
                        if(System.currentTimeMillis() / 1000 - messageObj.lastShowTime < (isRealtime ? messageCacheRule.lockExpire : messageCacheRule.lockExpire / 2)
                                && messageObj.lockShowCount < messageCacheRule.lockMaxTimes) {
                            messageObj.canShowOnLockScreen = true;
                        }
                        result = true;
                    } else {
                        result = false;
                    }
                }else{
                    messageObj.expired = true;
                    result = false;
                }
            } catch (java.lang.Exception e) {
                e.printStackTrace();
                result = false;
            }
        }
        return result;
    }

    /**
     * Every rule_desc entry becomes an int filter; a non-numeric value becomes 0 through optInt.
     */
    private MessageCacheRule buildRule(JSONObject ruleDesc){
        HashMap<String, Integer> filterMap = new HashMap<>();
        Iterator<String> keys = ruleDesc.keys();
        while (keys.hasNext()) {
            String k = keys.next();
            filterMap.put(k, ruleDesc.optInt(k));
        }

        List<MessageCacheRule> messageCacheRuleList = new ArrayList<>();
        for(int i = 0; i < rules.size(); i++){
            if(rules.get(i).matches(filterMap)) {
                messageCacheRuleList.add(rules.get(i));
            }
        }

        MessageCacheRule messageCacheRule;
        // When several rules match, each limit is the smallest across them. For example, matches
        // with maxTimes 3 and 5 and interval 60 and 300 give maxTimes 3 and interval 60. The
        // result is a fresh object, so the stored rules are never changed.
        if(!messageCacheRuleList.isEmpty()) {
            messageCacheRule = new MessageCacheRule();
            int maxTimes = messageCacheRuleList.get(0).maxTimes;
            int expireTime = messageCacheRuleList.get(0).expireTime;
            int lockMaxTimes = messageCacheRuleList.get(0).lockMaxTimes;
            int lockExpire = messageCacheRuleList.get(0).lockExpire;
            int interval = messageCacheRuleList.get(0).interval;
            for (int i = 1; i < messageCacheRuleList.size(); i++) {
                if (messageCacheRuleList.get(i).maxTimes < maxTimes) {
                    maxTimes = messageCacheRuleList.get(i).maxTimes;
                }
                if (messageCacheRuleList.get(i).expireTime < expireTime) {
                    expireTime = messageCacheRuleList.get(i).expireTime;
                }
                if (messageCacheRuleList.get(i).lockMaxTimes < lockMaxTimes) {
                    lockMaxTimes = messageCacheRuleList.get(i).lockMaxTimes;
                }
                if (messageCacheRuleList.get(i).lockExpire < lockExpire) {
                    lockExpire = messageCacheRuleList.get(i).lockExpire;
                }
                if (messageCacheRuleList.get(i).interval < interval) {
                    interval = messageCacheRuleList.get(i).interval;
                }
            }
            messageCacheRule.maxTimes = maxTimes;
            messageCacheRule.expireTime = expireTime;
            messageCacheRule.lockMaxTimes = lockMaxTimes;
            messageCacheRule.lockExpire = lockExpire;
            messageCacheRule.interval = interval;
        }else{
            // When no rule matches, the shared default instance itself is returned rather than a
            // copy.
            messageCacheRule = defaultRule;
        }

        return messageCacheRule;
    }
}
