/*
 * Application-wide singleton backed by a static window-type config. init may swap the config
 * before or after the instance exists, because getWindowType reads the static config on every
 * call.
 */
package com.ss.android.push.window.oppo;

import android.content.Context;

/**
 * The window the app shows its notices in over other apps on ROMs that allow no overlay: which
 * window type such a notice takes.
 */
public final class OppoWindow {
    private static volatile OppoWindow instance;
    private static OppoWindowConfig config = new OppoWindowConfig();
    private final Context context;

    private OppoWindow(Context context) {
        // Keeps the application context, so the singleton does not hold on to an activity.
        this.context = context.getApplicationContext();
    }

    public static void init(Context context, OppoWindowConfig windowConfig) {
        if (windowConfig != null) {
            // A null config keeps the current one, which starts as the OppoWindowConfig default.
            config = windowConfig;
        }
        getInstance(context);
    }

    public static OppoWindow getInstance(Context context) {
        if (instance == null) {
            // Double-checked locking; the volatile field makes the new instance visible to other
            // threads, and any later caller's context is ignored.
            synchronized (OppoWindow.class) {
                if (instance == null) {
                    instance = new OppoWindow(context);
                }
            }
        }
        return instance;
    }

    public final int getWindowType() {
        return config.windowType;
    }
}
