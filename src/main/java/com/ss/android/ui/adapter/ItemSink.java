/*
 * Receives a full replacement list of items.
 */
package com.ss.android.ui.adapter;

import java.util.List;

public interface ItemSink<T> {
    void setItems(List<T> list);
}
