/*
 * Every overload ends in onEvent(category, params), which hands the event name and a JSON object
 * of parameters to AppLog. The shorter forms build an empty object or a one-pair object. The
 * preview-size constants are the values trackPreviewSize sends.
 */
package com.ss.android.eyeu.common.event;

import com.ss.android.common.applog.AppLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The camera's event reporting: each event goes to the program's event log.
 */
public final class EventTracker {
    /** The camera's preview shapes, as reported. */
    public static final String PREVIEW_SIZE_FULL = "full";
    public static final String PREVIEW_SIZE_3_4 = "3:4";
    public static final String PREVIEW_SIZE_1_1 = "1:1";

    private EventTracker() {
    }

    /** Reports the event without parameters. */
    public static void onEvent(String event) {
        onEvent(event, new JSONObject());
    }

    /** Reports the event without parameters. */
    public static void trackEvent(String event) {
        onEvent(event);
    }

    /** Reports the preview shape the camera opens with. */
    public static void trackPreviewSize(String size) {
        // Sent as event "preview" with {"preview_size": size}, for example {"preview_size":
        // "3:4"}.
        onEvent("preview", "preview_size", size);
    }

    /** Reports touch-to-shoot being switched on or off. */
    public static void trackTouchShot(String state) {
        onEvent("preview", "touch_shot", state);
    }

    /** Reports the event with one "label": "value" parameter. */
    public static void onEvent(String category, String label, String value) {
        JSONObject params = new JSONObject();
        try {
            // A null label makes put throw; the exception is swallowed and the event goes out with
            // no parameters, as it also does when value is null.
            params.put(label, value);
        } catch (JSONException ignored) {
        }
        onEvent(category, params);
    }

    /** Reports the event with its parameters. */
    public static void onEvent(String category, JSONObject params) {
        AppLog.onEvent(category, params);
    }
}
