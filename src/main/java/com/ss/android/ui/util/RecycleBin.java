package com.ss.android.ui.util;

import android.util.SparseArray;

import java.util.Queue;

/** Recycled items, queued per view type. */
public final class RecycleBin<T> {
    /**
     * Keyed by the layout id from ViewTags.getTagId.
     */
    public final SparseArray<Queue<T>> pools;

    public RecycleBin() {
        this.pools = new SparseArray();
    }
}
