/*
 * Click handler that switches the editor to the beauty tab and animates the editor in.
 */
package com.ss.android.bling.editor;

import com.ss.android.bling.editor.action.BeautyAction;
import com.ss.android.bling.editor.action.EditorActionList;

import rx.functions.Action1;

final class BeautyTabAction implements Action1 {
    private final EditorActivity activity;

    BeautyTabAction(EditorActivity a) {this.activity = a;}

    @Override public final void call(Object v) {
        EditorActivity a = activity;
        a.currentTab = EditorActivity.TabType.BEAUTY;
        // Only a missing list is created, and it is seeded with BeautyAction(0); an existing list
        // keeps its edits.
        if (a.editActions == null){
            a.editActions = new EditorActionList();
            a.editActions.add(new BeautyAction(0));
        }
        a.animateEditor(true);
    }
}
