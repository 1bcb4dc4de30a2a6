package com.ss.android.common.util;

import android.content.Context;

import java.io.InputStream;
import java.util.Properties;

/**
 * The build's settings (channel, release build, ...), read once from the asset ss.properties; a
 * missing asset or key gives the default.
 */
public final class SettingsHelper {

    private static SettingsHelper sInstance;

    private final Properties properties = new Properties();

    private SettingsHelper(Context context) {
        try (InputStream in = context.getApplicationContext().getAssets().open("ss.properties")) {
            properties.load(in);
        } catch (Exception ignored) {
        }
    }

    public static synchronized SettingsHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SettingsHelper(context);
        }
        return sInstance;
    }

    public String getString(String key, String defaultValue) {
        return properties.getProperty(key, defaultValue);
    }
}
