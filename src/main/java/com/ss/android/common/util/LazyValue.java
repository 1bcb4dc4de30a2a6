/*
 * Calls create on the first get and returns that same instance afterwards, with the
 * check-and-create done under the instance lock. If create returns null, it is called again on the
 * next get.
 */
package com.ss.android.common.util;

public abstract class LazyValue<T> {
    private T value;

    public abstract T create();

    public final T get() {
        T t;
        synchronized (this) {
            if (this.value == null) {
                this.value = create();
            }
            t = this.value;
        }
        return t;
    }
}
