package com.ss.android;

import android.content.SharedPreferences;

import org.json.JSONObject;

/**
 * The app's data as a service: its settings, its database, its id and its preferences.
 */
public interface AppInfo {
    JSONObject getSettings();

    String getAppId();

    SharedPreferences getSharedPreferences();
}
