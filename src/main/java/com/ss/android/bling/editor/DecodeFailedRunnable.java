/*
 * Built through the static create factory, which returns it as a plain Runnable; when run, it only
 * calls dismissSaveDialog(true) on the held activity.
 */
package com.ss.android.bling.editor;

/**
 * The picture being saved could not be decoded: closes the save dialog, telling it was not saved.
 */
final class DecodeFailedRunnable implements Runnable {
    private final EditorActivity activity;

    private DecodeFailedRunnable(EditorActivity activity) {
        this.activity = activity;
    }

    public static Runnable create(EditorActivity activity) {
        return new DecodeFailedRunnable(activity);
    }

    @Override public final void run() {
        activity.dismissSaveDialog(true);
    }
}
