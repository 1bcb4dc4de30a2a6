/*
 * Runnable that hands the EditorActivity passed to create to the static
 * EditorActivity.showSaveResult each time it runs.
 */
package com.ss.android.bling.editor;

final class ActivityRunnableL implements Runnable {
    private final EditorActivity objectActivity;

    private ActivityRunnableL(EditorActivity activity) {
        this.objectActivity = activity;
    }

    public static Runnable create(EditorActivity activity) {
        return new ActivityRunnableL(activity);
    }

    @Override public final void run() {
        EditorActivity.showSaveResult(this.objectActivity);
    }
}
