/*
 * Builds its value with create() on the first get(), under the holder's own lock, so concurrent
 * callers share one instance; a null result is retried on the next call.
 */
package com.bytedance.article.lazy;

public abstract class LazyHolder<T> {
    private T value;

    protected abstract T create();

    public final T get() {
        synchronized (this) {
            if (this.value == null) {
                this.value = create();
            }
            return this.value;
        }
    }
}
