/*
 * Finds the name of the current process and whether it is the app's main process. getProcessName
 * caches the name in a static field. It looks the name up by pid among the running app processes
 * and falls back to /proc/<pid>/cmdline. isMainProcess compares that name with the package name.
 */
package com.bytedance.article.common.launchcrash;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Iterator;

public final class ProcessUtils {
    /**
     * Shared across calls; a null or empty value triggers a new lookup on the next call.
     */
    private static String cachedProcessName = null;

    public static boolean isMainProcess(Context context) {
        String processName = getProcessName(context);
        // True only when the name equals the package name. "com.app" for package "com.app" gives
        // true, while "com.app:push" and a null name give false.
        return (processName == null || !processName.contains(":")) && processName != null && processName.equals(context.getPackageName());
    }

    public static String getProcessName(Context context) {
        try {
            if (TextUtils.isEmpty(cachedProcessName)) {
                int myPid = android.os.Process.myPid();
                // A null process list throws here, and the catch below then returns the cache
                // unchanged, without the cmdline fallback.
                Iterator<ActivityManager.RunningAppProcessInfo> iterator = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses().iterator();
                while (true) {
                    if (!iterator.hasNext()) {
                        cachedProcessName = readProcessCmdline();
                        break;
                    }
                    ActivityManager.RunningAppProcessInfo info = iterator.next();
                    if (info.pid == myPid) {
                        cachedProcessName = info.processName;
                        break;
                    }
                }
            }
        } catch (Throwable th) {
        }
        return cachedProcessName;
    }

    private static String readProcessCmdline() {
        BufferedReader bufferedReader;
        String str = null;
        try {
            // cmdline holds NUL-separated arguments, and ISO-8859-1 maps each byte to one char.
            bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/" + android.os.Process.myPid() + "/cmdline"), "iso-8859-1"));
            try {
                StringBuilder sb = new StringBuilder();
                while (true) {
                    int read = bufferedReader.read();
                    // Stops at the first NUL or at end of stream, so only the first argument, the
                    // process name, is kept.
                    if (read <= 0) {
                        break;
                    }
                    sb.append((char) read);
                }
                str = sb.toString();
                if (bufferedReader != null) {
                    try {
                        bufferedReader.close();
                    } catch (Exception e) {
                    }
                }
            } catch (Throwable th) {
                if (bufferedReader != null) {
                    try {
                        bufferedReader.close();
                    } catch (Exception e) {
                    }
                }
                // The rethrow lands in the outer catch, so any read failure returns null.
                throw th;
            }
        } catch (Throwable ignored) {
        }
        return str;
    }
}
