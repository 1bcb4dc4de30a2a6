/*
 * Two entry points a host page uses: a named action with its source, or raw extra JSON.
 */
package com.ss.android;

import android.content.Context;

import org.json.JSONObject;

/**
 * Handles the feed's actions and extra data that a host page hands on.
 */
public interface FeedLoader {
    void handleAction(Context context, String source, String action);

    void handleExtraData(Context context, JSONObject extraJson);
}
