/*
 * Click handler that switches the editor to the crop tab and animates the editor in.
 */
package com.ss.android.bling.editor;

import com.ss.android.bling.editor.action.CropAction;
import com.ss.android.bling.editor.action.EditorActionList;

import rx.functions.Action1;

final class CropTabAction implements Action1 {
    private final EditorActivity activity;

    CropTabAction(EditorActivity a) {this.activity = a;}

    @Override public final void call(Object v) {
        EditorActivity a = activity;
        a.currentTab = EditorActivity.TabType.CROP;
        // Only a missing list is created, and it is seeded with one CropAction; an existing list
        // keeps its edits.
        if (a.editActions == null){
            a.editActions = new EditorActionList();
            a.editActions.add(new CropAction());
        }
        a.animateEditor(true);
    }
}
