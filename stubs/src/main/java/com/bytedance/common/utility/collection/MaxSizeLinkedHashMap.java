// Replaces the maker's com.bytedance.common.utility.collection.MaxSizeLinkedHashMap (not served by
// any registry): a LinkedHashMap that drops its eldest entry once it holds more than maxSize.
package com.bytedance.common.utility.collection;

import java.util.LinkedHashMap;
import java.util.Map;

public class MaxSizeLinkedHashMap<K, V> extends LinkedHashMap<K, V> {
    private final int maxSize;

    public MaxSizeLinkedHashMap(int maxSize, int initialCapacity) {
        this(maxSize, initialCapacity, false);
    }

    public MaxSizeLinkedHashMap(int maxSize, int initialCapacity, boolean accessOrder) {
        super(initialCapacity, 0.75f, accessOrder);
        this.maxSize = maxSize;
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
        return size() > maxSize;
    }
}
