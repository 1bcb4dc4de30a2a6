/*
 * Click handler for a dialog button that only opens settings through the fragment held by the
 * PushPermissionTask that created it.
 */
package com.ss.android.article.base.feature.feed.activity;

import android.view.View;

/**
 * 只有设置按钮的点击处理
 *
 */
final class GoSettingClickListener implements View.OnClickListener {
    private PushPermissionTask task;

    GoSettingClickListener(PushPermissionTask pushPermissionTask) {
        this.task = pushPermissionTask;
    }
    @Override
    public final void onClick(View view) {
        task.outer.goSetting();
    }
}
