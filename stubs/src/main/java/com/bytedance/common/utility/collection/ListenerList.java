// Replaces the maker's com.bytedance.common.utility.collection.ListenerList (not served by any
// registry): a set of listeners held weakly (a registered object that is otherwise gone drops out),
// iterated over a snapshot so a listener may add or remove while it is called; also used as a pool.
package com.bytedance.common.utility.collection;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.WeakHashMap;

public class ListenerList<T> implements Iterable<T> {
    // The listeners, as keys held weakly.
    public final WeakHashMap<T, Boolean> listeners = new WeakHashMap<>();

    public synchronized void add(T item) {
        if (item != null) {
            listeners.put(item, Boolean.TRUE);
        }
    }

    public synchronized void remove(T item) {
        if (item != null) {
            listeners.remove(item);
        }
    }

    public synchronized void clear() {
        listeners.clear();
    }

    public synchronized int size() {
        return listeners.size();
    }

    public synchronized boolean isEmpty() {
        return listeners.isEmpty();
    }

    @Override
    public synchronized Iterator<T> iterator() {
        List<T> snapshot = new ArrayList<>(listeners.size());
        for (T item : listeners.keySet()) {
            if (item != null) {
                snapshot.add(item);
            }
        }
        return snapshot.iterator();
    }

    // Takes one item out of the list (as a pool), or null when there is none.
    public synchronized T obtain() {
        Iterator<T> it = listeners.keySet().iterator();
        while (it.hasNext()) {
            T item = it.next();
            it.remove();
            if (item != null) {
                return item;
            }
        }
        return null;
    }

    // Gives an item back to the pool.
    public void recycle(T item) {
        add(item);
    }
}
