/*
 * Undo handler that restores the top undo snapshot, pushes a list built from the current actions
 * onto the redo stack, and refreshes the undo and redo state.
 */
package com.ss.android.bling.editor;

import com.ss.android.bling.editor.action.EditorActionList;

import rx.functions.Action1;

final class UndoClickAction implements Action1 {
    private final EditorActivity activity;

    UndoClickAction(EditorActivity activity) {this.activity = activity;}

    @Override public final void call(Object v) {
        EditorActivity a = activity;
        UndoRedoManager manager = a.undoManager;
        // The list is built before restoreActions runs, so it holds the state being undone.
        EditorActionList current = new EditorActionList(a.editActions);
        EditorActionList previous = manager.undoStack.pop();
        manager.actionListener.restoreActions(previous);
        manager.redoStack.push(current);
        manager.notifyState();
    }
}
