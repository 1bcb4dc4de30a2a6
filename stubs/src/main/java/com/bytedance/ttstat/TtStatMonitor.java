// Replaces the maker's com.bytedance.ttstat.TtStatMonitor (not served by any registry): records the
// moments of the splash ad screen (start, shown, stop), see LaunchTracer.
package com.bytedance.ttstat;

import android.app.Activity;

public class TtStatMonitor {

    public static void onSplashStart(Activity activity) {
        LaunchTracer.mark("splash_ad_activity_start");
    }

    public static void onSplashShown(Activity activity) {
        LaunchTracer.mark("splash_ad_activity_shown");
    }

    public static void onSplashStop(Activity activity) {
        LaunchTracer.mark("splash_ad_activity_stop");
    }
}
