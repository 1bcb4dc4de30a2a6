/*
 * Observable source that shows the update prompt. Forced updates get a one-button TipDialog that
 * cannot be dismissed, and other updates get a ConfirmDialog with accept and decline buttons that
 * can be cancelled. Both dialogs take their title and description from info, and a
 * SubscriberListener passes the user's choice to the subscriber, which UpdatePrompt reads as a
 * Boolean.
 */
package com.ss.android.bling.beans.update;

import android.app.Activity;

import rx.Observable.OnSubscribe;
import com.ss.android.bling.R;
import com.ss.android.bling.ui.widget.dialogs.ConfirmDialog;
import com.ss.android.bling.ui.widget.dialogs.TipDialog;

import lorriren.model.data.AppUpdateInfo;

import rx.Subscriber;

final class UpdateDialogAction implements OnSubscribe {

    private final AppUpdateInfo info;
    private final Activity activity;

    UpdateDialogAction(AppUpdateInfo info, Activity activity) {
        this.info = info;
        this.activity = activity;
    }

    @Override
    public void call(Object o) {
        Subscriber subscriber = (Subscriber) o;
        // A forced update leaves no way to close the dialog except its single button.
        if (info.isForce()) {
            TipDialog dialog = new TipDialog(activity);
            dialog.ivImage.setImageResource(R.drawable.img_update);
            dialog.tvTitle.setText(info.title);
            dialog.tvDescription1.setText(info.desc1);
            dialog.btnPositive.setText(
                    dialog.getContext().getString(R.string.settings_alert_willUpgrade_primaryButton));

            dialog.listener = new TipDialog.SubscriberListener(dialog, subscriber);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.show();
        } else {
            ConfirmDialog dialog = new ConfirmDialog(activity);
            dialog.ivImage.setImageResource(R.drawable.img_update);
            dialog.tvTitle.setText(info.title);
            dialog.tvDescription1.setText(info.desc1);
            dialog.btnPositive.setText(
                    dialog.getContext().getString(R.string.settings_alert_willUpgrade_primaryButton));
            dialog.btnNegative.setText(
                    dialog.getContext().getString(R.string.settings_alert_willUpgrade_secondaryButton));

            dialog.listener = new ConfirmDialog.SubscriberListener(dialog, subscriber);
            // An optional update can be dismissed with back or an outside touch as well as the
            // decline button.
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }
    }
}
