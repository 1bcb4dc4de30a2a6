/*
 * Merges the per-category SharedPreferences files into the main settings file once. Each key is
 * renamed with its category's prefix, then the old files are emptied and deleted and the migration
 * is recorded as done. isMigrated caches that state in a static flag, which PrefsStore reads to
 * choose files and keys. A failed run increments a counter in the main file, and migrate gives up
 * after four failed runs.
 */
package com.ss.android.article.base.utils.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.bytedance.common.utility.compat.EditorCompat;
import com.ss.android.common.app.BaseApplication;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class SpMigrator {
    /**
     * Maps a category file name to its key prefix. PrefsStore.prefixedKey reads it too, so
     * changing an entry changes both the migration and later lookups.
     */
    public static HashMap<String, String> keyPrefixes;

    /**
     * Null until isMigrated reads the stored flag; migrate also sets it.
     */
    private static Boolean migrated = null;

    /**
     * sp migrate count, limit for 4 try count. If can't success, then ignore it.
     */
    private static final String DB_KEY_MIGRATE_COUNT = "main" + PrefsStore.PARAMS_SPLIT + "sp_migrate_count";

    /**
     * Both bookkeeping keys contain "@", so prefixedKey never adds a prefix to them.
     */
    private static final String DB_KEY_MIGRATED = "main" + PrefsStore.PARAMS_SPLIT + "is_sp_migrated";

    private static String sharedPrefsDir = "shared_prefs";
    private static String xmlSuffix = ".xml";

    static {
        keyPrefixes = new HashMap<String, String>();
        keyPrefixes.put(PrefsStore.CAT_CATEGORY, "cat" + PrefsStore.PARAMS_SPLIT);
        keyPrefixes.put(PrefsStore.CAT_HOTWORD, "hot" + PrefsStore.PARAMS_SPLIT);
        keyPrefixes.put(PrefsStore.CAT_PROMOTION_CONFIG, "con" + PrefsStore.PARAMS_SPLIT);
        keyPrefixes.put(PrefsStore.CAT_UPDATE_MSG, "msg" + PrefsStore.PARAMS_SPLIT);
        keyPrefixes.put(PrefsStore.CAT_UPDATE_NOTIFICATION, "not" + PrefsStore.PARAMS_SPLIT);
    }

    public static void migrate() {
        Set<String> iterators;
        SharedPreferences tempPrefsStore;
        SharedPreferences.Editor mainEditor;
        SharedPreferences.Editor sharedEditor;
        Map<String, ?> allPrefsValues;
        Object every;
        if (isMigrated()) {
            return;
        }
        int migrateCount = BaseApplication.getInstance().getSharedPreferences(PrefsStore.CAT_MAIN_APP, Context.MODE_PRIVATE).getInt(DB_KEY_MIGRATE_COUNT, 0);
        // Counts 0 through 3 are allowed, which gives four attempts in all.
        if (migrateCount > 3) {
            return;
        }
        iterators = keyPrefixes.keySet();
        // One editor on the main file collects every moved value and the done flag, and all of it
        // is applied once at the end.
        tempPrefsStore = BaseApplication.getInstance().getSharedPreferences(PrefsStore.CAT_MAIN_APP, Context.MODE_PRIVATE);
        mainEditor = tempPrefsStore.edit();
        try {
            for (String item : iterators) {
                if (TextUtils.isEmpty(item)) {
                    continue;
                }
                tempPrefsStore = BaseApplication.getInstance().getSharedPreferences(item, Context.MODE_PRIVATE);
                allPrefsValues = tempPrefsStore.getAll();
                if (allPrefsValues != null && allPrefsValues.size() > 0) {

                    for (String key : allPrefsValues.keySet()) {
                        every = allPrefsValues.get(key);
                        if (!TextUtils.isEmpty(keyPrefixes.get(item))) {
                            // E.g. key "word" from the hotword file becomes "hot@word".
                            key = keyPrefixes.get(item) + key;
                        }
                        // Integer, Boolean, Float, Long and String values each get their matching
                        // put call.
                        if (every instanceof Integer) {
                            mainEditor.putInt(key, (Integer) every);
                            continue;
                        }
                        if (every instanceof Boolean) {
                            mainEditor.putBoolean(key, (Boolean) every);
                            continue;
                        }
                        if (every instanceof Float) {
                            mainEditor.putFloat(key, (Float) every);
                            continue;
                        }
                        if (every instanceof Long) {
                            mainEditor.putLong(key, (Long) every);
                            continue;
                        }
                        if (every instanceof String) {
                            mainEditor.putString(key, (String) every);
                        }
                    }

                    sharedEditor = tempPrefsStore.edit();
                    // Empties this category file once its values are queued in mainEditor.
                    EditorCompat.apply(sharedEditor.clear());
                }
            }

            // Set before the files are deleted and the flag is stored; any exception after this
            // point resets it to false in the catch.
            migrated = true;
            for (String item : keyPrefixes.keySet()) {
                if (TextUtils.isEmpty(item)) {
                    continue;
                }
                String parentPath = null;
                // The prefs directory is taken as "shared_prefs" next to getFilesDir, so each
                // category maps to that directory plus the category name plus ".xml".
                if (BaseApplication.getInstance().getFilesDir() != null && BaseApplication.getInstance().getFilesDir().getParentFile() != null) {
                    parentPath = BaseApplication.getInstance().getFilesDir().getParentFile().getAbsolutePath();
                }
                if (TextUtils.isEmpty(parentPath))
                    continue;
                StringBuffer sb = new StringBuffer();
                sb.append(parentPath).append("/").append(sharedPrefsDir).append("/");
                File target = new File(sb.toString() + item + xmlSuffix);
                if (target.exists()) {
                    target.delete();
                }
            }

            // Stores the flag so that later process starts read it in isMigrated.
            mainEditor.putBoolean(DB_KEY_MIGRATED, true);
            EditorCompat.apply(mainEditor);
        } catch (Exception e) {
            migrated = false;
            // Rereads the stored count and applies count + 1, so the next call sees one more
            // failed attempt.
            int count = BaseApplication.getInstance().getSharedPreferences(PrefsStore.CAT_MAIN_APP, Context.MODE_PRIVATE).getInt(DB_KEY_MIGRATE_COUNT, 0);
            mainEditor.putInt(DB_KEY_MIGRATE_COUNT, ++count);
            EditorCompat.apply(mainEditor);
        }
    }

    /**
     * Reads the stored flag only on the first call and returns the cached value afterwards,
     * including any value migrate has set.
     */
    public static boolean isMigrated() {
        if (migrated == null) {
            SharedPreferences sp = BaseApplication.getInstance().getSharedPreferences(PrefsStore.CAT_MAIN_APP, Context.MODE_PRIVATE);
            migrated = sp.getBoolean(DB_KEY_MIGRATED, false);
        }
        return migrated;
    }
}
