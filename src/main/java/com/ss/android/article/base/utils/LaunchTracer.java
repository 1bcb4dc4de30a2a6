/*
 * Times one launch phase in shared static state: start records the id and the elapsed-realtime
 * clock, isTracing checks both, and stop logs the milliseconds since start and clears the clock. A
 * start while a phase runs replaces it, and every method locks the class so the fields change
 * together.
 */
package com.ss.android.article.base.utils;

import android.os.SystemClock;

import com.bytedance.common.utility.Logger;

/**
 * Traces one phase of the app's launch (by its id): started when the application is built, stopped
 * where the phase ends, which logs how long it took.
 */
public final class LaunchTracer {
    private static final String TAG = "LaunchTracer";

    private static int sTraceId;
    /**
     * -1 means no phase is running; isTracing and stop both test for it, so a second stop logs
     * nothing.
     */
    private static long sStartTime = -1L;

    private LaunchTracer() {
    }

    public static synchronized void start(int traceId) {
        sTraceId = traceId;
        sStartTime = SystemClock.elapsedRealtime();
    }

    /** True while the launch phase of that id is traced. */
    public static synchronized boolean isTracing(int traceId) {
        return sStartTime >= 0 && sTraceId == traceId;
    }

    public static synchronized void stop() {
        if (sStartTime < 0) {
            return;
        }
        Logger.d(TAG, "launch trace " + sTraceId + ": " + (SystemClock.elapsedRealtime() - sStartTime) + "ms");
        sStartTime = -1L;
    }
}
