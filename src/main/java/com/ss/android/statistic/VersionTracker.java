/*
 * Stores two static version codes: one that callers set, and one that init reads from the package
 * manager.
 */
package com.ss.android.statistic;

import android.content.Context;
import android.content.pm.PackageInfo;

/**
 * Keeps the version of the app's last start (from the app's data) and of the installed app.
 */
public final class VersionTracker {
    private static int lastVersionCode;
    /**
     * Stays 0 until init succeeds, and a failed lookup leaves it unchanged.
     */
    private static int versionCode;

    private VersionTracker() {
    }

    public static void setLastVersionCode(int code) {
        lastVersionCode = code;
    }

    public static void init(Context context) {
        try {
            // Flag 0 asks only for the basic package info.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = info.versionCode;
        } catch (Exception ignored) {
        }
    }
}
