/*
 * Common contract for anything that fills views from one data item.
 */
package com.ss.android.ui;

public interface Binder {
    void bind(Object item);
}
