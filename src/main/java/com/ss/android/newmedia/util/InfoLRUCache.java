/*
 * Bounds a LinkedHashMap kept in access order, evicting the eldest entry after each insert that
 * pushes it past maxSize.
 */
package com.ss.android.newmedia.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A map that keeps at most maxSize entries, dropping the least recently used one when a new entry
 * would go over.
 */
public class InfoLRUCache<K, V> extends LinkedHashMap<K, V> {
    private final int maxSize;

    public InfoLRUCache(int maxSize, int initialCapacity) {
        // The true flag orders entries by access, so a get also refreshes an entry.
        super(initialCapacity, 0.75f, true);
        this.maxSize = maxSize;
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
        return size() > maxSize;
    }
}
