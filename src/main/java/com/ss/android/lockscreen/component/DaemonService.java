package com.ss.android.lockscreen.component;

import android.app.KeyguardManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.support.annotation.Nullable;

import bolts.AppLinkNavigation;

import com.ss.android.lockscreen.LockscreenManager;
import com.ss.android.lockscreen.LockscreenPackages;

public class DaemonService extends Service
{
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
        if (AppLinkNavigation.r_2 == null || AppLinkNavigation.s == null) {
            AppLinkNavigation.r_2 = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
            AppLinkNavigation.s = AppLinkNavigation.r_2.newKeyguardLock("" + System.currentTimeMillis());
        }
        try {
            AppLinkNavigation.s.reenableKeyguard();
        }
        catch (SecurityException e) {
            e.printStackTrace();
        }
        unregisterScreenReceiver();
    }

    public int onStartCommand(final Intent intent, final int flags, final int startId)
    {
        if (AppLinkNavigation.r_2 == null || AppLinkNavigation.s == null) {
            AppLinkNavigation.r_2 = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
            AppLinkNavigation.s = AppLinkNavigation.r_2.newKeyguardLock("" + System.currentTimeMillis());
        }
        try {
            AppLinkNavigation.s.disableKeyguard();
        }
        catch (SecurityException e) {
            e.printStackTrace();
        }
        if (LockscreenManager.getInstance().isLockscreenActive()) {
            unregisterScreenReceiver();
            if (!registered) {
                receiver = new ScreenStateReceiver();
                final IntentFilter intentFilter = new IntentFilter();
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
        return 2;
    }

    private void unregisterScreenReceiver() {
        if (registered) {
            unregisterReceiver(receiver);
            registered = false;
        }
    }
}
