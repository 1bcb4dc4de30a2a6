/*
 * Gives the name of the preferences file where the device register keeps its ids; it is the log
 * client's file.
 */
package com.ss.android.deviceregister.prefs;

import com.ss.android.common.applog.AppLog;

/**
 * The preferences file in which the device register keeps the install's ids and what goes with
 * them (the log client's file).
 */
public final class DeviceRegisterPrefs {

    private DeviceRegisterPrefs() {
    }

    public static String getPrefName() {
        // Both components therefore read and write the same file.
        return AppLog.PREFS_NAME;
    }
}
