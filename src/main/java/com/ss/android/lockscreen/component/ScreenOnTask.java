/*
 * Runs shortly after the screen turns on and reports lock screen analytics through
 * AppHelpers.onEvent. It checks the top activity of the foremost task to tell whether
 * LockScreenActivity is what the user sees, then sends a lockscreen_on event. When
 * ScreenCell.EMPTY is set, it also sends a lockscreen_show event describing that cell. Nothing is
 * sent unless LockScreenActivity.isActive is true and LockscreenManager has a listener.
 */
package com.ss.android.lockscreen.component;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import com.ss.android.common.util.AppHelpers;

import com.ss.android.lockscreen.LockscreenManager;
import com.ss.android.lockscreen.activity.lock.LockScreenActivity;
import com.ss.android.lockscreen.http.data.ScreenCell;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

final class ScreenOnTask implements Runnable
{
    private Context context;

    ScreenOnTask(final Context context) {
        this.context = context;
    }

    @Override
    public final void run() {
        final ActivityManager activityManager = (ActivityManager)this.context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null && LockScreenActivity.isActive) {
            // Asks only for the single most recent task; a null or empty list ends the run with no
            // events.
            final List<ActivityManager.RunningTaskInfo> runningTasks = activityManager.getRunningTasks(1);
            if (runningTasks == null || runningTasks.isEmpty()) {
                return;
            }
            final String className = runningTasks.get(0).topActivity.getClassName();
            final LockscreenManager.Listener listener = LockscreenManager.getInstance().listener;
            if (listener != null) {
                final JSONObject jsonObject = new JSONObject();
                String s;
                // "top" requires LockScreenActivity to be both the top activity class and flagged
                // foreground. Any other activity on top, or a lock screen in the background,
                // counts as "cover".
                if (TextUtils.equals((CharSequence)className, (CharSequence)LockScreenActivity.class.getName()) && LockScreenActivity.isForeground) {
                    s = "top";
                }
                else {
                    s = "cover";
                }
                try {
                    // If a JSONException occurs, the keys already put stay in the object and the
                    // event is still sent.
                    jsonObject.put("lock_screen_type", (Object)(AppHelpers.isKeyguardSecure(this.context) ? "need_password" : "no_password"));
                    jsonObject.put("turn_on_type", (Object)s);
                    jsonObject.put("top_activity", (Object)className);
                }
                catch (JSONException ex) {
                    ex.printStackTrace();
                }
                AppHelpers.onEvent("lockscreen_on", jsonObject);
            }
            final ScreenCell empty = ScreenCell.EMPTY;
            if (empty != null && listener != null) {
                final JSONObject jsonObject2 = new JSONObject();
                try {
                    // The IDs are sent as strings, and hasVideo picks "video" over "article" for
                    // group_type.
                    jsonObject2.put("group_id", (Object)String.valueOf(empty.groupId));
                    jsonObject2.put("item_id", (Object)String.valueOf(empty.itemId));
                    jsonObject2.put("group_type", (Object)(empty.hasVideo ? "video" : "article"));
                }
                catch (JSONException ex2) {
                    ex2.printStackTrace();
                }
                AppHelpers.onEvent("lockscreen_show", jsonObject2);
            }
        }
    }
}
