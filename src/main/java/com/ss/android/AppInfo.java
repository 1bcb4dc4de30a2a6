/*
 * Accessors for app-wide data; refreshItem is the one that acts, reloading an item's state rather
 * than returning anything.
 */
package com.ss.android;

import android.content.SharedPreferences;

import com.ss.android.cache.DbHelper;
import com.ss.android.model.FeedItem;

import org.json.JSONObject;

/**
 * The app's data as a service: its settings, its database, its id and its preferences.
 */
public interface AppInfo {
    JSONObject getSettings();

    DbHelper getDbHelper();

    /** Loads the item's state again (after its digg or bury changed). */
    void refreshItem(FeedItem item);

    String getAppId();

    SharedPreferences getSharedPreferences();
}
