/*
 * Ends the launch trace when an event carries the id the trace was started with; any other id
 * leaves the trace running.
 */
package com.ss.android.article.base.utils;

/**
 * The moments of the app's launch: a launch event of the id a LaunchTracer phase was started with
 * (the application's start, 10001) ends that phase.
 */
public final class EventUtils {

    private EventUtils() {
    }

    public static void post(int eventId) {
        if (LaunchTracer.isTracing(eventId)) {
            LaunchTracer.stop();
        }
    }
}
