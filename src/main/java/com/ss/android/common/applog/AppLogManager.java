/*
 * Keeps one AppLogManager per process, built from the first caller's context, and forwards its
 * calls to AppLog's static methods; isReady tells callers whether AppLog already has both ids.
 */
package com.ss.android.common.applog;

import android.content.Context;
import android.text.TextUtils;

import com.ss.android.common.AppInfoProvider;

/**
 * Starts the log client once the app may use the network: ready when the device has its ids.
 */
public final class AppLogManager {

    private static AppLogManager sInstance;

    private final Context context;

    private AppLogManager(Context context) {
        // Keeps the application context, so holding the singleton never keeps a passed activity
        // alive.
        this.context = context.getApplicationContext();
    }

    /**
     * Synchronized so two first callers cannot each build an instance; contexts passed by later
     * callers are ignored.
     */
    public static synchronized AppLogManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AppLogManager(context);
        }
        return sInstance;
    }

    public boolean isReady() {
        // Both ids must be non-null and non-empty; one missing id means not ready.
        return !TextUtils.isEmpty(AppLog.getDeviceId()) && !TextUtils.isEmpty(AppLog.getInstallId());
    }

    /** Registers the device with the install host when it has no ids yet. */
    public void init() {
        AppLog.init(context);
    }

    public void setAppInfo(AppInfoProvider appInfo) {
        AppLog.setAppContext(appInfo);
    }
}
