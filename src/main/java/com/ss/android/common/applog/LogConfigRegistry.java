/*
 * Keeps one ConfigProvider in a static field; each register call replaces the last one.
 */
package com.ss.android.common.applog;

/**
 * Where a process that sends no logs of its own (the service processes) registers the part that
 * gives the log client's configuration.
 */
public final class LogConfigRegistry {

    /** Gives the log client's configuration (the application). */
    public interface ConfigProvider {
    }

    /**
     * Volatile, so a provider registered on one thread is seen at once by reads on other threads.
     */
    private static volatile ConfigProvider sProvider;

    private LogConfigRegistry() {
    }

    public static void register(ConfigProvider provider) {
        sProvider = provider;
    }
}
