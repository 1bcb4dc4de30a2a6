/*
 * Checks the contract between TmpActivity and the provider that other lock-screen apps read.
 * sharedState queries this app's lockscreen provider for the row of its own package and returns
 * setting_state, or -1 when no row exists. The test first waits for that row to read 1. It then
 * starts TmpActivity with setting_sync 0 and then 1. Each time the activity must finish with
 * RESULT_OK and a result extra naming this package, and the stored state must equal the value
 * sent.
 */
package com.ss.android.lockscreen.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import com.ss.android.article.base.feature.FeedTestServer;
import com.ss.android.lockscreen.database.SettingDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Another lock-screen app's settings screen switches this app's lock screen through its
 * TmpActivity: the state is stored, the other apps read it through this app's provider, and the
 * activity answers with this app's package.
 */
@RunWith(RobolectricTestRunner.class)
public class TmpActivityTest {
    /** This app's lock screen state as the other lock-screen apps read it (their SettingDatabase). */
    public static int sharedState(Context context) {
        // The authority is the package name plus .lockscreen, and rows are selected by
        // package_name, so only this app's row is read; try-with-resources closes the cursor on
        // every path.
        try (Cursor cursor = context.getContentResolver().query(Uri.parse("content://" + context.getPackageName()
                + ".lockscreen/lockscreen/"), null, "package_name=?", new String[]{context.getPackageName()}, null)) {
            // No row gives -1, which is neither 0 nor 1, so a check for either value fails instead
            // of matching by accident.
            return cursor.moveToNext() ? cursor.getInt(cursor.getColumnIndex("setting_state")) : -1;
        }
    }

    @Test
    public void anotherAppsSettingIsStoredAndAnswered() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // the app stores its row as it reads its switch (alone, no earlier test's lock screen has), once
        // the table is made (on a thread of the database's start)
        assertTrue(FeedTestServer.await(() -> {
            // The read runs again on every poll, because reading the switch is what stores the
            // row. The query throws SQLiteException while the table is still missing, and that
            // counts as not ready yet.
            SettingDatabase.isLockScreenEnabled();
            try {
                return sharedState(app) == 1;
            } catch (SQLiteException noTableYet) {
                return false;
            }
        }));
        // 0 comes first: the state is already 1 after the wait, so sending 0 proves a real change,
        // and 1 then proves it can be set back.
        for (int state : new int[]{0, 1}) {
            // as SettingsBaseActivity.startTmpActivity starts it
            Intent intent = new Intent().setComponent(new ComponentName(app.getPackageName(), TmpActivity.class.getName()))
                    .setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION).putExtra("setting_sync", state);
            Activity tmp = Robolectric.buildActivity(TmpActivity.class, intent).setup().get();
            // Finishing may follow a background step, so it is awaited before the result code and
            // the result intent are read.
            assertTrue(FeedTestServer.await(tmp::isFinishing));
            assertEquals(Activity.RESULT_OK, shadowOf(tmp).getResultCode());
            assertEquals(app.getPackageName(), shadowOf(tmp).getResultIntent().getStringExtra("result"));
            assertEquals(state, sharedState(app));
        }
    }
}
