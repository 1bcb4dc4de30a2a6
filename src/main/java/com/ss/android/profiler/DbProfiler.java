/*
 * All timing state is static, so every instance and subclass shares it, and the class lock guards
 * it. start sets the zero point, every mark appends the time since then, and flush copies the
 * marks, logs them and clears them.
 */
package com.ss.android.profiler;

import android.os.SystemClock;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Times the steps of the app's start and of its database work: start sets the clock going, each
 * mark (lap, record, trace) notes the time since then on the calling thread, flush writes the
 * marks to the log and forgets them, reset and release forget them.
 */
public class DbProfiler {
    /**
     * The two constants name the same object, and both reach the same static marks.
     */
    public static final DbProfiler INSTANCE = new DbProfiler();
    public static final DbProfiler instance = INSTANCE;
    private static final String TAG = "DbProfiler";
    private static final List<String> marks = new ArrayList<>();
    /**
     * The clock starts when the class loads, so marks taken before any start() measure from that
     * moment.
     */
    private static long startTime = SystemClock.elapsedRealtime();

    protected DbProfiler() {
    }

    public static synchronized void start() {
        // Keeps the existing marks; only reset clears them.
        startTime = SystemClock.elapsedRealtime();
    }

    public static synchronized void reset() {
        marks.clear();
        startTime = SystemClock.elapsedRealtime();
    }

    public static synchronized void mark() {
        // For example, 120 ms after start on the main thread this records "main: 120 ms".
        marks.add(Thread.currentThread().getName() + ": " + (SystemClock.elapsedRealtime() - startTime) + " ms");
    }

    public static void lap() {
        mark();
    }

    public static void record() {
        mark();
    }

    public static void trace() {
        mark();
    }

    public static synchronized void release() {
        marks.clear();
    }

    static synchronized List<String> getMarks() {
        // Copies the list under the lock so that flush logs without holding it while other threads
        // add marks.
        return new ArrayList<>(marks);
    }

    public final void flush() {
        for (String mark : getMarks()) {
            Log.d(TAG, mark);
        }
        // Marks added between the copy and release are cleared without being logged.
        release();
    }
}
