// Replaces the maker's com.bytedance.common.databinding.ObservableField (not served by any
// registry): a value whose every set() tells the bindings watching it.
package com.bytedance.common.databinding;

import java.util.concurrent.CopyOnWriteArrayList;

public class ObservableField<T> implements Observable {
    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();
    private volatile T value;

    public ObservableField() {
    }

    public ObservableField(T value) {
        this.value = value;
    }

    public T get() {
        return value;
    }

    public void set(T value) {
        this.value = value;
        notifyChange();
    }

    // Tells the bindings that the value changed in place.
    public void notifyChange() {
        for (Listener listener : listeners) {
            listener.onChanged(this);
        }
    }

    @Override
    public void addListener(Listener listener) {
        listeners.addIfAbsent(listener);
    }

    @Override
    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }
}
