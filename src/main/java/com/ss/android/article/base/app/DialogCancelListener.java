/*
 * Dialog listener that dismisses the stored location callback when the dialog is cancelled.
 * Showing or dismissing the dialog does nothing.
 */
package com.ss.android.article.base.app;

import android.content.DialogInterface;

import com.ss.android.common.location.LocationCallback;
import com.ss.android.newmedia.widget.DialogEventListener;

final class DialogCancelListener implements DialogEventListener {
    private LocationCallback callback;

    DialogCancelListener(LocationCallback callback) {
        super();
        this.callback = callback;
    }

    @Override
    public final void onShow(DialogInterface dialog) {
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Cancellation is the only dialog event forwarded to the callback.
        this.callback.dismiss();
    }
}
