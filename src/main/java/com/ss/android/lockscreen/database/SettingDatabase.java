/*
 * Records in lockscreen_setting.db whether the lock screen is switched on for each package, and
 * answers that for the running app. isLockScreenEnabled first reads this package's row. If the
 * table exists but holds no such row, it asks each lock screen content provider in turn and takes
 * the first setting_state it finds. It then inserts that value as this package's row, so later
 * calls answer locally. A missing table or any failure leaves the default state 1, which counts as
 * enabled.
 */
package com.ss.android.lockscreen.database;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.ss.android.common.util.AppHelpers;

import com.ss.android.lockscreen.LockscreenManager;
import com.ss.android.lockscreen.LockscreenPackages;

import java.util.List;

public final class SettingDatabase extends SQLiteOpenHelper {
    private static SettingDatabase instance;

    private SettingDatabase(Context context) {
        super(context, "lockscreen_setting.db", null, 1);
    }

    /**
     * Only the first context passed is kept by the helper; later calls return the same instance
     * whatever context they pass.
     */
    public static synchronized SettingDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new SettingDatabase(context);
        }
        return instance;
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        // The table is created on a separate thread, so onCreate can return before the table
        // exists; isLockScreenEnabled checks sqlite_master for that reason.
        new Thread() {
            @Override
            public final void run() {
                db.execSQL("CREATE TABLE IF NOT EXISTS lockscreen"
                        + "(_id integer primary key autoincrement not null," +
                        " package_name varchar(100) not null," +
                        " priority integer not null," +
                        " setting_state integer not null)");
            }
        }.start();
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Reads this app's setting_state, falling back to the other lock screen providers and storing the result.
     *
     * @return whether the setting state is 1
     */
    public static boolean isLockScreenEnabled() {
        Context context;

        context = LockscreenManager.getInstance().appContext;
        if (context == null) {
            // Thrown before the try block, so unlike database errors it reaches the caller.
            throw new RuntimeException("mContext is bull");
        }
        String packageName = context.getPackageName();

        Cursor cursor = null;
        // Starts at 1, so a missing table, missing rows or a caught exception all report the lock
        // screen as enabled.
        int settingState = 1;
        try {
            SQLiteDatabase db = SettingDatabase.getInstance(context).getWritableDatabase();

            // check whether table exists
            cursor = db.rawQuery("select * from sqlite_master where name='lockscreen'", null);
            // If the table is not there yet, nothing is read or stored and the default is
            // returned.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.close();
                // first check self app
                cursor = db.query("lockscreen", null, "package_name=?", new String[]{packageName}, null, null, null);
                // moveToNext on a fresh cursor lands on the first row, so only the first matching
                // row's state is used.
                if (cursor != null && cursor.getCount() > 0 && cursor.moveToNext()) {
                    settingState = cursor.getInt(cursor.getColumnIndex("setting_state"));
                    cursor.close();
                } else {
                    // otherwise check other apps, taking the first one that has a row
                    ContentResolver cr = context.getContentResolver();
                    List<String> availableLockScreenProviders = AppHelpers.lockScreenProviders(context);
                    if (availableLockScreenProviders.isEmpty()) {
                        settingState = 1;
                    } else {
                        // If no provider answers, settingState stays 1, and that value is still
                        // inserted below as this package's row.
                        settingState = 1;
                        Cursor providerCursor = null;
                        for (String uriStr : availableLockScreenProviders) {
                            // A provider that returns a null cursor or no rows is skipped, and its
                            // cursor is closed before the next URI is tried.
                            providerCursor = cr.query(Uri.parse(uriStr), null, null, null, null);
                            if (providerCursor != null && providerCursor.getCount() > 0 && providerCursor.moveToNext()) {
                                settingState = providerCursor.getInt(providerCursor.getColumnIndex("setting_state"));
                                break;
                            }
                            if (providerCursor != null) {
                                providerCursor.close();
                                providerCursor = null;
                            }
                        }
                        // After a break the matching cursor is still open, so it is closed here
                        // once its value has been read.
                        if (providerCursor != null) {
                            providerCursor.close();
                        }
                    }
                    // save the results
                    db.execSQL("insert into lockscreen"
                            + "('package_name', 'priority', 'setting_state')"
                            + " values(?, ?, ?)",
                            new Object[]{packageName, LockscreenPackages.getPackagePriorities().get(packageName), settingState});
                }
            }
        } catch (Exception e) {
            // An exception after a state was read keeps that state, because settingState is not
            // reset here.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                }
            }
        }

        // Any stored state other than 1, such as 0, means disabled.
        return settingState == 1;
    }
}
