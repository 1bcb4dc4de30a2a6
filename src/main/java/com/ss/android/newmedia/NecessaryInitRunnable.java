/*
 * Runs asyncInitNecessary on a pool thread and then releases initLatch, which activities and
 * services wait on. The finally block counts down as well, so waiters are released even when the
 * work throws, and the failure is only logged.
 */
package com.ss.android.newmedia;

import com.bytedance.common.utility.Logger;
import com.ss.android.profile.StartupTrace;

final class NecessaryInitRunnable implements Runnable {
    private NewMediaApplication app;

    NecessaryInitRunnable(NewMediaApplication app) {
        this.app = app;
    }

    @Override
    public final void run() {
        try {
            StartupTrace.attachThread();
            StartupTrace.mark();
            app.asyncInitNecessary();
            app.initLatch.countDown();
            StartupTrace.mark();
        } catch (Throwable e) {
            Logger.e("NewMedia", "Failed to execute asyncInitNecessary", e);
        } finally {
            app.initLatch.countDown();
        }

    }
}
