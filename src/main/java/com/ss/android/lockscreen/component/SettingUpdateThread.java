/*
 * Pushes one lockscreen on/off value to every listed package on a background thread, writing
 * setting_state through each package's LockScreenProvider. packages and uris are parallel, count
 * entries long, built by SettingsBaseActivity.applyLockScreenToAll, and index n pairs a package
 * with its provider URI. Each package stays in the activity's pendingPackages until its write is
 * confirmed, either here or later through TmpActivity's result.
 */
package com.ss.android.lockscreen.component;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

final class SettingUpdateThread extends Thread
{
    final SettingsBaseActivity activity;
    private boolean lockScreen;
    private List packages;
    private String[] uris;
    private int count;

    SettingUpdateThread(final SettingsBaseActivity activity, final boolean lockScreen, final List packages, final int count, final String[] uris) {
        this.activity = activity;
        this.lockScreen = lockScreen;
        this.packages = packages;
        this.count = count;
        this.uris = uris;
    }

    @Override
    public final void run() {
        final ContentResolver contentResolver = this.activity.getContentResolver();
        final ContentValues contentValues = new ContentValues();
        int n2;
        if (this.lockScreen) {
            n2 = 1;
        }
        else {
            n2 = 0;
        }
        contentValues.put("setting_state", n2);
        (this.activity.pendingPackages = new ArrayList<String>(3)).addAll(this.packages);
        for (int n = 0; n < this.count; ++n) {
            try {
                final int update = contentResolver.update(Uri.parse(this.uris[n]), contentValues, "package_name = ?", new String[] { (String)this.packages.get(n) });
                // A negative count means the provider couldn't resolve the URI or had no database.
                // Other packages then apply the value themselves through TmpActivity, but this
                // package is never sent there.
                if (update < 0) {
                    if (!TextUtils.equals((CharSequence)this.packages.get(n), (CharSequence)this.activity.getPackageName())) {
                        this.activity.startTmpActivity((String)this.packages.get(n), this.lockScreen);
                    }
                }
                else {
                    this.activity.pendingPackages.remove(this.packages.get(n));
                    this.activity.runOnUiThread(new SettingUpdateCallback(this));
                }
            }
            catch (Exception ex) {
                // the package's provider could not be reached, let its own activity apply the setting
                this.activity.startTmpActivity((String)this.packages.get(n), this.lockScreen);
            }
        }
    }
}
