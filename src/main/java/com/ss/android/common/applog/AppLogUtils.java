/*
 * Gives other modules the app id by reading it from AppLog; it holds no state and cannot be
 * instantiated.
 */
package com.ss.android.common.applog;

/**
 * What the log client tells the app's other modules about itself.
 */
public final class AppLogUtils {

    private AppLogUtils() {
    }

    /** The app's id (aid), which the log client sends with its events. */
    public static int getAppId() {
        return AppLog.getAid();
    }
}
