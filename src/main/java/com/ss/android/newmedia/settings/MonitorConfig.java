/*
 * A read-only contract: each method answers one switch and there are no setters, so values change
 * only inside an implementation.
 */
package com.ss.android.newmedia.settings;

/**
 * The monitoring switches from the server settings, served through the ServiceProvider.
 */
public interface MonitorConfig {
    /**
     * How long a web page load is watched before it counts as slow.
     */
    int getWapMonitorSeconds();

    boolean isAppLogOld();

    boolean isAppLogNew();

    boolean isApplogStaging();

    boolean isTopShare();
}
