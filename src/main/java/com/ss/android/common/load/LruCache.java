package com.ss.android.common.load;

import java.util.HashMap;

/**
 * A cache of at most maxSize entries that drops the least recently used one when full: a map of
 * the entries, linked in order of use between a head (most recent side) and a tail.
 */
public class LruCache<K, V> {

    public static final class Entry<K, V> {
        K key;
        V value;
        public Entry<K, V> prev;
        public Entry<K, V> next;
    }

    private final int maxSize;
    public final HashMap<K, Entry<K, V>> map = new HashMap<>();
    public final Entry<K, V> head = new Entry<>();
    public final Entry<K, V> tail = new Entry<>();

    public LruCache(int maxSize) {
        this.maxSize = maxSize > 0 ? maxSize : 1;
        head.next = tail;
        tail.prev = head;
    }

    private void unlink(Entry<K, V> entry) {
        entry.prev.next = entry.next;
        entry.next.prev = entry.prev;
    }

    private void linkFirst(Entry<K, V> entry) {
        entry.next = head.next;
        entry.prev = head;
        head.next.prev = entry;
        head.next = entry;
    }

    public synchronized V get(K key) {
        Entry<K, V> entry = map.get(key);
        if (entry == null) {
            return null;
        }
        unlink(entry);
        linkFirst(entry);
        return entry.value;
    }

    public synchronized void put(K key, V value) {
        if (key == null || value == null) {
            return;
        }
        Entry<K, V> entry = map.get(key);
        if (entry != null) {
            unlink(entry);
        } else {
            entry = new Entry<>();
            entry.key = key;
            map.put(key, entry);
        }
        entry.value = value;
        linkFirst(entry);
        while (map.size() > maxSize) {
            Entry<K, V> last = tail.prev;
            unlink(last);
            map.remove(last.key);
        }
    }

    public synchronized void evictAll() {
        map.clear();
        head.next = tail;
        tail.prev = head;
    }
}
