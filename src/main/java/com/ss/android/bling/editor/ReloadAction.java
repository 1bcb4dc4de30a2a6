package com.ss.android.bling.editor;

import rx.a.a;

final class ReloadAction implements a {
    private final EditorActivity activity;

    ReloadAction(EditorActivity a) {this.activity = a;}

    /**
     * Click handler that reloads the editor content.
     */
    @Override public final void call_2(Object v) {
        activity.reload();
    }
}
