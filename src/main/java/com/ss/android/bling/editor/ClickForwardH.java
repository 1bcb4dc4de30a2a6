/*
 * Click listener for an EditorBottomBar that pushes a null item into the bar's clickGSubject on
 * each tap, ignoring which view was clicked.
 */
package com.ss.android.bling.editor;

import android.view.View;

final class ClickForwardH implements View.OnClickListener {
    private final EditorBottomBar object;

    @Override public final void onClick(View view) {
        object.clickGSubject.onNext(null);
    }

    private ClickForwardH(EditorBottomBar bar) {
        this.object = bar;
    }

    public static View.OnClickListener create(EditorBottomBar bar) {
        return new ClickForwardH(bar);
    }
}
