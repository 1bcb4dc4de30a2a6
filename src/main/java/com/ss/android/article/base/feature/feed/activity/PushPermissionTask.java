/*
 * Decides off the UI thread whether to show the push-permission dialog and which click handler it
 * gets. An in-app guide check and a system-level check are computed separately, and their
 * combination picks the image and listener. After any dialog is shown, both last-show timestamps
 * and the show count are updated in AppData and written to the "app_setting" preferences.
 */
package com.ss.android.article.base.feature.feed.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.bytedance.common.utility.compat.EditorCompat;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.utils.NotificationUtils;
import com.ss.android.feed.R;

final class PushPermissionTask extends AsyncTask {
    /**
     * Fragment that shows the dialog; the three listeners reach it through this field.
     */
    final ArticleRecentFragment outer;
    private Context context;

    PushPermissionTask(ArticleRecentFragment recentFragment, Context context) {
        this.outer = recentFragment;
        this.context = context;
    }

    @Override
    protected final Object doInBackground(Object[] objects) {
        boolean showSystemPushStatus = false;
        try {
            boolean showInAppPushStatus = outer.mAppData.needShowPushGuide();
            AppData appData = outer.mAppData;
            // The system check needs notification state 0 and fewer shows so far than
            // pushDlgMaxShowCount.
            boolean canShow = NotificationUtils.getNotificationState(appData.appContext) == 0
                    && appData.pushDlgShowCount < appData.pushDlgMaxShowCount;
            if (canShow) {
                long currentTime = System.currentTimeMillis();
                // Each window is days times 86,400,000 ms; with pushDlgIntervalDays at 3 it spans
                // 259,200,000 ms, and both windows must have passed before the system dialog can
                // show.
                boolean lessThanOneDay = currentTime - appData.pushDlgLastShowTime <= (long) appData.pushDlgIntervalDays * 86400000;
                // personal guide 在一个周期内也最多展示一次
                boolean lessThanPerDlgInterval = currentTime - appData.permissionDlgLastShowTime <= (long) appData.permissionDlgIntervalDays * 86400000;
                if (!lessThanOneDay && !lessThanPerDlgInterval) {
                    showSystemPushStatus = true;
                }
            }

            boolean showPush = showInAppPushStatus || showSystemPushStatus;
            if (!showPush) {
                return null;
            }
            // Both checks true gets the settings listener, in-app only gets the accept listener,
            // and system only gets the go-setting listener with an image chosen by
            // getPushGuideStyle.
            if (showInAppPushStatus && showSystemPushStatus) {
                outer.showPushPermissionDlg(context, R.drawable.img_popup_notice, new PushPermissionSettingsClickListener(this));
            } else if (showInAppPushStatus) {
                outer.showPushPermissionDlg(context, R.drawable.img_popup_notice, new PushPermissionAcceptClickListener(this));
            } else if (showSystemPushStatus) {
                outer.showPushPermissionDlg(context,
                        outer.mAppData.getPushGuideStyle() == 0 ? R.drawable.system_push_status : R.drawable.img_popup_notice
                        , new GoSettingClickListener(this));
            }
            // One timestamp goes into both fields, so both intervals restart from this show.
            outer.mAppData.permissionDlgLastShowTime = outer.mAppData.pushDlgLastShowTime = System.currentTimeMillis();
            SharedPreferences.Editor edit = outer.mAppData.appContext.getSharedPreferences("app_setting", Context.MODE_PRIVATE).edit();
            edit.putLong("push_dlg_show_last", outer.mAppData.pushDlgLastShowTime);
            edit.putLong("per_dlg_show_last", outer.mAppData.permissionDlgLastShowTime);
            EditorCompat.apply(edit);
            outer.mAppData.pushDlgShowCount++;
            SharedPreferences.Editor edit2 = outer.mAppData.appContext.getSharedPreferences("app_setting", Context.MODE_PRIVATE).edit();
            edit2.putInt("push_dlg_show_count", outer.mAppData.pushDlgShowCount);
            EditorCompat.apply(edit2);
        } catch (Throwable th) {
            th.printStackTrace();
        }
        return null;
    }
}
