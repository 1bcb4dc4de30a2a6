/*
 * Dialog listener for the comment mode choices: closes the dialog and passes the picked list
 * position to the activity's setListCommentMode.
 */
package com.ss.android.mine;

import android.content.DialogInterface;

final class CommentModeListener implements DialogInterface.OnClickListener {

    private BaseSettingActivity activity;

    CommentModeListener(BaseSettingActivity baseSettingActivity) {
        activity = baseSettingActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
        activity.setListCommentMode(which);
    }
}
