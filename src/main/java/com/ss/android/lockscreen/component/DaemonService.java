/*
 * Keeps the system keyguard switched off while the service runs. When the lock screen feature is
 * on, it also listens for screen on, screen off and user-present broadcasts through
 * ScreenStateReceiver. onStartCommand disables the keyguard through a lock object held in
 * AppHelpers and registers the receiver. onDestroy reenables the keyguard through that same shared
 * object and unregisters the receiver.
 */
package com.ss.android.lockscreen.component;

import android.app.KeyguardManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.ss.android.common.util.AppHelpers;

import com.ss.android.lockscreen.LockscreenManager;
import com.ss.android.lockscreen.LockscreenPackages;

public class DaemonService extends Service
{
    /**
     * True exactly while receiver is registered with this service. It guards unregisterReceiver,
     * which throws for a receiver that isn't registered.
     */
    private boolean registered = false;
    private BroadcastReceiver receiver;

    @Nullable
    public IBinder onBind(final Intent intent)
    {
        return null;
    }

    public void onDestroy()
    {
        super.onDestroy();
        if (AppHelpers.keyguardManager == null || AppHelpers.keyguardLock == null) {
            AppHelpers.keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
            AppHelpers.keyguardLock = AppHelpers.keyguardManager.newKeyguardLock("" + System.currentTimeMillis());
        }
        try {
            AppHelpers.keyguardLock.reenableKeyguard();
        }
        catch (SecurityException e) {
            e.printStackTrace();
        }
        unregisterScreenReceiver();
    }

    public int onStartCommand(final Intent intent, final int flags, final int startId)
    {
        if (AppHelpers.keyguardManager == null || AppHelpers.keyguardLock == null) {
            AppHelpers.keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
            AppHelpers.keyguardLock = AppHelpers.keyguardManager.newKeyguardLock("" + System.currentTimeMillis());
        }
        try {
            // This call needs the DISABLE_KEYGUARD permission; without it the SecurityException is
            // only logged and startup carries on.
            AppHelpers.keyguardLock.disableKeyguard();
        }
        catch (SecurityException e) {
            e.printStackTrace();
        }
        if (LockscreenManager.getInstance().isLockscreenActive()) {
            // Dropping any earlier registration first leaves registered false, so each start
            // registers one fresh receiver instead of stacking duplicates.
            unregisterScreenReceiver();
            if (!registered) {
                receiver = new ScreenStateReceiver();
                final IntentFilter intentFilter = new IntentFilter();
                // The filter priority comes from the per-package priority map and falls back to
                // 999 when this package has no entry.
                final Integer n = LockscreenPackages.getPackagePriorities().get(getPackageName());
                int priority;
                if (n == null) {
                    priority = 999;
                }
                else {
                    priority = n;
                }
                intentFilter.setPriority(priority);
                intentFilter.addAction("android.intent.action.SCREEN_ON");
                intentFilter.addAction("android.intent.action.SCREEN_OFF");
                intentFilter.addAction("android.intent.action.USER_PRESENT");
                registerReceiver(receiver, intentFilter);
                registered = true;
            }
        }
        // 2 is START_NOT_STICKY: if the system kills the service, it isn't recreated until
        // something starts it again.
        return 2;
    }

    private void unregisterScreenReceiver() {
        if (registered) {
            unregisterReceiver(receiver);
            registered = false;
        }
    }
}
