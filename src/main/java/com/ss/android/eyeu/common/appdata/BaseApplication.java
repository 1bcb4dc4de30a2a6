/*
 * Application base that calls the parent onCreate only when the "app_setting" preference
 * "plugin_available_flag" is true (true when absent), then registers with ActivityTracker in
 * either case. getAppData returns the library application singleton.
 */
package com.ss.android.eyeu.common.appdata;

import android.app.Application;

import com.ss.android.common.AppInfoProvider;
import com.ss.android.eyeu.activitystack.ActivityTracker;

public abstract class BaseApplication extends Application implements AppInfoProvider {

    public static com.ss.android.common.app.BaseApplication getAppData() {
        return com.ss.android.common.app.BaseApplication.getInstance();
    }

    @Override
    public void onCreate() {
        boolean bPluginStatus = getSharedPreferences("app_setting", MODE_PRIVATE)
                .getBoolean("plugin_available_flag", true);
        if (bPluginStatus) {
            super.onCreate();
        }
        ActivityTracker.register(this);
    }
}
