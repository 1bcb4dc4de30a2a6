/*
 * Dialog button listener bound to the EditorActivity passed to create; a press on any button reads
 * the activity's from value and changes no editor state.
 */
package com.ss.android.bling.editor;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {

    private final EditorActivity editorActivity;

    @Override public final void onClick(DialogInterface dialog, int whichButton) {
        EditorActivity activity = this.editorActivity;
        (new Object[1])[0] = activity.from;
    }

    private DismissClickListener(EditorActivity editorActivity) {
        this.editorActivity = editorActivity;
    }

    public static DialogInterface.OnClickListener create(EditorActivity editorActivity) {
        return new DismissClickListener(editorActivity);
    }
}
