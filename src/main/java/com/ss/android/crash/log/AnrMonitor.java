/*
 * Detects a stalled main thread from a background daemon thread. In each round the watchdog reads
 * a counter, posts a Runnable that raises it on the main looper, and sleeps for the interval. If
 * the counter has not moved by then, it logs the main thread's current stack as a warning. init()
 * starts the watchdog at most once, and the thread runs until it is interrupted.
 */
package com.ss.android.crash.log;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Watches the main thread: a watchdog thread posts to it every 5 s and logs the main thread's
 * stack when the post has not run by the next round.
 */
public final class AnrMonitor {
    private static final long INTERVAL = 5000;
    private static Thread watchdog;
    /**
     * Volatile, so the watchdog sees the increments made on the main thread; only the main thread
     * writes it.
     */
    private static volatile long ticks;

    private AnrMonitor() {
    }

    public static synchronized void init() {
        // Calls after the first do nothing, so only one watchdog ever runs.
        if (watchdog != null) {
            return;
        }
        final Handler main = new Handler(Looper.getMainLooper());
        final Runnable tick = new Runnable() {
            @Override
            public void run() {
                ticks++;
            }
        };
        watchdog = new Thread("AnrMonitor") {
            @Override
            public void run() {
                while (true) {
                    long before = ticks;
                    main.post(tick);
                    try {
                        Thread.sleep(INTERVAL);
                    } catch (InterruptedException e) {
                        return;
                    }
                    // An unchanged count means the posted tick has not run in 5000 ms; for
                    // example, a count of 7 read before the sleep and still 7 after it gives one
                    // warning.
                    if (ticks == before) {
                        StringBuilder stack = new StringBuilder("main thread blocked:");
                        for (StackTraceElement element : Looper.getMainLooper().getThread().getStackTrace()) {
                            stack.append("\n  at ").append(element);
                        }
                        Log.w("AnrMonitor", stack.toString());
                    }
                }
            }
        };
        // A daemon thread does not keep the process alive when it exits.
        watchdog.setDaemon(true);
        watchdog.start();
    }
}
