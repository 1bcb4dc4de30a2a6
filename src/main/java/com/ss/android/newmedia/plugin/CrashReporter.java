/*
 * install puts a CrashReporter in front of whatever default handler was set, chaining to it.
 * sInstalled turns repeated installs into no-ops, so the reporter never wraps itself. On a crash
 * it logs the thread name and ProcessInfo.describe(), then hands the exception on.
 */
package com.ss.android.newmedia.plugin;

import com.bytedance.common.utility.Logger;

/**
 * Records the app's uncaught exceptions with the process they happened in, then hands them on to
 * the handler that was there before (which ends the process).
 */
public final class CrashReporter implements Thread.UncaughtExceptionHandler {
    private static volatile boolean sInstalled;
    private final ProcessInfo processInfo;
    private final Thread.UncaughtExceptionHandler previous;

    private CrashReporter(ProcessInfo processInfo, Thread.UncaughtExceptionHandler previous) {
        this.processInfo = processInfo;
        this.previous = previous;
    }

    public static synchronized void install(ProcessInfo processInfo) {
        if (sInstalled) {
            return;
        }
        sInstalled = true;
        Thread.setDefaultUncaughtExceptionHandler(
                new CrashReporter(processInfo, Thread.getDefaultUncaughtExceptionHandler()));
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        // Logging is wrapped so that a failure while describing the process cannot stop the crash
        // from reaching the previous handler.
        try {
            Logger.e("CrashReporter", "crash in thread " + thread.getName() + ", " + processInfo.describe(), e);
        } catch (Throwable ignored) {
        }
        // With no previous handler, the exception ends here after logging.
        if (previous != null) {
            previous.uncaughtException(thread, e);
        }
    }
}
