package com.ss.android.eyeu.common.event;

import com.ss.android.common.applog.AppLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The camera's event reporting: each event goes to the program's event log.
 */
public final class EventTracker {
    private EventTracker() {
    }

    /** Reports the event with one "label": "value" parameter. */
    public static void a(String category, String label, String value) {
        JSONObject params = new JSONObject();
        try {
            params.put(label, value);
        } catch (JSONException ignored) {
        }
        a(category, params);
    }

    /** Reports the event with its parameters. */
    public static void a(String category, JSONObject params) {
        AppLog.onEvent(category, params);
    }
}
