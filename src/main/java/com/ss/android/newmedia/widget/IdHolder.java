/*
 * Mutable box holding one long that callers can read and update in place.
 */
package com.ss.android.newmedia.widget;

public final class IdHolder {
    public long value;

    public IdHolder(long value) {
        this.value = value;
    }
}
