package com.ss.android.common.load;

/**
 * The LruCache of decoded images a loader or dialog keeps, with a default size.
 */
public class MemoryCache<K, V> extends LruCache<K, V> {

    public MemoryCache() {
        this(16);
    }

    public MemoryCache(int maxSize) {
        super(maxSize);
    }

    public void clear() {
        evictAll();
    }
}
