/*
 * Dialog listener for the refresh mode choices: dismisses the dialog, then passes the picked list
 * position to the activity's setRefreshListMode.
 */
package com.ss.android.mine;

import android.content.DialogInterface;

final class RefreshModeListener implements DialogInterface.OnClickListener {

    private BaseSettingActivity activity;

    RefreshModeListener(BaseSettingActivity baseSettingActivity) {
        activity = baseSettingActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
        activity.setRefreshListMode(which);
    }

}
