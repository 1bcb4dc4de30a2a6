// Replaces the maker's com.bytedance.ttstat.LaunchMonitor (not served by any registry): records the
// moments of the splash screen (permission dialog, splash ad shown and skipped, splash end), see
// LaunchTracer.
package com.bytedance.ttstat;

import android.app.Activity;

public class LaunchMonitor {

    public static void onPermissionDialogShow() {
        LaunchTracer.mark("permission_dialog_show");
    }

    public static void onSplashAdShow(Activity activity) {
        LaunchTracer.mark("splash_ad_show");
    }

    public static void onSplashAdSkip() {
        LaunchTracer.mark("splash_ad_skip");
    }

    public static void onSplashAdSkipEnd() {
        LaunchTracer.mark("splash_ad_skip_end");
    }

    public static void onSplashEnd() {
        LaunchTracer.mark("splash_end");
    }
}
