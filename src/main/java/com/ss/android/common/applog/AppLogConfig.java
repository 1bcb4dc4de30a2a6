/*
 * One AppLogConfig exists per process: it is made when the class loads, returned by getInstance,
 * and no other can be built.
 */
package com.ss.android.common.applog;

/**
 * The log client's configuration as the app gives it (AppLog.setLogConfig): one per process.
 */
public final class AppLogConfig {

    private static final AppLogConfig INSTANCE = new AppLogConfig();

    private AppLogConfig() {
    }

    public static AppLogConfig getInstance() {
        return INSTANCE;
    }
}
