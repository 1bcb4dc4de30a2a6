/*
 * Installs the launch-crash handler at most once per process. install builds a shared listener
 * list and hands it to the handler singleton, then registers the handler as the default
 * uncaught-exception handler.
 */
package com.bytedance.article.common.launchcrash;

import android.content.Context;

public final class CrashGuard {
    private static boolean initialized;
    private static CrashMonitor monitor = null;
    private static ListenerList listeners = null;

    public static void install(Context context, LaunchCrashHandler.CrashConfig config) {
        if (context != null) {
            Context applicationContext = context.getApplicationContext();
            // A null context or application context leaves initialized false, so a later call can
            // still install.
            if ((applicationContext != null) && !initialized) {
                initialized = true;
                listeners = new ListenerList();
                monitor = LaunchCrashHandler.getInstance(applicationContext, config);
                monitor.setListener(listeners);
                monitor.register();
            }
        }
    }
}
