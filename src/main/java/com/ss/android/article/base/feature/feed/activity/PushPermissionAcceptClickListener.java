/*
 * Click handler used when only the in-app push guide applies: it turns notifications on in
 * MessageConfig and tells AppData that push was enabled, without opening settings.
 */
package com.ss.android.article.base.feature.feed.activity;

import android.view.View;

import com.ss.android.newmedia.message.MessageConfig;

/**
 * 点击允许处理
 *
 */
final class PushPermissionAcceptClickListener implements View.OnClickListener {
    private PushPermissionTask task;

    PushPermissionAcceptClickListener(PushPermissionTask pushPermissionTask) {
        this.task = pushPermissionTask;
    }
    @Override
    public final void onClick(View view) {
        MessageConfig.getInstance().setNotifyEnabled(Boolean.valueOf(true));
        task.outer.mAppData.onPushEnabled();
    }
}
