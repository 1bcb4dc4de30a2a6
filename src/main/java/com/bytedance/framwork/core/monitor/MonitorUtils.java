/*
 * The entry point that starts the trace log and the MonitorManager singleton together.
 */
package com.bytedance.framwork.core.monitor;

import android.content.Context;

import org.json.JSONObject;

/**
 * Sets the monitor going: the trace log in the app's files and the MonitorManager with the report
 * header.
 */
public final class MonitorUtils {
    /**
     * The monitor's settings: the lag threshold in ms (under 20 counts as unset), the file
     * report URL and the host the reports go to (empty: the URL's own host).
     */
    public static class DefaultConfig {
        public long catonThreshold;
        public String fileReportUrl;
        public String reportHost;
    }

    public static void initMonitor(Context context, JSONObject header, DefaultConfig config) {
        // Without a context nothing starts, and this call creates no MonitorManager.
        if (context == null) {
            return;
        }
        // The application context is passed; it lives as long as the process, not as long as a
        // screen.
        TraceLogger.init(context.getApplicationContext());
        // Repeat calls reach init again, which keeps the first header and config.
        MonitorManager.init(header, config);
    }
}
