package com.ss.android.bling.editor;

import com.ss.android.bling.editor.action.EditorActionList;
import com.ss.android.bling.editor.action.PrettifyAction;

import rx.a.a;

final class FilterTabAction implements a {
    private final EditorActivity activity;

    FilterTabAction(EditorActivity a) {this.activity = a;}

    /**
     * Switches to the filter tab; a fresh action list is seeded with a PrettifyAction at level 0
     * only when none exists.
     */
    @Override public final void call_2(Object v) {
        EditorActivity a = activity;
        a.tabType = EditorActivity.TabType.FILTER;
        if (a.actionList == null){
            a.actionList = new EditorActionList();
            a.actionList.add(new PrettifyAction(0));
        }
        a.refreshView(true);
    }
}
