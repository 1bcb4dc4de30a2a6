/*
 * Records whether statistics have started and, once they have, runs AppLog's flush on a new named
 * thread so the caller never waits for the send. Every flush before start() is dropped, not queued
 * for later. The volatile flag lets any thread see start() at once.
 */
package com.ss.android.newmedia;

import android.content.Context;

import com.bytedance.common.utility.concurrent.NamedThread;
import com.ss.android.common.app.BaseApplication;
import com.ss.android.common.applog.AppLog;

/**
 * The app's statistics: started once the app data is set up (network use allowed); a flush sends
 * the events recorded so far to the log host, off the main thread.
 */
final class AppStatsTracker {
    private static volatile boolean started;

    private AppStatsTracker() {
    }

    static void start() {
        started = true;
    }

    static void flush() {
        final Context context = BaseApplication.getAppContext();
        // AppLog's flush asks for this flush while it sends what was recorded: no second send then
        if (!started || context == null || AppLog.getInstance(context).isFlushing()) {
            return;
        }
        new NamedThread("AppStatsFlush") {
            @Override
            public void run() {
                AppLog.getInstance(context).flush();
            }
        }.start();
    }
}
