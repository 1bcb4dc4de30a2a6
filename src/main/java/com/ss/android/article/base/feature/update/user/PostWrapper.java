/*
 * Wraps an entry for a list row; type starts as 1 and cursor is copied from the entry once,
 * staying 0 for a null item.
 */
package com.ss.android.article.base.feature.update.user;

/**
 * A row of the update lists around one entry: the entry, the row kind (1: an entry), the cursor
 * the list pages by and the reason line shown above it.
 */
public class PostWrapper<T extends UpdateEntry> {
    public final T item;
    public int type;
    public long cursor;
    public String reason;

    public PostWrapper(T item) {
        this.item = item;
        this.type = 1;
        if (item != null) {
            this.cursor = item.cursor;
        }
    }
}
