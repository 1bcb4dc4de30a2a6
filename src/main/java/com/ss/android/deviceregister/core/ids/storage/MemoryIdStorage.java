/*
 * A link of the identifier chain that keeps values in two maps for as long as the process lives;
 * every access is synchronized, so lookups from several threads do not corrupt the maps.
 */
package com.ss.android.deviceregister.core.ids.storage;

import android.content.Context;

import com.ss.android.deviceregister.cache.ParamCache;

import java.util.HashMap;
import java.util.Map;

/**
 * Link of the identifier chain that keeps the values in memory for the life of the process.
 */
public final class MemoryIdStorage extends ParamCache {
    /**
     * Strings and string arrays are kept in separate maps, so a key can hold a value of each kind.
     */
    private final Map<String, String> values = new HashMap<>();
    private final Map<String, String[]> arrays = new HashMap<>();

    /**
     * The context is not used.
     */
    public MemoryIdStorage(Context context) {
    }

    @Override
    protected synchronized void cacheString(String key, String value) {
        values.put(key, value);
    }

    @Override
    protected synchronized String getCachedString(String key) {
        return values.get(key);
    }

    @Override
    protected synchronized String[] getCachedStringArray(String key) {
        return arrays.get(key);
    }

    @Override
    protected synchronized void cacheStringArray(String key, String[] value) {
        // The caller's array is stored as passed, not copied, so changing it later also changes
        // what is kept here.
        arrays.put(key, value);
    }
}
