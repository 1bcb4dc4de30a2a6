/*
 * Save-button handler: it starts SavePictureTask on a new thread named "savePic", then dismisses
 * the dialog if its activity is alive and it is showing.
 */
package com.ss.android.article.base.feature.detail.view;

import android.view.View;

import com.bytedance.common.utility.concurrent.NamedThread;

final class SavePictureClickListener implements View.OnClickListener {
    final ImageActionDialog dialog;

    SavePictureClickListener(ImageActionDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        Runnable task = new SavePictureTask(this);
        new NamedThread(task, "savePic", true).start();
        if (dialog.isActivityAlive() && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
