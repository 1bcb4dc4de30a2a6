/*
 * Wraps a PrefsStore opened with the given key and records the last read group id under
 * lock_last_read_group_id; each save overwrites the one before.
 */
package com.ss.android.lockscreen.readstate;

import android.content.Context;

import com.ss.android.lockscreen.storage.prefs.PrefsStore;

public final class ReadStateStore {
    public PrefsStore prefs;

    public ReadStateStore(Context context, String key) {
        prefs = new PrefsStore(context, key);
    }

    public final void saveLastReadGroupId(long groupId) {
        this.prefs.putLong("lock_last_read_group_id", groupId);
    }
}
