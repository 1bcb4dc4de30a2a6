/*
 * Event hooks that the settings and account flow calls on each registered implementation.
 */
package com.ss.android;

import android.content.SharedPreferences;

import org.json.JSONObject;

/**
 * What the app's settings and account flow tells its registered parts (through ServiceManager):
 * the settings being collected, loaded, saved and updated, the app's start, a settings fetch and
 * a log-out.
 */
public interface AccountCallbacks {
    void onCollectSettings(boolean all);

    /**
     * The load hook gets the preferences to read from, and the save hook gets an editor to write
     * into.
     */
    void onLoadSettings(SharedPreferences sharedPreferences);

    void onSaveSettings(SharedPreferences.Editor editor);

    /**
     * Returns whether the settings changed something that must be saved.
     */
    boolean onSettingsUpdated(JSONObject settings);

    void onAppStart();

    void onSettingsFetched();

    void onLogout();
}
