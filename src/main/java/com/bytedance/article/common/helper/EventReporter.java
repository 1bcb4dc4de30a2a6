/*
 * Eager singleton with no state that forwards each feedback report to AppLog under one fixed tag.
 */
package com.bytedance.article.common.helper;

import com.ss.android.common.applog.AppLog;

import org.json.JSONObject;

/**
 * Hands a report the user's feedback goes with (the video player's statistics and its player log,
 * when the settings ask for the feedback with the video log) to the app's event log.
 */
public final class EventReporter {
    private static final EventReporter instance = new EventReporter();

    private EventReporter() {
    }

    public static EventReporter getInstance() {
        return instance;
    }

    /** Logs the report under the "feedback_video_log" tag of the app's event log. */
    public void report(JSONObject report) {
        // A null report is dropped without a log, so callers need not check before calling.
        if (report != null) {
            AppLog.logEvent("feedback_video_log", report);
        }
    }
}
