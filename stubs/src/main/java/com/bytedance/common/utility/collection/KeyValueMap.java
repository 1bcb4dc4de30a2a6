// Replaces the maker's com.bytedance.common.utility.collection.KeyValueMap (not served by any
// registry): a map whose values are held weakly, so it hands out the one live object for a key
// without keeping it alive.
package com.bytedance.common.utility.collection;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class KeyValueMap<K, V> {
    private final Map<K, WeakReference<V>> map = new HashMap<>();

    public synchronized V get(K key) {
        WeakReference<V> ref = map.get(key);
        if (ref == null) {
            return null;
        }
        V value = ref.get();
        if (value == null) {
            map.remove(key);
        }
        return value;
    }

    public synchronized void put(K key, V value) {
        if (value == null) {
            map.remove(key);
        } else {
            map.put(key, new WeakReference<>(value));
        }
    }

    // Drops the keys whose values are gone.
    protected synchronized void removeCleared() {
        for (Iterator<WeakReference<V>> it = map.values().iterator(); it.hasNext(); ) {
            if (it.next().get() == null) {
                it.remove();
            }
        }
    }
}
