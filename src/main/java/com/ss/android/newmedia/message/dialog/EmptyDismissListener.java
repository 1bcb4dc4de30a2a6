/*
 * Dismiss listener for dialogs whose callback does nothing when the dialog closes.
 */
package com.ss.android.newmedia.message.dialog;

import android.content.DialogInterface;

public final class EmptyDismissListener implements DialogInterface.OnDismissListener {
    @Override
    public final void onDismiss(DialogInterface dialog) {
    }
}
