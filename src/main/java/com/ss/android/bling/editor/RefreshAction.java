/*
 * Rx action that ignores its item and calls showBeautyTab on the EditorActivity it was built with.
 */
package com.ss.android.bling.editor;

import rx.functions.Action1;

final class RefreshAction implements Action1 {
    private final EditorActivity object;

    @Override public final void call(Object obj) {
        object.showBeautyTab();
    }

    RefreshAction(EditorActivity activity) {
        this.object = activity;
    }
}
