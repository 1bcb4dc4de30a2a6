/*
 * Compares the current process name from AppUtils with the package name; when that name is
 * unknown, the process is taken to be the main one.
 */
package com.ss.android.common.util;

import android.content.Context;

/**
 * Tells whether the calling process is the app's main process (named after the package).
 */
public final class ProcessUtils {

    private ProcessUtils() {
    }

    public static boolean isMainProcess(Context context) {
        String name = AppUtils.getCurProcessName(context);
        return name == null || name.equals(context.getPackageName());
    }
}
