/*
 * Handles taps on the album's close button. It logs a "video"/"close_album" event with the current
 * item id, turns off the notify view of the album's detail when both exist, and then dismisses the
 * dialog.
 */
package com.ss.android.article.base.ui;

import android.view.View;

import com.ss.android.common.dialog.BaseDialog;
import com.ss.android.common.event.EventLogger;

final class CloseClickListener implements View.OnClickListener {

    private VideoAlbumDialog dialog;

    CloseClickListener(final VideoAlbumDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(final View v) {
        BaseDialog baseDialog = dialog;
        // When activityRef is null, the event is logged with a null context.
        EventLogger.onEvent(baseDialog.activityRef != null ? baseDialog.activityRef.get() : null,
                "video", "close_album", dialog.currentItemId, 0L);
        // Both album and its detail may be null; dismissal still happens either way.
        if (dialog.album != null && dialog.album.detail != null) {
                dialog.album.detail.toggleNotifyView(false);
        }
        dialog.dismiss();
    }
}
