/*
 * Reads and writes the notify_enabled flag in private shared preferences, opened from the
 * application context on every call, so each read sees the latest write. getInstance keeps one
 * lazily built instance that holds no state of its own. The static helpers consult
 * MessageSettings.showSettingsNotifyEnable, both to say whether the switch is offered and to force
 * notifications on when it is not.
 */
package com.ss.android.newmedia.message;

import android.content.Context;
import android.content.SharedPreferences;

import com.ss.android.common.app.BaseApplication;

/**
 * The user's push notification setting: "notify_enabled" in the "push_setting" preferences, on
 * by default.
 */
public final class MessageConfig {
    private static final String PREFS = "push_setting";
    private static final String KEY_NOTIFY_ENABLED = "notify_enabled";

    private static MessageConfig instance;

    private MessageConfig() {
    }

    /**
     * synchronized so that concurrent first calls create a single instance.
     */
    public static synchronized MessageConfig getInstance() {
        if (instance == null) {
            instance = new MessageConfig();
        }
        return instance;
    }

    /**
     * Without a switch on the settings screen the user cannot turn notifications back on, so they
     * are switched on.
     */
    public static void handleAllowSettingsNotifyEnable() {
        if (!MessageSettings.showSettingsNotifyEnable) {
            getInstance().setNotifyEnabled(Boolean.TRUE);
        }
    }

    /**
     * Whether the settings screen offers the notification switch.
     */
    public static boolean isPushSettingSupported() {
        return MessageSettings.showSettingsNotifyEnable;
    }

    private static SharedPreferences prefs() {
        return BaseApplication.getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public boolean isNotifyEnabled() {
        // Answers true when the key was never written.
        return prefs().getBoolean(KEY_NOTIFY_ENABLED, true);
    }

    public void setNotifyEnabled(Boolean enabled) {
        // A null leaves the stored value unchanged.
        if (enabled == null) {
            return;
        }
        // apply() writes to disk in the background; the next read in this process already sees the
        // new value.
        prefs().edit().putBoolean(KEY_NOTIFY_ENABLED, enabled).apply();
    }
}
