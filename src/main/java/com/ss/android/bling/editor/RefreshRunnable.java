/*
 * Runnable that dismisses the editor's save dialog with true, where PathResultRunnable passes
 * false.
 */
package com.ss.android.bling.editor;

final class RefreshRunnable implements Runnable {
    private final EditorActivity activity;

    private RefreshRunnable(EditorActivity activity) {this.activity = activity;}

    public static Runnable create(EditorActivity a) { return new RefreshRunnable(a); }

    @Override public final void run() {
        activity.dismissSaveDialog(true);
    }
}
