// Replaces the maker's com.bytedance.ttstat.LaunchTracer (not served by any registry): records the
// moments of the app's start (splash and main screen created, resumed, stopped) and logs each one
// with the time since the first.
package com.bytedance.ttstat;

import android.app.Activity;
import android.os.SystemClock;

import com.bytedance.common.utility.Logger;

import java.util.LinkedHashMap;
import java.util.Map;

public class LaunchTracer {
    private static final String TAG = "LaunchTracer";
    private static final Map<String, Long> MOMENTS = new LinkedHashMap<>();
    private static long sFirst = -1;

    // Records a moment of the start (the first time it happens) and logs it.
    static synchronized void mark(String moment) {
        long now = SystemClock.elapsedRealtime();
        if (sFirst < 0) {
            sFirst = now;
        }
        if (!MOMENTS.containsKey(moment)) {
            MOMENTS.put(moment, now);
            Logger.d(TAG, moment + " at +" + (now - sFirst) + "ms");
        }
    }

    public static void onSplashCreateStart(Activity activity) {
        mark("splash_create_start");
    }

    public static void onSplashCreateEnd(Activity activity) {
        mark("splash_create_end");
    }

    public static void onSplashResumeStart(Activity activity) {
        mark("splash_resume_start");
    }

    public static void onSplashResumeEnd(Activity activity) {
        mark("splash_resume_end");
    }

    public static void onSplashStop(Activity activity) {
        mark("splash_stop");
    }

    public static void onMainCreateStart(Activity activity) {
        mark("main_create_start");
    }

    public static void onMainCreateEnd(Activity activity) {
        mark("main_create_end");
    }

    public static void onMainResumeStart(Activity activity) {
        mark("main_resume_start");
    }

    public static void onMainResumeEnd(Activity activity) {
        mark("main_resume_end");
    }
}
