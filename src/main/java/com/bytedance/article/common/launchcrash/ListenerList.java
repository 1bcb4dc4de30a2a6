package com.bytedance.article.common.launchcrash;

import cn.bingoogolapple.bgabanner.BGAViewPager;

import java.util.LinkedList;
import java.util.List;

/**
 * Listeners are kept in insertion order; the list starts empty.
 */
public final class ListenerList {
    private List<BGAViewPager.a> listeners = null;

    public ListenerList() {
        this.listeners = new LinkedList<>();
    }

    public final void notifyListeners() {
        for (BGAViewPager.a listener : this.listeners) {
        }
    }
}
