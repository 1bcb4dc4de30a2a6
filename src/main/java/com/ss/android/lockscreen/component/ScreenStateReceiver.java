/*
 * Reacts to screen broadcasts only while the lock screen feature is active. Screen off launches
 * the lock screen at once, and screen on schedules ScreenOnTask on the main looper 500 ms later.
 * USER_PRESENT and any other action are ignored.
 */
package com.ss.android.lockscreen.component;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.ss.android.lockscreen.LockscreenManager;

public final class ScreenStateReceiver extends BroadcastReceiver
{
    @Override
    public final void onReceive(final Context context, final Intent intent) {
        if (LockscreenManager.getInstance().isLockscreenActive()) {
            if ("android.intent.action.SCREEN_OFF".equals(intent.getAction())) {
                LockscreenManager.getInstance().launchLockScreen(context);
                this.abortBroadcast();
            }
            else if ("android.intent.action.SCREEN_ON".equals(intent.getAction())) {
                new Handler(context.getMainLooper()).postDelayed((Runnable)new ScreenOnTask(context), 500L);
            }
        }
    }
}
