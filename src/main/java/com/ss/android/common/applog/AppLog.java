package com.ss.android.common.applog;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The program's event log.
 */
public final class AppLog {
    private static final String TAG = "AppLog";

    private AppLog() {
    }

    /** Records the event with its parameters and the time it happened. */
    public static void onEvent(String event, JSONObject params) {
        if (event == null || event.length() == 0) {
            return;
        }
        JSONObject record = new JSONObject();
        try {
            record.put("event", event);
            record.put("params", params != null ? params : new JSONObject());
            record.put("local_time_ms", System.currentTimeMillis());
        } catch (JSONException ignored) {
        }
        Log.i(TAG, record.toString());
    }
}
