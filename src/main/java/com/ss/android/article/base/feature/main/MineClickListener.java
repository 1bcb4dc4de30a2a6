/*
 * Opens the mine screen: logs an enter_tab event with tab_name mine, then starts the activity
 * named by a class string. Any Throwable, for example ActivityNotFoundException when that class is
 * not declared, is printed and swallowed, so the click does not crash the app.
 */
package com.ss.android.article.base.feature.main;

import android.content.Intent;
import android.view.View;

import com.ss.android.common.util.AppHelpers;

final class MineClickListener implements View.OnClickListener {
    private MainActivity2 activity;

    MineClickListener(MainActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        try {
            AppHelpers.onEvent("enter_tab",
                new com.bytedance.article.common.util.JsonBuilder().put("tab_name", "mine").json);
            Intent it = new Intent();
            it.setClassName(activity, "com.ss.android.mine.MineActivity");
            activity.startActivity(it);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
