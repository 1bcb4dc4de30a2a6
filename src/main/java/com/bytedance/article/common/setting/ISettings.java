/*
 * loadData and saveData move values between the fields and the preferences. tryUpdateAppSetting
 * reads the server's JSON and returns true on a change, telling the caller a save is due.
 */
package com.bytedance.article.common.setting;

import android.content.SharedPreferences;

import org.json.JSONObject;

/**
 * A group of the app's settings: loaded from and saved to the preferences, and updated from the
 * settings the server sends (returns whether something changed).
 */
public interface ISettings {
    void loadData(SharedPreferences preferences);

    void saveData(SharedPreferences.Editor editor);

    boolean tryUpdateAppSetting(JSONObject settings);
}
