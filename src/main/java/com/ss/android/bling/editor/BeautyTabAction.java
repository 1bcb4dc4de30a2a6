package com.ss.android.bling.editor;

import com.ss.android.bling.editor.action.BeautyAction;
import com.ss.android.bling.editor.action.EditorActionList;

import rx.functions.Action1;

final class BeautyTabAction implements Action1 {
    private final EditorActivity activity;

    BeautyTabAction(EditorActivity a) {this.activity = a;}

    /**
     * Switches to the beauty tab; an absent action list is seeded with a BeautyAction at level 0.
     */
    @Override public final void call(Object v) {
        EditorActivity a = activity;
        a.tabType = EditorActivity.TabType.BEAUTY;
        if (a.actionList == null){
            a.actionList = new EditorActionList();
            a.actionList.add(new BeautyAction(0));
        }
        a.refreshView(true);
    }
}
