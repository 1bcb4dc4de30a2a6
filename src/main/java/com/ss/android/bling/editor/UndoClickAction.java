package com.ss.android.bling.editor;

import com.ss.android.bling.editor.action.EditorActionList;

import rx.a.a;

final class UndoClickAction implements a {
    private final EditorActivity activity;

    UndoClickAction(EditorActivity activity) {this.activity = activity;}

    /**
     * Snapshots the current actions before popping, so redo can restore exactly this state. Pop
     * throws if the undo stack is empty.
     */
    @Override public final void call_2(Object v) {
        EditorActivity a = activity;
        UndoRedoManager manager = a.undoRedoManager;
        EditorActionList current = new EditorActionList(a.actionList);
        EditorActionList previous = manager.undoStack.pop();
        manager.listener.onActionsRestored(previous);
        manager.redoStack.push(current);
        manager.notifyStateChanged();
    }
}
