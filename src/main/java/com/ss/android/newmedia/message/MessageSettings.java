/*
 * Holds process-wide static push options that other code sets and reads; the class cannot be
 * instantiated.
 */
package com.ss.android.newmedia.message;

import com.bytedance.common.plugin.interfaces.pushmanager.app.ShutPushType;

/**
 * Push options that the app's PushConfig hands on from its MessageCustomConfig.
 */
public final class MessageSettings {
    /**
     * Stays null until some caller sets it.
     */
    public static ShutPushType shutPushType;
    /**
     * Whether the settings screen shows the notification switch.
     */
    public static boolean showSettingsNotifyEnable = true;

    private MessageSettings() {
    }
}
