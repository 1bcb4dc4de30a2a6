// Replaces the maker's com.bytedance.ttstat.LaunchTracker (not served by any registry): records the
// moments of the app's start in the Application (see LaunchTracer) and keeps the app's listener.
package com.bytedance.ttstat;

import android.content.Context;

public class LaunchTracker {

    // The app's listener of its start, bound to its context.
    public static class Listener {
        final Context context;

        public Listener(Context context) {
            this.context = context;
        }
    }

    private static volatile Listener sListener;

    public static void onInit(Context context) {
        LaunchTracer.mark("init");
    }

    public static void onCreateStart(Context context) {
        LaunchTracer.mark("create_start");
    }

    public static void setListener(Context context, Listener listener) {
        sListener = listener;
    }

    public static void onMainProcessCreate(Context context) {
        LaunchTracer.mark("main_process_create");
    }

    // The app was opened through a scheme link.
    public static void onSchemeLaunch() {
        LaunchTracer.mark("scheme_launch");
    }

    public static void onCreateEnd(Context context) {
        LaunchTracer.mark("create_end");
    }
}
