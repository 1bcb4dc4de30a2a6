// Replaces the maker's obfuscated com.bytedance.common.utility.collection.b (not served by any
// registry): a weakly held listener list whose callers add with a(...) and remove with b(...).
package com.bytedance.common.utility.collection;

public class b<T> extends ListenerList<T> {

    public void a(T item) {
        add(item);
    }

    public void b(T item) {
        remove(item);
    }
}
