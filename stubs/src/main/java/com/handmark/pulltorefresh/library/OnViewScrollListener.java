// Replaces the obfuscated com.handmark.pulltorefresh.library.e (pull-to-refresh library; not served
// by any registry): e.a is the listener of the pull-to-refresh view's own scrolling.
package com.handmark.pulltorefresh.library;

public class e {

    public interface a {
        void onViewScrollChanged(int l, int t, int oldl, int oldt);
    }
}
