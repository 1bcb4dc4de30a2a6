/*
 * Collects one list's impressions as a JSONArray. startImpression stamps an item's start;
 * endImpression turns a started item into a JSON record and clears the stamp. onTargetResume and
 * onTargetPause apply these to every row an ImpressionTarget reports as shown. takeImpressions
 * hands the array to ActionCache and replaces it with an empty one. endImpression and
 * takeImpressions lock the session, so records are not lost between an append and a take.
 */
package com.ss.android.action.impression;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Records the impressions of one list (its list type and key): each item's showing from its start
 * to its end, with its id, type, start time (seconds) and duration (milliseconds).
 */
public class ActionSession {

    public final int listType;
    public final String sessionKey;
    public final String extra;
    /**
     * Only replaced by takeImpressions; appends and the swap share the session's lock.
     */
    JSONArray impressions = new JSONArray();

    public ActionSession(int listType, String sessionKey, String extra) {
        this.listType = listType;
        this.sessionKey = sessionKey;
        this.extra = extra;
    }

    public final void startImpression(ActionBaseFragment item) {
        // An item already started keeps its first stamp, so a second resume or rebind does not
        // shorten its recorded duration.
        if (item != null && !item.isStarted()) {
            item.startTime = System.currentTimeMillis();
        }
    }

    public final synchronized void endImpression(ActionBaseFragment item) {
        // An item never started, or already ended, adds no record, so two ends on the same item
        // record it once.
        if (item == null || !item.isStarted()) {
            return;
        }
        long now = System.currentTimeMillis();
        try {
            JSONObject impression = new JSONObject();
            impression.put("id", item.id);
            impression.put("type", item.type);
            // time is whole seconds and duration milliseconds: a start of 5000 ms ended at 7500 ms
            // gives time 5 and duration 2500.
            impression.put("time", item.startTime / 1000);
            impression.put("duration", now - item.startTime);
            // extra, value and log_extra are written only when non-empty, so records of plain rows
            // stay minimal.
            if (item.extra != null && item.extra.length() > 0) {
                impression.put("extra", item.extra);
            }
            if (item.value != null && !item.value.isEmpty()) {
                impression.put("value", item.value);
            }
            if (item.logExtra != null && !item.logExtra.isEmpty()) {
                impression.put("log_extra", item.logExtra);
            }
            impressions.put(impression);
        } catch (JSONException ignored) {
        }
        // Cleared outside the try, so even a record that failed to build leaves the item idle and
        // free to start again.
        item.startTime = 0;
    }

    /** The list shows again: its shown items start again. */
    public final void onTargetResume(ImpressionTarget target) {
        // An invisible target starts nothing; rows are started only if isImpressionable also
        // allows them.
        if (!target.isVisible()) {
            return;
        }
        List<ActionBaseFragment> items = target.getImpressions();
        // a list not shown yet has no impressions (null)
        for (int i = 0; items != null && i < items.size(); i++) {
            if (target.isImpressionable(i, items.get(i))) {
                startImpression(items.get(i));
            }
        }
    }

    /** The list is hidden: its shown items end. */
    public final void onTargetPause(ImpressionTarget target) {
        // Pause does not check isVisible, so every shown row that was started ends whether or not
        // the list still shows.
        List<ActionBaseFragment> items = target.getImpressions();
        for (int i = 0; items != null && i < items.size(); i++) {
            endImpression(items.get(i));
        }
    }

    /** The impressions recorded so far, handed over once. */
    final synchronized JSONArray takeImpressions() {
        // Swaps in a fresh array under the lock, so every record goes to exactly one taker.
        JSONArray taken = impressions;
        impressions = new JSONArray();
        return taken;
    }
}
