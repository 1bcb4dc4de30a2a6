package com.ss.android.common.util;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.Map;

/**
 * Settings that every process of the app shares: a provider (declared in the manifest) over one
 * preferences file of the main process. Editors send their values in one insert; readers ask one
 * key at a time (the path is the key) and get the default when the key or the provider is missing.
 */
public class MultiProcessSharedProvider extends ContentProvider {

    private static final String PREFS_NAME = "multi_process_config";
    private static final String VALUE_COLUMN = "value";

    private static Context sContext;
    private static Info sInfo;

    /** Where the provider of the app is reached. */
    public static final class Info {
        public final Uri uri;

        Info(Uri uri) {
            this.uri = uri;
        }
    }

    public static synchronized Info getInfo(Context context) {
        if (sInfo == null) {
            sContext = context.getApplicationContext();
            String authority = null;
            try {
                ProviderInfo provider = sContext.getPackageManager().getProviderInfo(
                        new android.content.ComponentName(sContext, MultiProcessSharedProvider.class), 0);
                authority = provider.authority;
            } catch (PackageManager.NameNotFoundException e) {
                throw new IllegalStateException("MultiProcessSharedProvider is not declared", e);
            }
            sInfo = new Info(Uri.parse("content://" + authority));
        }
        return sInfo;
    }

    public static Editor getEditor(Context context) {
        return new Editor(getInfo(context).uri);
    }

    public static Reader getReader(Context context) {
        return new Reader(getInfo(context).uri);
    }

    /** Collects values and sends them to the provider on apply. */
    public static final class Editor {
        private final Uri uri;
        private final ContentValues values = new ContentValues();

        public Editor(Uri uri) {
            this.uri = uri;
        }

        public Editor putString(String key, String value) {
            values.put(key, value);
            return this;
        }

        public Editor putInt(String key, int value) {
            values.put(key, value);
            return this;
        }

        public Editor putLong(String key, long value) {
            values.put(key, value);
            return this;
        }

        public Editor putFloat(String key, float value) {
            values.put(key, value);
            return this;
        }

        public Editor putBoolean(String key, boolean value) {
            values.put(key, value);
            return this;
        }

        public void apply() {
            sContext.getContentResolver().insert(uri, values);
        }
    }

    /** Reads one value of the provider by its key. */
    public static final class Reader {
        private final Uri uri;

        Reader(Uri uri) {
            this.uri = uri;
        }

        private String read(String key) {
            Cursor cursor = null;
            try {
                cursor = sContext.getContentResolver().query(Uri.withAppendedPath(uri, key), null, null, null, null);
                return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
            } catch (Exception e) {
                return null;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        public String getString(String key, String defaultValue) {
            String value = read(key);
            return value != null ? value : defaultValue;
        }

        public int getInt(String key, int defaultValue) {
            try {
                String value = read(key);
                return value != null ? Integer.parseInt(value) : defaultValue;
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }
    }

    private SharedPreferences prefs() {
        return getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{VALUE_COLUMN});
        Object value = prefs().getAll().get(uri.getLastPathSegment());
        if (value != null) {
            cursor.addRow(new Object[]{String.valueOf(value)});
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SharedPreferences.Editor editor = prefs().edit();
        for (Map.Entry<String, Object> entry : values.valueSet()) {
            Object value = entry.getValue();
            if (value instanceof Integer) {
                editor.putInt(entry.getKey(), (Integer) value);
            } else if (value instanceof Long) {
                editor.putLong(entry.getKey(), (Long) value);
            } else if (value instanceof Float) {
                editor.putFloat(entry.getKey(), (Float) value);
            } else if (value instanceof Boolean) {
                editor.putBoolean(entry.getKey(), (Boolean) value);
            } else if (value != null) {
                editor.putString(entry.getKey(), value.toString());
            }
        }
        editor.apply();
        return uri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
