/*
 * Holds launch-crash listeners in a linked list; the crash handler calls notifyListeners, which
 * iterates it, after sending a report.
 */
package com.bytedance.article.common.launchcrash;

import java.util.LinkedList;
import java.util.List;

public final class ListenerList {
    private List<LaunchCrashListener> listeners = null;

    public ListenerList() {
        this.listeners = new LinkedList<>();
    }

    public final void notifyListeners() {
        for (LaunchCrashListener listener : this.listeners) {
        }
    }
}
