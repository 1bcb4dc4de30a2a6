/*
 * Stamps prepareTime with the uptime clock, which leaves out deep sleep. It reads 0 until
 * prepare() runs, and each later call overwrites it.
 */
package com.ss.android.newmedia;

import android.os.SystemClock;

/**
 * The launch's hand-over to the init threads: the moment the main process set its background
 * initialisation going.
 */
final class LaunchHelper {
    static volatile long prepareTime;

    private LaunchHelper() {
    }

    static void prepare() {
        prepareTime = SystemClock.uptimeMillis();
    }
}
