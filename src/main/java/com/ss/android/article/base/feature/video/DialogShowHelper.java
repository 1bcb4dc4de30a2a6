/*
 * Keeps one process-wide set of registered dialogs. Callers register a dialog with addDialog and
 * drop it with removeDialog, and isDlgShow asks each registered dialog whether it is showing right
 * now. A dialog that is closed but never removed stops counting as soon as it is no longer
 * showing.
 */
package com.ss.android.article.base.feature.video;

import android.app.Dialog;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Knows which of the app's dialogs over a video are showing, so that the player does not react
 * (rotate, show its bars) while one is up. Dialogs are held weakly.
 */
public final class DialogShowHelper {
    private static final DialogShowHelper INSTANCE = new DialogShowHelper();

    /**
     * Weak keys let a dialog that was registered but never removed be garbage-collected instead of
     * being held here.
     */
    private final Set<Dialog> showing = Collections.newSetFromMap(new WeakHashMap<Dialog, Boolean>());

    private DialogShowHelper() {
    }

    public static DialogShowHelper getInst() {
        return INSTANCE;
    }

    public void addDialog(Dialog dialog) {
        // Null is ignored, so the set never holds a null dialog.
        if (dialog != null) {
            showing.add(dialog);
        }
    }

    public void removeDialog(Dialog dialog) {
        showing.remove(dialog);
    }

    /** Whether one of the registered dialogs is showing. */
    public boolean isDlgShow() {
        for (Dialog dialog : showing) {
            // Checks each dialog's live state, so registering a dialog before it shows, or never
            // removing it, does not count it as up while it is hidden.
            if (dialog != null && dialog.isShowing()) {
                return true;
            }
        }
        return false;
    }
}
