// Replaces the maker's com.bytedance.common.utility.collection.CacheMap (not served by any registry):
// a KeyValueMap (weakly held values) used as a cache of live objects by id.
package com.bytedance.common.utility.collection;

public class CacheMap<K, V> extends KeyValueMap<K, V> {
}
