/*
 * A fixed array of slots whose length is the capacity and a size counter that starts at 0; callers
 * manage both, and a capacity of 0 or less is refused.
 */
package com.ss.android.article.common;

/**
 * A fixed-size pool of items: its users keep the items in order in {@code items} and their count
 * in {@code size}.
 */
public class LruCache2<T> {
    public final Object[] items;
    public int size;

    public LruCache2(int capacity) {
        if (capacity <= 0) {
            throw new IllegalArgumentException("capacity must be positive");
        }
        this.items = new Object[capacity];
    }
}
