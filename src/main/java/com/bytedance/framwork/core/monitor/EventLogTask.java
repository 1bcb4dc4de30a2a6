/*
 * When run, appends one named JSON event to the trace log, first stamping it with the current
 * network type and the current time.
 */
package com.bytedance.framwork.core.monitor;

import android.text.TextUtils;

import com.ss.android.common.util.MiscHelpers;
import com.bytedance.frameworks.core.thread.PriorityRunnable;

import org.json.JSONObject;

public final class EventLogTask extends PriorityRunnable {
    private String eventName;
    private JSONObject payload;

    public EventLogTask(String eventName, JSONObject payload) {
        this.eventName = eventName;
        this.payload = payload;
    }

    @Override
    public final void run() {
        try {
            TraceLogger traceLogger = TraceLogger.getInstance();
            String name = this.eventName;
            JSONObject json = this.payload;
            // Events with an empty name or a null or empty payload are skipped. The payload object
            // itself gains the two keys, so the caller's JSONObject is changed. If TraceLogger was
            // never initialized, the exception is swallowed and the event is dropped.
            if (!(TextUtils.isEmpty(name) || json == null || json.length() <= 0)) {
                json.put("network_type", MiscHelpers.getNetworkType(traceLogger.context.getApplicationContext()).getValue());
                json.put("timestamp", System.currentTimeMillis());
                traceLogger.write(name + ":" + json.toString());
            }
        } catch (Throwable ignored) {
        }
    }
}
