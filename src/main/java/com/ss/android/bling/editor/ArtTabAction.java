package com.ss.android.bling.editor;

import com.ss.android.bling.editor.action.EditorActionList;

import rx.a.a;

final class ArtTabAction implements a {
    private final EditorActivity activity;

    ArtTabAction(EditorActivity a) {this.activity = a;}

    /**
     * Switches to the art tab; an absent list is created empty, with no seed action.
     */
    @Override
    public final void call_2(Object v) {
        EditorActivity a = activity;
        a.tabType = EditorActivity.TabType.ART;
        if (a.actionList == null)
            a.actionList = new EditorActionList();
        a.refreshView(true);
    }
}
