/*
 * Writes the id and time of the last opened message into private shared preferences through one
 * lazily created instance; each open overwrites the pair written before.
 */
package com.ss.android.newmedia.message;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps track of the push messages the user opened: the id and time of the last one, in the
 * "push_message" preferences.
 */
public final class PushMessageHandler {
    private static PushMessageHandler instance;
    private final SharedPreferences prefs;

    private PushMessageHandler(Context context) {
        // Preferences are opened from the application context, so the singleton keeps no reference
        // to a caller's activity.
        prefs = context.getApplicationContext().getSharedPreferences("push_message", Context.MODE_PRIVATE);
    }

    /**
     * Only the first call's context is used; the contexts of later calls are ignored.
     */
    public static synchronized PushMessageHandler getInstance(Context context) {
        if (instance == null) {
            instance = new PushMessageHandler(context);
        }
        return instance;
    }

    public void onMessageOpened(int msgId) {
        // Both values go through one editor and one apply, so they are stored together. The time
        // is wall-clock milliseconds.
        prefs.edit()
                .putInt("last_opened_msg_id", msgId)
                .putLong("last_opened_time", System.currentTimeMillis())
                .apply();
    }
}
