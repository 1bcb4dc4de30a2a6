/*
 * Single shared adapter that receives activity lifecycle, activity-result, app-log session, config
 * and update callbacks and forwards each one to the same-named method on the object returned by
 * AbstractAppData.getInstance2(). It keeps no state of its own, so every call looks the instance
 * up again and any ordering rules belong to the receiver. Callers register the one stateless
 * INSTANCE with each hook interface.
 */
package com.ss.android.newmedia.widget;

import android.app.Activity;
import android.content.Intent;

import com.ss.android.common.app.ActivityHooks;
import com.ss.android.common.applog.AppLog;
import com.ss.android.newmedia.AbstractAppData;
import com.ss.android.newmedia.AppLogWaiter;
import com.ss.android.update.UpdateHelper;

import org.json.JSONObject;

public final class AppLifecycleDispatcher implements ActivityHooks.ActivityListener, ActivityHooks.ResultHandler,
        AppLog.SessionHook, AppLog.ConfigUpdateListener, UpdateHelper.UpdateHook {
    public static final AppLifecycleDispatcher INSTANCE = new AppLifecycleDispatcher();

    @Override
    public final boolean handleActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {
        return AbstractAppData.getInstance2().onActivityResult(activity, requestCode, resultCode, intent);
    }

    @Override
    public final void packImpressions(long time, String name, JSONObject json) {
        AbstractAppData.getInstance2().packImpressions(time, name, json);
    }

    @Override
    public final void setUpdateEnabled(boolean enable) {
        AbstractAppData.getInstance2().setUpdateEnabled(enable);
    }

    @Override
    public final void flushStats() {
        AbstractAppData.getInstance2().flushStats();
    }

    @Override
    public final void onAppLogReady() {
        // Calls getInstance2() before AppLogWaiter.signal(), so the lookup has completed before
        // any waiter is released.
        AbstractAppData.getInstance2();
        AppLogWaiter.signal();
    }

    @Override
    public final void checkAppTrack() {
        AbstractAppData.getInstance2().checkAppTrack();
    }

    @Override
    public final void scheduleUpdateCheck() {
        AbstractAppData.getInstance2().scheduleUpdateCheck();
    }

    @Override
    public final void onConfigReceived(JSONObject json) {
        AbstractAppData.getInstance2().onConfigReceived(json);
    }

    @Override
    public final void onSessionStart(long startTime) {
        AbstractAppData.getInstance2().onSessionStart(startTime);
    }

    @Override
    public final void onActivityResumed(Activity activity) {
        AbstractAppData.getInstance2().onActivityResumed(activity);
    }

    @Override
    public final void onActivityPaused(Activity activity) {
        AbstractAppData.getInstance2().onActivityPaused(activity);
    }

    @Override
    public final void onUpdateFinished() {
        // Only performs the getInstance2() lookup; nothing is forwarded for this callback.
        AbstractAppData.getInstance2();
    }
}
