// Replaces the maker's com.bytedance.common.utility.collection.ListenerList (not served by any
// registry): a set of listeners held weakly (a registered object that is otherwise gone drops out),
// iterated over a snapshot so a listener may add or remove while it is called; also used as a pool.
package com.bytedance.common.utility.collection;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ListenerList<T> implements Iterable<T> {
    private final List<WeakReference<T>> items = new ArrayList<>();

    public synchronized void add(T item) {
        if (item == null || indexOf(item) >= 0) {
            return;
        }
        items.add(new WeakReference<>(item));
    }

    public synchronized void remove(T item) {
        int index = indexOf(item);
        if (index >= 0) {
            items.remove(index);
        }
    }

    public synchronized void clear() {
        items.clear();
    }

    public synchronized int size() {
        purge();
        return items.size();
    }

    public synchronized boolean isEmpty() {
        return size() == 0;
    }

    @Override
    public synchronized Iterator<T> iterator() {
        List<T> snapshot = new ArrayList<>(items.size());
        for (WeakReference<T> ref : items) {
            T item = ref.get();
            if (item != null) {
                snapshot.add(item);
            }
        }
        return snapshot.iterator();
    }

    // Takes one item out of the list (as a pool), or null when there is none.
    public synchronized T obtain() {
        while (!items.isEmpty()) {
            T item = items.remove(items.size() - 1).get();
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

    private int indexOf(Object item) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).get() == item) {
                return i;
            }
        }
        return -1;
    }

    private void purge() {
        for (Iterator<WeakReference<T>> it = items.iterator(); it.hasNext(); ) {
            if (it.next().get() == null) {
                it.remove();
            }
        }
    }
}
