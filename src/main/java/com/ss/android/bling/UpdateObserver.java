/*
 * Subscriber for the update-check result, created on every MainActivity resume; errors and
 * completion are handled by the inherited LogSubscriber methods.
 */
package com.ss.android.bling;

import android.text.TextUtils;
import android.view.View;

import com.ss.android.bling.beans.update.UpdateBeans;
import com.ss.android.bling.beans.update.UpdatePrompt;
import com.ss.android.bling.ui.widget.BadgeView;

import lorriren.model.AppModel;
import lorriren.model.data.AppUpdateInfo;

import solid.rx.LogSubscriber;

//有新版本时显示设置角标并弹出更新提示
final class UpdateObserver extends LogSubscriber {

    private MainActivity activity;

    UpdateObserver(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onNext(Object o) {

        AppUpdateInfo info = (AppUpdateInfo) o;

        UpdateBeans appBean = activity.appBean;
        boolean showUpdateDialog = true;

        // Null info, an empty appLink or a false ShowUpdateDialog flag each skips the whole block.
        if (info == null || TextUtils.isEmpty(info.appLink) || !appBean.appModel.getBooleanProperty(AppModel.Property.ShowUpdateDialog)) {
            showUpdateDialog = false;
        }

        if (showUpdateDialog) {
            ((BadgeView) activity.settingView.getTag(R.id.badge_tag)).setVisibility(View.VISIBLE);
            activity.updateAvailable = true;

            (new UpdatePrompt()).show(activity, info);
            // Clearing the flag after the prompt means later resumes skip this block until the
            // flag is set true again.
            activity.appBean.appModel.setBooleanProperty(AppModel.Property.ShowUpdateDialog, false);
        }
    }
}
