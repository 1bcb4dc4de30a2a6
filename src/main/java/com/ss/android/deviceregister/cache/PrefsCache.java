/*
 * Stores device parameters in the SharedPreferences file "snssdk_openudid", one string per key,
 * with arrays packed into a single newline-joined string. Empty values are never written, so a key
 * keeps its old value rather than being cleared.
 */
package com.ss.android.deviceregister.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.bytedance.common.utility.Logger;

public final class PrefsCache extends ParamCache {
    public PrefsCache(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context can\'t be null");
        } else {
            // Mode 0 is Context.MODE_PRIVATE.
            prefs = context.getSharedPreferences("snssdk_openudid", 0);
        }
    }

    @Override
    protected final void cacheString(String key, String value) {
        if (Logger.isDebugEnabled()) {
            new StringBuilder("cacheString key = ").append(key).append(" value = ").append(value);
        }
        this.writeValue(key, value);
    }

    @Override
    protected final String getCachedString(String key) {
        String value = this.readValue(key);
        if (Logger.isDebugEnabled()) {
            new StringBuilder("getCachedString key = ").append(key).append(" value = ").append(value);
        }

        return value;
    }

    /**
     * Splitting drops trailing empty elements: {"a", ""} is saved as "a\n" and read back as ["a"].
     * Elements that contain a newline come back split.
     */
    @Override
    protected final String[] getCachedStringArray(String key) {
        String ret = this.readValue(key);
        if (!TextUtils.isEmpty(ret)) {
            if (Logger.isDebugEnabled()) {
                new StringBuilder("getCachedStringArray key = ").append(key).append(" value = ").append(ret);
            }
            return ret.split("\n");
        } else {
            return null;
        }
    }

    @Override
    protected final void cacheStringArray(String key, String[] value) {
        if (value != null) {
            String tmp = TextUtils.join("\n", value);
            if (Logger.isDebugEnabled()) {
                new StringBuilder("cacheStringArray key = ").append(key).append(" value = ").append(tmp);
            }
            this.writeValue(key, tmp);
        }
    }

    private String readValue(String key) {
        return prefs.getString(key, null);
    }

    private void writeValue(String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(key, value);
            // apply updates the in-memory map at once and writes to disk asynchronously, so a
            // following readValue sees the value before it reaches disk.
            editor.apply();
        }
    }

    private final SharedPreferences prefs;
}
