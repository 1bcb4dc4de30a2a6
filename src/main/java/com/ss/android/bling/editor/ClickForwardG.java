/*
 * Click listener for an EditorBottomBar that pushes a null item into the bar's clickHSubject on
 * each tap, ignoring which view was clicked.
 */
package com.ss.android.bling.editor;

import android.view.View;

final class ClickForwardG implements View.OnClickListener {
    private final EditorBottomBar object;

    @Override public final void onClick(View view) {
        object.clickHSubject.onNext(null);
    }

    private ClickForwardG(EditorBottomBar bar) {
        this.object = bar;
    }

    public static View.OnClickListener create(EditorBottomBar bar) {
        return new ClickForwardG(bar);
    }
}
