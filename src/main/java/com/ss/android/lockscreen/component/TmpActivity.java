/*
 * Applies a lockscreen setting sent by another package's SettingsBaseActivity inside this package.
 * It reads setting_sync, which is 0 when absent, and initialises LockscreenManager. Then, on a
 * background thread, it writes the value into every row of its own lockscreen table. It finishes
 * with RESULT_OK and returns its package name as result, so the caller can strike it from
 * pendingPackages.
 */
package com.ss.android.lockscreen.component;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.ss.android.lockscreen.LockscreenManager;
import com.ss.android.lockscreen.database.SettingDatabase;

public class TmpActivity extends Activity
{
    protected void onCreate(@Nullable final Bundle bundle) {
        super.onCreate(bundle);
        final int intExtra = this.getIntent().getIntExtra("setting_sync", 0);
        LockscreenManager.getInstance().init(this.getApplicationContext());
        new Thread() {
            @Override
            public final void run() {
                final SQLiteDatabase writableDatabase = SettingDatabase.getInstance(TmpActivity.this.getApplicationContext()).getWritableDatabase();
                final ContentValues contentValues = new ContentValues();
                contentValues.put("setting_state", intExtra);
                try {
                    // The null selection updates all rows. A failed write is swallowed, so the
                    // caller still gets RESULT_OK.
                    writableDatabase.update("lockscreen", contentValues, (String)null, (String[])null);
                }
                catch (Exception ex) {}
                final Activity activity = TmpActivity.this;
                final Intent intent = new Intent();
                intent.putExtra("result", activity.getPackageName());
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            }
        }.start();
    }
}
