// Replaces the maker's com.bytedance.ttstat.LaunchStat (not served by any registry): records the
// moments of the Application's creation (see LaunchTracer).
package com.bytedance.ttstat;

import android.app.Application;

public class LaunchStat {

    public static void onConstruct(Application application) {
        LaunchTracer.mark("application_construct");
    }

    public static void onCreateStart(Application application) {
        LaunchTracer.mark("application_create_start");
    }

    public static void beforeSuperCreate(Application application, boolean mainProcess) {
        LaunchTracer.mark("application_before_super_create");
    }

    public static void afterSuperCreate(Application application, boolean mainProcess) {
        LaunchTracer.mark("application_after_super_create");
    }

    public static void onCreateEnd(Application application) {
        LaunchTracer.mark("application_create_end");
    }
}
