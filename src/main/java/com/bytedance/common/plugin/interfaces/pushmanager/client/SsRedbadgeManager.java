/*
 * The singleton is made on the first inst(context) call; later calls ignore their context. onPause
 * stores the current wall-clock time in milliseconds under red_badge_last_pause_time in the
 * cross-process store, overwriting the last one.
 */
package com.bytedance.common.plugin.interfaces.pushmanager.client;

import android.content.Context;

import com.bytedance.common.plugin.interfaces.pushmanager.setting.PushMultiProcessSharedProvider;

/**
 * The launcher-icon badge of pushes: told when a screen of the app pauses, it records the time,
 * from which the push counts what arrived while the app was away.
 */
public class SsRedbadgeManager {
    private static volatile SsRedbadgeManager sInstance;
    private final Context mContext;

    private SsRedbadgeManager(Context context) {
        // Only the application context is kept, so the singleton holds no activity.
        mContext = context.getApplicationContext();
    }

    public static SsRedbadgeManager inst(Context context) {
        if (sInstance == null) {
            synchronized (SsRedbadgeManager.class) {
                if (sInstance == null) {
                    sInstance = new SsRedbadgeManager(context);
                }
            }
        }
        return sInstance;
    }

    public void onPause() {
        PushMultiProcessSharedProvider.getMultiprocessShared(mContext).edit()
                .putLong("red_badge_last_pause_time", System.currentTimeMillis()).apply();
    }
}
