/*
 * Holds one integer setting, the notify platform expiry period, and joins the settings lifecycle
 * by registering itself as the AccountCallbacks service when first created. A settings update may
 * change the value, onSaveSettings writes it to preferences and onLoadSettings reads it back, all
 * under the same key; the remaining callbacks do nothing.
 */
package com.ss.android.account;

import android.content.SharedPreferences;

import com.bytedance.frameworks.base.service.ServiceManager;
import com.ss.android.AccountCallbacks;

import org.json.JSONObject;

public final class NotifyPlatformConfig implements AccountCallbacks {

    private static NotifyPlatformConfig instance = null;

    /**
     * Defaults to 5, matching the fallback used by onLoadSettings.
     */
    int expiredPeriod = 5;

    private NotifyPlatformConfig() {
        ServiceManager.registerService(AccountCallbacks.class, this);
    }

    /**
     * Synchronized so that concurrent first calls create, and register, only one instance.
     */
    public static synchronized NotifyPlatformConfig getInstance() {
        if (instance == null) {
            instance = new NotifyPlatformConfig();
        }
        return instance;
    }

    @Override
    public boolean onSettingsUpdated(JSONObject data) {
        boolean configChanged = false;

        int value = data.optInt("notify_platform_expired_period", -1);
        // Negative values, including the -1 used when the key is missing, are ignored; e.g. 10
        // while the period is 5 sets it to 10 and returns true, while 5 returns false.
        if (value >= 0 && value != expiredPeriod) {
            expiredPeriod = value;
            configChanged = true;
        }

        return configChanged;
    }

    @Override
    public void onSaveSettings(SharedPreferences.Editor editor) {
        // Uses the same key as the settings JSON and onLoadSettings, so all three must stay in sync.
        editor.putInt("notify_platform_expired_period", expiredPeriod);
    }

    @Override
    public void onLoadSettings(SharedPreferences pref) {
        // A missing key falls back to 5, the same as the field default.
        expiredPeriod = pref.getInt("notify_platform_expired_period", 5);
    }

    @Override
    public void onAppStart() {
    }

    @Override
    public void onSettingsFetched() {
    }

    @Override
    public void onLogout() {
    }

    @Override
    public void onCollectSettings(boolean all) {
    }

}
