/*
 * Click handler used when both the in-app guide and the system-level check apply: it enables
 * notifications in MessageConfig, reports that to AppData, then opens settings through the
 * fragment.
 */
package com.ss.android.article.base.feature.feed.activity;

import android.view.View;

import com.ss.android.newmedia.message.MessageConfig;

/**
 * 点击设置按钮的处理
 *
 */
final class PushPermissionSettingsClickListener implements View.OnClickListener {
    private PushPermissionTask task;

    PushPermissionSettingsClickListener(PushPermissionTask pushPermissionTask) {
        this.task = pushPermissionTask;
    }
    @Override
    public final void onClick(View view) {
        MessageConfig.getInstance().setNotifyEnabled(Boolean.valueOf(true));
        task.outer.mAppData.onPushEnabled();
        task.outer.goSetting();
    }
}
