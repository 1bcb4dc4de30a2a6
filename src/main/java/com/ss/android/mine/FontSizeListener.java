/*
 * Dialog listener for the font size choices: closes the dialog, then hands the picked list
 * position to the activity's setFontSize.
 */
package com.ss.android.mine;

import android.content.DialogInterface;

final class FontSizeListener implements DialogInterface.OnClickListener {

    private BaseSettingActivity activity;

    FontSizeListener(BaseSettingActivity baseSettingActivity) {
        activity = baseSettingActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
        activity.setFontSize(which);
    }
}
