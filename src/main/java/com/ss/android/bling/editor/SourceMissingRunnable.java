/*
 * Packs a cannot-load toast and the closing of the editor's save dialog into one Runnable, made
 * only through create.
 */
package com.ss.android.bling.editor;

import android.widget.Toast;

import com.ss.android.bling.R;

/**
 * Tells that the picture being saved is gone from the storage and closes the save dialog.
 */
final class SourceMissingRunnable implements Runnable {
    private final EditorActivity activity;

    private SourceMissingRunnable(EditorActivity activity) {
        this.activity = activity;
    }

    public static Runnable create(EditorActivity activity) {
        return new SourceMissingRunnable(activity);
    }

    /**
     * Run it on the main thread: Toast.makeText needs a Looper thread.
     */
    @Override public final void run() {
        Toast.makeText(activity, R.string.editor_toast_cannotLoadResource, Toast.LENGTH_SHORT).show();
        activity.dismissSaveDialog(false);
    }
}
