/*
 * Application base that stores itself as the process-wide context in onCreate and puts any
 * activity it starts onto a new task when the intent lacks that flag.
 */
package com.ss.android.common.app;

import android.content.Context;
import android.content.Intent;
import android.support.multidex.MultiDexApplication;

import com.ss.android.common.AppInfoProvider;

public abstract class BaseApplication extends MultiDexApplication implements AppInfoProvider {

    /**
     * getInstance returns this field as is; AdEventLogger reads the environment through it.
     */
    public static BaseApplication sInstance;
    private static Context sAppContext;

    public static BaseApplication getInstance() {
        return sInstance;
    }

    public static Context getAppContext() {
        return sAppContext;
    }


    @Override
    public void onCreate() {
        super.onCreate();

        // Null until onCreate runs; getAppContext returns it.
        sAppContext = this;
    }

    @Override
    public void startActivity(Intent intent) {
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == 0) {
            // starting from an application context requires a new task
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        super.startActivity(intent);
    }

    public abstract Intent getLaunchIntent();

    public abstract String getLaunchAction();
}
