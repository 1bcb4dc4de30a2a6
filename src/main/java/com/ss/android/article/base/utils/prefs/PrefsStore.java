/*
 * Opens the app's SharedPreferences files and works out which file and key to use, depending on
 * whether SpMigrator has merged the category files into the main file. getPrefs picks the file and
 * prefixedKey adds the category prefix. The typed getters combine the two so that the same
 * category and key read the right entry before and after migration.
 */
package com.ss.android.article.base.utils.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ss.android.common.app.BaseApplication;

public final class PrefsStore {

	/**
	 * Lazy singleton; synchronized so that concurrent first calls create a single instance. The
	 * static methods do not use it.
	 */
	public static synchronized PrefsStore getInstance() {
		if (instance == null) {
			instance = new PrefsStore();
		}

		return instance;

	}

	private PrefsStore() {}

	public static SharedPreferences getPrefs(String defaultCategory) {

		// After migration, every category resolves to the main file, as does a null or empty
		// category before it.
		String category = (TextUtils.isEmpty(defaultCategory) || SpMigrator.isMigrated())
				? CAT_MAIN_APP
				: defaultCategory;
		return BaseApplication.getInstance().getSharedPreferences(category, Context.MODE_PRIVATE);
	}

	public static SharedPreferences.Editor getEditor(String category) {
		return getPrefs(category).edit();
	}

	public static boolean getBoolean2(String key) {
		// Defaults are true here, 0L for getLong2 and 2 for getInt2. A null category reads the
		// main file, and the key stays unprefixed because no prefix is mapped to null.
		return getPrefs(null).getBoolean(PrefsStore.prefixedKey(null, key), true);
	}

	public static long getLong2(String category, String key) {
		return getPrefs(category).getLong(PrefsStore.prefixedKey(category, key), 0L);
	}

	public static int getInt2(String key) {
		return getPrefs(null).getInt(PrefsStore.prefixedKey(null, key), 2);
	}

	public static String getString2(String category, String key, String defaultValue) {
		return getPrefs(category).getString(PrefsStore.prefixedKey(category, key), defaultValue);
	}

	public static String prefixedKey(String category, String key) {
		// Keys already containing "@" are left alone, as are keys before migration and keys of a
		// category with no prefix. E.g. after migration, category "hotword" with key "k" gives
		// "hot@k".
		if (TextUtils.isEmpty(key) || key.contains(PARAMS_SPLIT) || !SpMigrator.isMigrated() || TextUtils.isEmpty(SpMigrator.keyPrefixes.get(category))) {
			return key;
		} else {
			return SpMigrator.keyPrefixes.get(category) + key;
		}
	}

	public static final String PARAMS_SPLIT = "@";
	private static PrefsStore instance = null;

    public static final String CAT_CATEGORY = "category";
    public static final String CAT_HOTWORD = "hotword";
    public static final String CAT_MAIN_APP = "main_app_settings";
    public static final String CAT_PROMOTION_CONFIG = "promotion_config";
    public static final String CAT_UPDATE_MSG = "sp_update_msg";
    public static final String CAT_UPDATE_NOTIFICATION = "sp_update_notification";
}
