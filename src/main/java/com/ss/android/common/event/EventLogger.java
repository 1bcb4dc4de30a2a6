/*
 * Every event overload funnels into record, which fills the missing fields with defaults (null
 * label, zero values, null JSON) and passes the event to AppLog.onEvent. init and record both call
 * AppLog.getInstance with a context first, so AppLog has one before events arrive; onPause hands a
 * flush to a new thread. The class holds no state and cannot be instantiated.
 */
package com.ss.android.common.event;

import android.app.Activity;
import android.content.Context;

import com.ss.android.common.applog.AppLog;

import org.json.JSONObject;

/**
 * The screens' entry to event logging: each event (category, tag, optional label, value, extra
 * value, extra JSON) is recorded by AppLog and sent with its next batch.
 */
public final class EventLogger {

    private EventLogger() {
    }

    public static void init(Context context) {
        // A null context is ignored; getInstance is called for its side effect, and its return
        // value is dropped.
        if (context != null) {
            AppLog.getInstance(context);
        }
    }

    public static void setAppVersion(String versionName, int versionCode) {
        AppLog.setAppVersion(versionName, versionCode);
    }

    /**
     * Leaving a screen sends what was recorded so far.
     */
    public static void onPause(Activity activity) {
        // A null activity sends nothing.
        if (activity == null) {
            return;
        }
        // Fetched on the calling thread and captured as final, so the background thread flushes
        // this same instance.
        final AppLog appLog = AppLog.getInstance(activity);
        // A new thread for each pause keeps the sending off the UI thread; nothing waits for it to
        // finish.
        new Thread("EventLoggerFlush") {
            @Override
            public void run() {
                appLog.flush();
            }
        }.start();
    }

    private static void record(Context context, String category, String tag, String label, long value,
                               long extValue, JSONObject extJson) {
        // With a null context the getInstance step is skipped, yet the event still goes to
        // AppLog.onEvent.
        if (context != null) {
            AppLog.getInstance(context);
        }
        // All overloads reach this one call; for example, onEvent(ctx, "a", "b") arrives here with
        // label null, value 0, extValue 0 and extJson null.
        AppLog.onEvent(category, tag, label, value, extValue, extJson);
    }

    public static void onEvent(Context context, String category, String tag) {
        record(context, category, tag, null, 0L, 0L, null);
    }

    public static void onEvent(Context context, String category, String tag, long value, long extValue) {
        record(context, category, tag, null, value, extValue, null);
    }

    public static void onEvent(Context context, String category, String tag, long value, long extValue,
                               JSONObject extJson) {
        record(context, category, tag, null, value, extValue, extJson);
    }

    /**
     * Only this overload, the next one and onEventWithLabel carry a label; all the others pass
     * null.
     */
    public static void onEvent(Context context, String category, String tag, String label, long value,
                               long extValue, JSONObject extJson) {
        record(context, category, tag, label, value, extValue, extJson);
    }

    public static void onEvent(Context context, String category, String tag, String label, long value,
                               long extValue, JSONObject extJson, int level) {
        record(context, category, tag, label, value, extValue, extJson);
    }

    public static void logEvent(Context context, String category, String tag) {
        record(context, category, tag, null, 0L, 0L, null);
    }

    public static void logEvent(Context context, String category, String tag, long value, long extValue) {
        record(context, category, tag, null, value, extValue, null);
    }

    public static void logEvent(Context context, String category, String tag, long value, long extValue,
                                JSONObject extJson) {
        record(context, category, tag, null, value, extValue, extJson);
    }

    public static void logEvent(Context context, String category, String tag, long value, long extValue,
                                JSONObject extJson, int level) {
        record(context, category, tag, null, value, extValue, extJson);
    }

    public static void onEventWithExtra(Context context, String category, String tag, long value, long extValue,
                                        JSONObject extJson) {
        record(context, category, tag, null, value, extValue, extJson);
    }

    public static void onEventWithJson(Context context, String category, String tag, long value, long extValue,
                                       JSONObject extJson) {
        record(context, category, tag, null, value, extValue, extJson);
    }

    public static void onEventExt(Context context, String category, String tag, long value, long extValue,
                                  JSONObject extJson) {
        record(context, category, tag, null, value, extValue, extJson);
    }

    public static void onEventWithValue(Context context, String category, String tag, long value, long extValue) {
        record(context, category, tag, null, value, extValue, null);
    }

    public static void onEventWithLabel(Context context, String category, String tag, String label, long value,
                                        long extValue, JSONObject extJson) {
        record(context, category, tag, label, value, extValue, extJson);
    }

    /**
     * Records exactly as logEvent does with the same arguments, since both go through record.
     */
    public static void alogEvent(Context context, String category, String tag) {
        record(context, category, tag, null, 0L, 0L, null);
    }

    public static void alogEvent(Context context, String category, String tag, long value, long extValue,
                                 JSONObject extJson) {
        record(context, category, tag, null, value, extValue, extJson);
    }
}
