// Part of the replacement of the maker's com.bytedance.common.databinding (not served by any
// registry): a value that tells its listeners when it changes (ObservableField, ObservableArrayList).
package com.bytedance.common.databinding;

public interface Observable {

    interface Listener {
        void onChanged(Observable source);
    }

    void addListener(Listener listener);

    void removeListener(Listener listener);
}
