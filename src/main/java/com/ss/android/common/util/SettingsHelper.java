/*
 * Loads the properties once into a process-wide singleton; each lookup is answered from the system
 * properties first, then from the loaded file, then from the caller's default.
 */
package com.ss.android.common.util;

import android.content.Context;

import java.io.InputStream;
import java.util.Properties;

/**
 * The build's settings (channel, release build, the servers' hosts, ...), read once from the asset
 * ss.properties; a missing asset or key gives the default. A run may set any of them as a Java
 * system property of the key's name, which wins over the asset (the start command does so for its
 * server's hosts).
 */
public final class SettingsHelper {

    private static SettingsHelper sInstance;

    private final Properties properties = new Properties();

    private SettingsHelper(Context context) {
        // Any failure is swallowed, which leaves the properties empty so that every lookup falls
        // to its default.
        try (InputStream in = context.getApplicationContext().getAssets().open("ss.properties")) {
            properties.load(in);
        } catch (Exception ignored) {
        }
    }

    public static synchronized SettingsHelper getInstance(Context context) {
        // Only the first caller's context is ever used.
        if (sInstance == null) {
            sInstance = new SettingsHelper(context);
        }
        return sInstance;
    }

    public String getString(String key, String defaultValue) {
        String run = System.getProperty(key);
        return run != null ? run : properties.getProperty(key, defaultValue);
    }
}
