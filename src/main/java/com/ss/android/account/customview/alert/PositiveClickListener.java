/*
 * Forwards a view click to a dialog click listener as a BUTTON_POSITIVE click on the given
 * CustomAlertDialog. With a null listener the click does nothing and the dialog stays open.
 */
package com.ss.android.account.customview.alert;

import android.content.DialogInterface;
import android.view.View;

public final class PositiveClickListener implements View.OnClickListener {
    private CustomAlertDialog dialog;
    private DialogInterface.OnClickListener listener;

    public PositiveClickListener(CustomAlertDialog dialog, DialogInterface.OnClickListener listener) {
        this.dialog = dialog;
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
        }
    }
}
