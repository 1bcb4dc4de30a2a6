/*
 * Wraps a click callback for a PermissionAlertDialog2 button: logs "pop" with the dialog's
 * statsKey plus "_open", runs the callback, then closes the dialog through dismissIfSafe.
 */
package com.ss.android.article.base.feature.app;

import android.view.View;

import com.ss.android.common.event.EventLogger;

public final class PermissionDialogClickListener implements View.OnClickListener {
    private PermissionAlertDialog2 dialog;

    private View.OnClickListener listener;

    public PermissionDialogClickListener(PermissionAlertDialog2 dialog_, View.OnClickListener listener_) {
        dialog = dialog_;
        listener = listener_;
    }

    @Override
    public void onClick(View view) {
        EventLogger.onEvent(dialog.context, "pop", dialog.statsKey + "_open");
        listener.onClick(view);
        dialog.dismissIfSafe();
    }
}
