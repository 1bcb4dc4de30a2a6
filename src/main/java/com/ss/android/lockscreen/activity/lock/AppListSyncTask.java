/*
 * Fetches a package-to-priority map from the server on the calling thread and applies it to the
 * lockscreen package priorities. The request goes through the manager's observer. The parsed map
 * then replaces the map held by LockscreenPackages. When the server's value for the running
 * package differs from the stored one, that value is also written into the "lockscreen" table and
 * startDaemon is called before the table update.
 */
package com.ss.android.lockscreen.activity.lock;

import com.ss.android.common.util.UrlUtils;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.util.ArrayMap;

import com.ss.android.common.util.AppHelpers;

import com.ss.android.common.util.MiscHelpers;
import com.ss.android.lockscreen.LockscreenManager;
import com.ss.android.lockscreen.LockscreenPackages;
import com.ss.android.lockscreen.database.SettingDatabase;

import org.json.JSONException;
import org.json.JSONObject;

public final class AppListSyncTask implements Runnable {

    private Context context;

    public AppListSyncTask(Context context) {
        this.context = context;
    }

    @Override
    public final void run() {
        // Without an observer the request cannot be made, so the task ends and the current
        // priorities stay as they are.
        if (LockscreenManager.getInstance().observer == null) {
            return;
        }
        Context requestContext = context;
        StringBuilder urlBuilder = new StringBuilder(UrlUtils.buildApiUrl("/data/stream/tt_sl/app_list/v1/?"));
        AppHelpers.appendCommonParams(urlBuilder, requestContext);
        String response = LockscreenManager.getInstance().observer.get(urlBuilder.toString());
        if (MiscHelpers.isEmpty(response)) {
            return;
        }
        try {
            // An empty map from the server leaves the existing priorities in place.
            ArrayMap<String, Integer> priorities = AppHelpers.appPriorities(new JSONObject(response));
            if (priorities.isEmpty()) return;
            String packageName = requestContext.getPackageName();
            // Both maps must know this package; if either lacks it, the task returns before the
            // whole-map replacement below, so nothing changes.
            if ((priorities.get(packageName) == null)
                    || (LockscreenPackages.getPackagePriorities().get(packageName) == null)) {
                return;
            }
            // equals compares the boxed values rather than the references. For example, server 5
            // and stored 3: the local entry becomes 5, startDaemon runs, then the row for this
            // package gets priority 5.
            if (!priorities.get(packageName).equals(LockscreenPackages.getPackagePriorities().get(packageName))) {
                int priority = priorities.get(packageName).intValue();
                LockscreenPackages.getPackagePriorities().put(packageName, priority);
                LockscreenManager.getInstance().startDaemon();
                SQLiteDatabase database = SettingDatabase.getInstance(requestContext)
                        .getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("priority", Integer.valueOf(priority));
                database.update("lockscreen", values, "package_name=?",
                        new String[]{packageName});
            }
            // This runs whether or not this package's value changed, so the server's map replaces
            // the whole local map.
            LockscreenPackages.setPackagePriorities(priorities);
            return;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
