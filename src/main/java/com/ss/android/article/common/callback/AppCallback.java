/*
 * Hooks the activity lifecycle but acts only when an activity becomes visible, passing it to
 * AppLog.onActivityStart; every other callback has an empty body that a subclass can override.
 */
package com.ss.android.article.common.callback;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.ss.android.common.applog.AppLog;

/**
 * Follows the app's screens: each screen that comes to the front starts the event log client and
 * sends what it recorded.
 */
public class AppCallback implements Application.ActivityLifecycleCallbacks {

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Runs on the main thread for every activity that starts, including one coming back from
        // the background.
        AppLog.onActivityStart(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
