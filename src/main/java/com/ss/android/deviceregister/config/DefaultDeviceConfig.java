package com.ss.android.deviceregister.config;

/**
 * The device register's configuration that the app hands to the log client
 * (AppLog.setDeviceConfig): the defaults.
 */
public class DefaultDeviceConfig {
}
