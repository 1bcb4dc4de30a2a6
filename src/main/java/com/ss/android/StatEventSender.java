/*
 * Extends the category-and-tag event with a label and extra JSON, and adds a separate domain
 * statistics report.
 */
package com.ss.android;

import android.content.Context;

import org.json.JSONObject;

/**
 * Sends the app's statistic events; registered at the start, it also serves as the AppEventLogger.
 */
public interface StatEventSender extends AppEventLogger {
    void onEvent(Context context, String category, String tag, String label, JSONObject extra);

    void onDomainStat(Context context, JSONObject stat);
}
