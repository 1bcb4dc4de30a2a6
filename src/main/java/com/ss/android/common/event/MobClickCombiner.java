/*
 * Both overloads end in AppLog.onEvent with a null label; the short one passes zero values and
 * null JSON, and a non-null context first goes to AppLog.getInstance.
 */
package com.ss.android.common.event;

import android.content.Context;

import com.ss.android.common.applog.AppLog;

import org.json.JSONObject;

/**
 * The settings screens' event logging: each event (category, tag, value, extra value, extra JSON)
 * is recorded by AppLog and sent with its next batch.
 */
public final class MobClickCombiner {

    private MobClickCombiner() {
    }

    public static void onEvent(Context context, String category, String tag) {
        onEvent(context, category, tag, 0L, 0L, null);
    }

    public static void onEvent(Context context, String category, String tag, long value, long extValue,
                               JSONObject extJson) {
        if (context != null) {
            AppLog.getInstance(context);
        }
        // Runs even with a null context, in which case the getInstance step is skipped.
        AppLog.onEvent(category, tag, null, value, extValue, extJson);
    }
}
