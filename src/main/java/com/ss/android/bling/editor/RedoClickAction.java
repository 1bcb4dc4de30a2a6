/*
 * Redo handler that restores the top redo snapshot, pushes a list built from the current actions
 * onto the undo stack, and refreshes the undo and redo state.
 */
package com.ss.android.bling.editor;

import com.ss.android.bling.editor.action.EditorActionList;

import rx.functions.Action1;

final class RedoClickAction implements Action1 {
    private final EditorActivity activity;

    RedoClickAction(EditorActivity activity) {this.activity = activity;}

    @Override public final void call(Object v) {
        EditorActivity a = activity;
        UndoRedoManager manager = a.undoManager;
        // The list is built before restoreActions runs, so it holds the state being left.
        EditorActionList current = new EditorActionList(a.editActions);
        EditorActionList next = manager.redoStack.pop();
        manager.actionListener.restoreActions(next);
        manager.undoStack.push(current);
        manager.notifyState();
    }
}
