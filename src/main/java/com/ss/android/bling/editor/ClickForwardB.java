/*
 * Click listener for an EditorBottomBar that pushes a null item into the bar's clickBSubject on
 * each tap, ignoring which view was clicked.
 */
package com.ss.android.bling.editor;

import android.view.View;

final class ClickForwardB implements View.OnClickListener {

    private final EditorBottomBar object;

    @Override public final void onClick(View view) {
        object.clickBSubject.onNext(null);
    }

    private ClickForwardB(EditorBottomBar bar) {
        this.object = bar;
    }

    public static View.OnClickListener create(EditorBottomBar bar) {
        return new ClickForwardB(bar);
    }
}
