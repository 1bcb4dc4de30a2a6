/*
 * Non-instantiable subclass of DbProfiler; attachThread records one mark tagged with the calling
 * thread's name.
 */
package com.ss.android.profile;

import com.ss.android.profiler.DbProfiler;

/**
 * The marks of DbProfiler for the application's start; attachThread marks where a start task
 * begins on another thread.
 */
public final class StartupTrace extends DbProfiler {
    private StartupTrace() {
    }

    public static void attachThread() {
        mark();
    }
}
