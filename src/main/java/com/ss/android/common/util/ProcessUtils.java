package com.ss.android.common.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import java.util.List;

/**
 * Tells whether the calling process is the app's main process (named after the package).
 */
public final class ProcessUtils {

    private static String sProcessName;

    private ProcessUtils() {
    }

    public static boolean isMainProcess(Context context) {
        String name = getCurProcessName(context);
        return name == null || name.equals(context.getPackageName());
    }

    private static String getCurProcessName(Context context) {
        if (sProcessName != null) {
            return sProcessName;
        }
        try {
            int pid = Process.myPid();
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
            if (processes != null) {
                for (ActivityManager.RunningAppProcessInfo info : processes) {
                    if (info.pid == pid) {
                        sProcessName = info.processName;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sProcessName;
    }
}
