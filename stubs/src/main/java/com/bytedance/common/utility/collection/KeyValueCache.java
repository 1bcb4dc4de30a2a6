// Replaces the maker's com.bytedance.common.utility.collection.KeyValueCache (not served by any
// registry): a KeyValueMap (weakly held values) whose stale entries cleanUp() drops.
package com.bytedance.common.utility.collection;

public class KeyValueCache<K, V> extends KeyValueMap<K, V> {

    public void cleanUp() {
        removeCleared();
    }
}
