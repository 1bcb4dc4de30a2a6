/*
 * Runnable that hands the EditorActivity passed to create to the static
 * EditorActivity.applyDefaultCrop each time it runs.
 */
package com.ss.android.bling.editor;

final class ActivityRunnableK implements Runnable {
    private final EditorActivity objectActivity;

    private ActivityRunnableK(EditorActivity activity) {
        this.objectActivity = activity;
    }

    public static Runnable create(EditorActivity activity) {
        return new ActivityRunnableK(activity);
    }

    @Override public final void run() {
        EditorActivity.applyDefaultCrop(this.objectActivity);
    }
}
