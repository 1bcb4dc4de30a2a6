/*
 * Base for settings screens that switch the lock screen on or off across this app and the sibling
 * packages that host the same component. applyLockScreenToAll gathers the targets, shows a
 * progress dialog and starts SettingUpdateThread. Provider writes and TmpActivity replies both
 * strike confirmed packages from pendingPackages and call checkAllDone. When that list empties,
 * the dialog closes, refreshLockState runs and the lock screen launches if now active; an 8 second
 * timer refreshes anyway if that never happens.
 */
package com.ss.android.lockscreen.component;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.annotation.CallSuper;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;

import com.ss.android.common.util.AppHelpers;

import com.ss.android.lockscreen.LockscreenManager;
import com.ss.android.lockscreen.activity.lock.LockScreenActivity;

import java.util.ArrayList;
import java.util.List;

public abstract class SettingsBaseActivity extends FragmentActivity
{
    private ProgressDialog progressDialog;
    /**
     * Set by checkAllDone once no package is pending; it stops the 8 second fallback from
     * refreshing a second time.
     */
    private boolean finished;
    /**
     * Packages still waiting to confirm the new setting. SettingUpdateThread fills the list, and
     * both that thread and onActivityResult shrink it.
     */
    List<String> pendingPackages;

    public abstract void refreshLockState();

    @CallSuper
    protected void onResume() {
        super.onResume();
        Log.e("LockDebug", "11");
        final LockscreenManager instance = LockscreenManager.getInstance();
        instance.isLockscreenActive();
        this.refreshLockState();
    }

    public final void applyLockScreenToAll(final boolean b) {
        final List<String> m = AppHelpers.lockScreenHosts(this);
        final ArrayList<Object> list = new ArrayList<Object>();
        for (final String s : m) {
            final Intent intent = new Intent();
            intent.setClassName(s, "com.ss.android.lockscreen.component.TmpActivity");
            // Only hosts whose TmpActivity resolves on this device are kept, so each target can
            // use the fallback path; this package is appended last without that check.
            if (this.getPackageManager().resolveActivity(intent, 0) == null) {
                continue;
            }
            list.add(s);
        }
        list.add(this.getPackageName());
        final int size = list.size();
        final String[] array = new String[size];
        for (int i = 0; i < size; ++i) {
            array[i] = "content://" + (String)list.get(i) + ".lockscreen/lockscreen/";
        }
        (this.progressDialog = new ProgressDialog((Context)this)).setMessage((CharSequence)"\u6b63\u5728\u8bbe\u7f6e...");
        this.progressDialog.show();
        final Handler handler = new Handler();
        final SettingsBaseActivity settingsBaseActivity = this;
        // Fallback after 8 seconds: closes the dialog. If checkAllDone never found an empty list,
        // it refreshes the state anyway and opens LockScreenActivity when the lock screen is being
        // switched on.
        handler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                if (settingsBaseActivity.progressDialog != null && settingsBaseActivity.progressDialog.isShowing()) {
                    settingsBaseActivity.progressDialog.dismiss();
                }
                if (settingsBaseActivity.finished) {
                    return;
                }
                Log.e("LockDebug", "22");
                settingsBaseActivity.refreshLockState();
                if (b) {
                    settingsBaseActivity.startActivity(new Intent((Context)settingsBaseActivity, (Class)LockScreenActivity.class));
                }
            }
        }, 8000L);
        new SettingUpdateThread(this, b, list, size, array).start();
    }

    public final void startTmpActivity(final String packageName, final boolean b) {
        final Intent intent = new Intent();
        final ComponentName component = new ComponentName(packageName, "com.ss.android.lockscreen.component.TmpActivity");
        intent.setComponent(component);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // setting_sync carries the value as 1 or 0, which TmpActivity writes into its own table.
        // Request code 666 routes the reply back to onActivityResult.
        intent.putExtra("setting_sync", b ? 1 : 0);
        this.startActivityForResult(intent, 666);
    }

    @CallSuper
    protected void onActivityResult(final int n, final int n2, final Intent intent) {
        super.onActivityResult(n, n2, intent);
        // Only replies to request 666 with RESULT_OK and data count; the reply's result extra
        // names the package that applied the setting.
        if (n == 666 && n2 == Activity.RESULT_OK && intent != null) {
            final String stringExtra = intent.getStringExtra("result");
            if (!TextUtils.isEmpty((CharSequence)stringExtra)) {
                this.pendingPackages.remove(stringExtra);
            }
            this.checkAllDone();
        }
    }

    final void checkAllDone() {
        this.finished = false;
        if (this.pendingPackages == null || this.pendingPackages.isEmpty()) {
            this.finished = true;
            if (this.progressDialog != null && this.progressDialog.isShowing()) {
                this.progressDialog.dismiss();
            }
            Log.e("LockDebug", "33");
            final LockscreenManager instance = LockscreenManager.getInstance();
            instance.isLockscreenActive();
            this.refreshLockState();
            final LockscreenManager instance2 = LockscreenManager.getInstance();
            if (instance2.isLockscreenActive()) {
                LockscreenManager.getInstance().launchLockScreen((Context)this);
            }
        }
    }
}
