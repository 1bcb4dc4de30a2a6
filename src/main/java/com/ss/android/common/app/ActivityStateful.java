/*
 * Lets observers follow a screen's lifecycle by adding and removing LifeCycleMonitor2 instances.
 */
package com.ss.android.common.app;

/**
 * A screen that passes its lifecycle on to registered monitors.
 */
public interface ActivityStateful {
    void registerLifeCycleMonitor(LifeCycleMonitor2 monitor);

    void unregisterLifeCycleMonitor(LifeCycleMonitor2 monitor);
}
