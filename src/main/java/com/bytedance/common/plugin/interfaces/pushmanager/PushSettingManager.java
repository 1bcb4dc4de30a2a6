/*
 * A lazily created process-wide singleton (double-checked locking) whose one action writes the
 * network-permission flag into the cross-process store under ALLOW_NETWORK.
 */
package com.bytedance.common.plugin.interfaces.pushmanager;

import android.content.Context;

import com.bytedance.common.plugin.interfaces.pushmanager.setting.PushMultiProcessSharedProvider;

/**
 * The push's own settings, kept through the multi-process provider so the push processes read
 * them: whether the user allowed the app to use the network.
 */
public class PushSettingManager {
    public static final String ALLOW_NETWORK = "allow_network";
    private static volatile PushSettingManager sInstance;

    private PushSettingManager() {
    }

    public static PushSettingManager getInstance() {
        if (sInstance == null) {
            synchronized (PushSettingManager.class) {
                if (sInstance == null) {
                    sInstance = new PushSettingManager();
                }
            }
        }
        return sInstance;
    }

    public void notifyAllowNetwork(Context context, boolean allow) {
        // The application context is taken from the argument first, so any Context works; a null
        // context throws NullPointerException here. Each call overwrites the previous flag.
        PushMultiProcessSharedProvider.getMultiprocessShared(context.getApplicationContext()).edit()
                .putBoolean(ALLOW_NETWORK, allow).apply();
    }
}
