package com.ss.android.lockscreen.component;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ss.android.lockscreen.LockscreenManager;
import com.ss.android.lockscreen.database.SettingDatabase;

public class LockScreenProvider extends ContentProvider
{
    /**
     * Set in onCreate from the host package name, so each app that bundles this provider answers
     * on its own authority.
     */
    private static String authority;
    private static final UriMatcher uriMatcher;
    private SQLiteDatabase database;

    public boolean onCreate() {
        if (this.getContext() != null) {
            LockScreenProvider.authority = this.getContext().getPackageName() + ".lockscreen";
            LockScreenProvider.uriMatcher.addURI(LockScreenProvider.authority, "lockscreen", 1);
            this.database = SettingDatabase.getInstance(this.getContext().getApplicationContext()).getWritableDatabase();
        }
        return false;
    }

    @Nullable
    public Cursor query(@NonNull final Uri uri, @Nullable final String[] array, @Nullable final String s, @Nullable final String[] array2, @Nullable final String s2) {
        final String resolveTable = resolveTable(uri);
        Cursor query;
        if (resolveTable != null && this.database != null) {
            query = this.database.query(resolveTable, array, s, array2, (String)null, (String)null, s2);
        }
        else {
            query = null;
        }
        return query;
    }

    @Nullable
    public String getType(@NonNull final Uri uri) {
        return null;
    }

    @Nullable
    public Uri insert(@NonNull final Uri uri, @Nullable final ContentValues contentValues) {
        return null;
    }

    public int delete(@NonNull final Uri uri, @Nullable final String s, @Nullable final String[] array) {
        return 0;
    }

    public int update(@NonNull final Uri uri, @Nullable final ContentValues contentValues, @Nullable final String s, @Nullable final String[] array) {
        final String resolveTable = resolveTable(uri);
        // Returns -1 rather than 0, so a caller can tell an unmatched URI or missing database from
        // an update that matched no rows. SettingUpdateThread treats any negative value as failure
        // and falls back to TmpActivity.
        if (resolveTable == null || this.database == null) {
            return -1;
        }
        // A change that carries setting_state reinitialises LockscreenManager with the application
        // context before the row is written.
        if (contentValues != null && contentValues.containsKey("setting_state") && this.getContext() != null) {
            contentValues.getAsInteger("setting_state").intValue();
            LockscreenManager.getInstance().init(this.getContext().getApplicationContext());
        }
        return this.database.update(resolveTable, contentValues, s, array);
    }

    private static String resolveTable(final Uri uri) {
        switch (LockScreenProvider.uriMatcher.match(uri)) {
            case 1:
                return "lockscreen";
            default:
                return null;
        }
    }

    static {
        // -1 is UriMatcher.NO_MATCH, the code returned for any URI not added in onCreate, which
        // resolveTable then maps to null.
        uriMatcher = new UriMatcher(-1);
    }
}
