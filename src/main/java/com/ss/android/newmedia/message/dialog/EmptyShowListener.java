/*
 * Show listener whose callback does nothing when the dialog appears.
 */
package com.ss.android.newmedia.message.dialog;

import android.content.DialogInterface;

public final class EmptyShowListener implements DialogInterface.OnShowListener {
    @Override
    public final void onShow(DialogInterface dialog) {
    }
}
