/*
 * register starts the watch, and setListener supplies the ListenerList to notify.
 */
package com.bytedance.article.common.launchcrash;

/**
 * A handler that watches the app's start for crashes once registered.
 */
public interface CrashMonitor {
    void register();

    void setListener(ListenerList listener);
}
