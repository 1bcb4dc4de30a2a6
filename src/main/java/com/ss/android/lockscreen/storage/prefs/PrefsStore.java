/*
 * Wraps a named SharedPreferences file opened in multi-process mode and stores long values in it.
 * putLong writes asynchronously through apply, and getLong returns 0 for a key that is absent.
 */
package com.ss.android.lockscreen.storage.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public final class PrefsStore {

  public SharedPreferences prefs = null;

  public PrefsStore(Context context, String namespace) {
    prefs = context.getSharedPreferences(namespace, Context.MODE_MULTI_PROCESS);
  }


  public final void putLong(String key, long value) {
    SharedPreferences.Editor editor = prefs.edit();
    editor.putLong(key, value);
    editor.apply();
  }

  public final long getLong(String key) {
    return prefs.getLong(key, 0L);
  }

}
