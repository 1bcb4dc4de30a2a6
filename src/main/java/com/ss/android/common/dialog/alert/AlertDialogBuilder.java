/*
 * Adds no behaviour to the platform AlertDialog.Builder; its one constructor passes the context
 * through.
 */
package com.ss.android.common.dialog.alert;

import android.app.AlertDialog;
import android.content.Context;

/**
 * The builder of the app's alert dialogs (title, message, buttons, items), handed out by the
 * dialog factory.
 */
public class AlertDialogBuilder extends AlertDialog.Builder {

    public AlertDialogBuilder(Context context) {
        super(context);
    }
}
