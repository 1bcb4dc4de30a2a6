/*
 * Runs the application's asyncInit on a worker thread, attaching that thread to the startup trace
 * and marking before and after it.
 */
package com.ss.android.newmedia;

import com.ss.android.profile.StartupTrace;

final class AsyncInitRunnable implements Runnable {
    private NewMediaApplication app;

    AsyncInitRunnable(NewMediaApplication app) {
        this.app = app;
    }

    @Override
    public final void run() {
        StartupTrace.attachThread();
        StartupTrace.mark();
        app.asyncInit();
        StartupTrace.mark();
    }
}
