/*
 * Process-wide start-up state kept in static fields with plain getters and setters, plus one
 * method that turns the recorded start time into a timing event. Callers store startTime when
 * start-up begins. reportStartDuration later measures from it to the current clock and sends the
 * result through EventReporter as either a first-start or a normal-start time. It then clears
 * startTime so each measurement is sent once. Apart from ready, every field is a plain static read
 * and written without locking.
 */
package com.bytedance.article.common.action;

/**
 * Holds the app's start state and timings, and reports the start duration.
 */
public final class AppStartTracker {

    private static boolean inited;
    private static boolean active;
    private static boolean startTracked;
    private static boolean debugMode;
    private static boolean resumed;
    private static boolean reported;
    private static boolean firstStartDone;
    private static boolean suspended;
    /**
     * Volatile, so a reset made by resetReady is seen by reads on other threads.
     */
    private static volatile boolean ready;
    /**
     * Zero means no start measurement is pending, and reportStartDuration sends nothing in that
     * state.
     */
    private static long startTime = 0;
    private static long endTime = 0;
    private static long coldStartTime = 0;
    private static long resumeTime;
    private static long pauseTime;
    private static long lastDuration = 0;
    private static final Object sStateLock = new Object();

    public static void resetReady() {
        AppStartTracker.ready = false;
    }

    public static boolean isReady() {
        return ready;
    }

    public static boolean isSuspended() {
        return suspended;
    }

    public static void setSuspended(boolean mSuspended) {
        AppStartTracker.suspended = mSuspended;
    }

    public static boolean isInited() {
        return inited;
    }

    public static void markInited() {
        inited = true;
    }

    public static boolean isStartTracked() {
        return startTracked;
    }

    public static boolean isDebugMode() {
        return debugMode;
    }

    public static void setDebugMode(boolean mode) {
        debugMode = mode;
    }

    public static long getResumeTime() {
        return resumeTime;
    }

    public static void setResumeTime(long mResumeTime) {
        resumeTime = mResumeTime;
    }

    public static long getPauseTime() {
        return pauseTime;
    }

    public static void setPauseTime(long mPauseTime) {
        pauseTime = mPauseTime;
    }

    public static boolean isResumed() {
        return resumed;
    }

    public static void setResumed(boolean mResumed) {
        resumed = mResumed;
    }

    public static boolean isReported() {
        return reported;
    }

    public static void setReported(boolean mReported) {
        reported = mReported;
    }

    public static long getStartTime() {
        return startTime;
    }

    public static long getEndTime() {
        return endTime;
    }

    public static void setActive(boolean mActive) {
        active = mActive;
    }

    public static boolean isActive() {
        return active;
    }

    public static void setEndTime(long mEndTime) {
        endTime = mEndTime;
    }

    public static void setStartTime(long mStartTime) {
        startTime = mStartTime;
    }

    public static long getColdStartTime() {
        return coldStartTime;
    }

    public static void setLastDuration(long mLastDuration) {
        lastDuration = mLastDuration;
    }

    public static boolean isFirstStartDone() {
        return firstStartDone;
    }

    public static long getLastDuration() {
        return lastDuration;
    }

    public static void setColdStartTime(long mColdStartTime) {
        coldStartTime = mColdStartTime;
    }

    /**
     * Takes now minus startTime in milliseconds: startTime 1000 and now 1850 give 850, and the
     * long is widened to the float parameter of reportEventWithRate. For example, versionCode 120
     * with lastVersionCode 119 reports appFirstStartTime and sets firstStartDone, while 120 with
     * 120 reports appStartTime.
     */
    public static void reportStartDuration(int versionCode, int lastVersionCode) {
        if (startTime > 0) {
            // a zero or changed version code counts as a first start
            if (versionCode == 0 || versionCode != lastVersionCode) {
                firstStartDone = true;
                EventReporter.reportEventWithRate("appFirstStartTime", "duration", System.currentTimeMillis() - startTime);
            } else {
                EventReporter.reportEventWithRate("appStartTime", "duration", System.currentTimeMillis() - startTime);
            }
            // Clearing startTime makes a second call a no-op until setStartTime stores a new
            // positive value. startTracked and firstStartDone are only ever set to true here.
            startTime = 0;
            startTracked = true;
        }
    }
}
