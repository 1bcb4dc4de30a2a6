package com.ss.android.bling.editor;

import com.ss.android.bling.editor.action.EditorActionList;

import rx.a.a;

final class RedoClickAction implements a {
    private final EditorActivity activity;

    RedoClickAction(EditorActivity activity) {this.activity = activity;}

    /**
     * Mirror of undo: the current snapshot goes onto the undo stack after the redo entry is
     * restored.
     */
    @Override public final void call_2(Object v) {
        EditorActivity a = activity;
        UndoRedoManager manager = a.undoRedoManager;
        EditorActionList current = new EditorActionList(a.actionList);
        EditorActionList next = manager.redoStack.pop();
        manager.listener.onActionsRestored(next);
        manager.undoStack.push(current);
        manager.notifyStateChanged();
    }
}
