// Replaces the obfuscated com.handmark.pulltorefresh.library.e.a (pull-to-refresh library; not served
// by any registry): the listener of the pull-to-refresh view's own scrolling.
package com.handmark.pulltorefresh.library;

public interface OnViewScrollListener {
    void onViewScrollChanged(int l, int t, int oldl, int oldt);
}
