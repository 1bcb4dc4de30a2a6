/*
 * Runnable that calls startSave on the EditorActivity passed to create each time it runs, so the
 * save can be scheduled as a plain Runnable.
 */
package com.ss.android.bling.editor;

final class ActivityRunnable implements Runnable {
    private final EditorActivity objectActivity;

    private ActivityRunnable(EditorActivity activity) {
        this.objectActivity = activity;
    }

    public static Runnable create(EditorActivity activity) {
        return new ActivityRunnable(activity);
    }

    @Override public final void run() {
        this.objectActivity.startSave();
    }
}
