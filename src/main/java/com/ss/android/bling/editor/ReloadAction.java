/*
 * Click handler that ignores its argument and switches the editor to the filter tab.
 */
package com.ss.android.bling.editor;

import rx.functions.Action1;

final class ReloadAction implements Action1 {
    private final EditorActivity activity;

    ReloadAction(EditorActivity a) {this.activity = a;}

    @Override public final void call(Object v) {
        activity.showFilterTab();
    }
}
