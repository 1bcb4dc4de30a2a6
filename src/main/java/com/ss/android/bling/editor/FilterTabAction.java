/*
 * Click handler that switches the editor to the filter tab and animates the editor in.
 */
package com.ss.android.bling.editor;

import com.ss.android.bling.editor.action.EditorActionList;
import com.ss.android.bling.editor.action.PrettifyAction;

import rx.functions.Action1;

final class FilterTabAction implements Action1 {
    private final EditorActivity activity;

    FilterTabAction(EditorActivity a) {this.activity = a;}

    @Override public final void call(Object v) {
        EditorActivity a = activity;
        a.currentTab = EditorActivity.TabType.FILTER;
        // Only a missing list is created, and it is seeded with PrettifyAction(0); an existing
        // list keeps its edits.
        if (a.editActions == null){
            a.editActions = new EditorActionList();
            a.editActions.add(new PrettifyAction(0));
        }
        a.animateEditor(true);
    }
}
