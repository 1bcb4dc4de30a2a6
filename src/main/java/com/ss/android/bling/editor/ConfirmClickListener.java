/*
 * Dialog button listener that calls cancelEditing on the EditorActivity passed to create,
 * whichever button was pressed and without using the dialog.
 */
package com.ss.android.bling.editor;

import android.content.DialogInterface;

final class ConfirmClickListener implements DialogInterface.OnClickListener {

    private final EditorActivity object;

    @Override public final void onClick(DialogInterface dialog, int whichButton) {
        object.cancelEditing();
    }

    private ConfirmClickListener(EditorActivity activity) {
        this.object = activity;
    }

    public static DialogInterface.OnClickListener create(EditorActivity activity) {
        return new ConfirmClickListener(activity);
    }
}
