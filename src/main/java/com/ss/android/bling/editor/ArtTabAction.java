/*
 * Click handler that switches the editor to the art tab, creates an empty action list only when
 * none exists, and animates the editor in.
 */
package com.ss.android.bling.editor;

import com.ss.android.bling.editor.action.EditorActionList;

import rx.functions.Action1;

final class ArtTabAction implements Action1 {
    private final EditorActivity activity;

    ArtTabAction(EditorActivity a) {this.activity = a;}

    @Override
    public final void call(Object v) {
        EditorActivity a = activity;
        a.currentTab = EditorActivity.TabType.ART;
        if (a.editActions == null)
            a.editActions = new EditorActionList();
        a.animateEditor(true);
    }
}
