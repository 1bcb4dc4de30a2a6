/*
 * Returns a random UUID that stays stable for the install. The in-memory copy is tried first, then
 * the preferences; failing both, a new id is made and saved.
 */
package com.bytedance.article.common.launchcrash;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.UUID;

/**
 * The id the launch-crash reports name the device by, before the app has its server device id:
 * made once, then kept in the app's preferences.
 */
final class DeviceIdProvider {
    private static String launchDeviceId;

    /**
     * synchronized so that two first calls cannot each make and store a different id. With a null
     * context and no cached id, it returns null.
     */
    static synchronized String getLaunchDeviceId(Context context) {
        if (TextUtils.isEmpty(launchDeviceId) && context != null) {
            SharedPreferences prefs = context.getSharedPreferences("launch_crash_device", Context.MODE_PRIVATE);
            String id = prefs.getString("launch_did", null);
            if (TextUtils.isEmpty(id)) {
                id = UUID.randomUUID().toString();
                // commit writes synchronously, so the id is on disk before it is returned and
                // survives a crash right after.
                prefs.edit().putString("launch_did", id).commit();
            }
            launchDeviceId = id;
        }
        return launchDeviceId;
    }
}
