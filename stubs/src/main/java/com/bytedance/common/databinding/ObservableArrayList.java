// Replaces the maker's com.bytedance.common.databinding.ObservableArrayList (not served by any
// registry): a list that tells the bindings watching it after each change.
package com.bytedance.common.databinding;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

public class ObservableArrayList<T> extends ArrayList<T> implements Observable {
    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();

    @Override
    public boolean add(T item) {
        boolean changed = super.add(item);
        notifyChanged();
        return changed;
    }

    @Override
    public void add(int index, T item) {
        super.add(index, item);
        notifyChanged();
    }

    @Override
    public boolean addAll(Collection<? extends T> items) {
        boolean changed = super.addAll(items);
        if (changed) {
            notifyChanged();
        }
        return changed;
    }

    @Override
    public boolean addAll(int index, Collection<? extends T> items) {
        boolean changed = super.addAll(index, items);
        if (changed) {
            notifyChanged();
        }
        return changed;
    }

    @Override
    public void clear() {
        boolean changed = !isEmpty();
        super.clear();
        if (changed) {
            notifyChanged();
        }
    }

    @Override
    public T remove(int index) {
        T item = super.remove(index);
        notifyChanged();
        return item;
    }

    @Override
    public boolean remove(Object item) {
        boolean changed = super.remove(item);
        if (changed) {
            notifyChanged();
        }
        return changed;
    }

    @Override
    public T set(int index, T item) {
        T old = super.set(index, item);
        notifyChanged();
        return old;
    }

    @Override
    public void addListener(Listener listener) {
        listeners.addIfAbsent(listener);
    }

    @Override
    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    private void notifyChanged() {
        for (Listener listener : listeners) {
            listener.onChanged(this);
        }
    }
}
