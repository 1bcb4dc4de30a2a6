/*
 * Keeps one Config in a volatile static so the value set at start-up is seen by every thread;
 * setConfig replaces it.
 */
package com.ss.android.common.app.permission;

/**
 * Holds the configuration of the app's runtime permission requests, set once at start-up.
 */
public final class PermissionHelper {

    /** The configuration of the permission requests. */
    public interface Config {
    }

    /** The default configuration. */
    public static class DefaultConfig implements Config {
    }

    /**
     * Null until setConfig is called.
     */
    private static volatile Config sConfig;

    private PermissionHelper() {
    }

    public static void setConfig(Config config) {
        sConfig = config;
    }
}
