/*
 * Reads the lockscreen switch from a PrefsStore opened with the given key; isLockscreenEnabled
 * returns false until the LockscreenSettings refresh writes a value.
 */
package com.ss.android.lockscreen.settings;

import android.content.Context;

import com.ss.android.lockscreen.storage.prefs.PrefsStore;

public final class SettingsStore {
    PrefsStore prefs;

    public SettingsStore(Context context, String key) {
        this.prefs = new PrefsStore(context, key);
    }

    public final boolean isLockscreenEnabled() {
        return this.prefs.prefs.getBoolean("is_lockscreen_enable", false);
    }
}
