// Replaces the obfuscated com.handmark.pulltorefresh.library.c (pull-to-refresh library; not served
// by any registry): the listener of a list's over-scroll, a(deltaY, scrollY), made for its owner
// (the screen holding the list); it logs each over-scroll of the owner's list.
package com.handmark.pulltorefresh.library;

import com.bytedance.common.utility.Logger;

public class c {
    private final Object owner;

    public c(Object owner) {
        this.owner = owner;
    }

    public void a(int deltaY, int scrollY) {
        if (Logger.debug()) {
            Logger.d("OverScroll", owner.getClass().getSimpleName() + " over-scrolled by " + deltaY + " at " + scrollY);
        }
    }
}
