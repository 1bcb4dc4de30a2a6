/*
 * One static section clock shared by all callers, where -1 means no section is open. Sections do
 * not nest: toggles from overlapping callers pair up in the order they arrive.
 */
package com.ss.android.profiler;

import android.os.SystemClock;
import android.util.Log;

/**
 * Times sections of the app's start: one toggle opens a section, the next closes it and logs how
 * long it took. init starts over with no section open.
 */
public final class Profiler {
    public static final Profiler instance = new Profiler();
    private static long sectionStart = -1;

    private Profiler() {
    }

    public static synchronized void init() {
        sectionStart = -1;
    }

    public static synchronized void toggle() {
        long now = SystemClock.elapsedRealtime();
        // For example, a toggle at 1000 ms opens a section, and a toggle at 1250 ms logs "section:
        // 250 ms" and closes it.
        if (sectionStart < 0) {
            sectionStart = now;
        } else {
            Log.d("Profiler", "section: " + (now - sectionStart) + " ms");
            sectionStart = -1;
        }
    }
}
