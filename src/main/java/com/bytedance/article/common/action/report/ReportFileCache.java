/*
 * Holds the application context in a static field, overwritten by each constructor call with a
 * non-null context, plus a static map of per-key timestamp and busy entries.
 */
package com.bytedance.article.common.action.report;

import android.content.Context;

import java.util.concurrent.ConcurrentHashMap;

public final class ReportFileCache {
    
    public static Context appContext;
    public static final ConcurrentHashMap<String, ReportFileEntry> entries = new ConcurrentHashMap<>();
    
    public ReportFileCache(Context context) {
        if (context != null) {
            this.appContext = context.getApplicationContext();
        }
    }
    
    public final class ReportFileEntry {
        public long lastUpdate = 0l;
        public boolean busy = false;
    }
}
