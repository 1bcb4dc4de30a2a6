// Replaces the obfuscated com.handmark.pulltorefresh.library.c (pull-to-refresh library; not served
// by any registry): the listener of a list's over-scroll, onOverScroll(deltaY, scrollY), made for its
// owner (the screen holding the list); it logs each over-scroll of the owner's list.
package com.handmark.pulltorefresh.library;

import com.bytedance.common.utility.Logger;

public class OverScrollListener {
    private final Object owner;

    public OverScrollListener(Object owner) {
        this.owner = owner;
    }

    public void onOverScroll(int deltaY, int scrollY) {
        if (Logger.debug()) {
            Logger.d("OverScroll", owner.getClass().getSimpleName() + " over-scrolled by " + deltaY + " at " + scrollY);
        }
    }
}
