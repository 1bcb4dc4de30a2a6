/*
 * Boxes one mutable boolean so code sharing the reference sees changes.
 */
package com.ss.android.bling.editor.filters;

public final class FlagHolder {

    public boolean flag;

    public FlagHolder(boolean flag) {
        this.flag = flag;
    }
}
