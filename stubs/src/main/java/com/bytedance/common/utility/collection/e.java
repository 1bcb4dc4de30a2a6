// Replaces the maker's obfuscated com.bytedance.common.utility.collection.e (not served by any
// registry): a KeyValueMap (weakly held values) read with a(key) and written with a(key, value).
package com.bytedance.common.utility.collection;

public class e<K, V> extends KeyValueMap<K, V> {

    public V a(K key) {
        return get(key);
    }

    public void a(K key, V value) {
        put(key, value);
    }
}
