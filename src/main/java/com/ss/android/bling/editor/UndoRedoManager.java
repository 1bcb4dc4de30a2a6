/*
 * Keeps undo and redo stacks of EditorActionList snapshots and tells its StateListener, after each
 * change, whether each stack is non-empty.
 */
package com.ss.android.bling.editor;

import com.ss.android.bling.editor.action.EditorActionList;

import java.util.Stack;

public final class UndoRedoManager {

    Stack<EditorActionList> undoStack;
    Stack<EditorActionList> redoStack;

    private StateListener stateListener;
    ActionListener actionListener;

    public UndoRedoManager(StateListener stateListener, ActionListener actionListener) {
        undoStack = new Stack<>();
        redoStack = new Stack<>();
        this.stateListener = stateListener;
        this.actionListener = actionListener;
    }

    /**
     * A new snapshot empties the redo stack, so the listener then always gets canUndo true and
     * canRedo false.
     */
    public final void push(EditorActionList actionList) {
        undoStack.push(actionList);
        redoStack.clear();
        notifyState();
    }

    final void notifyState() {
        stateListener.onStateChanged(undoStack.size() > 0, redoStack.size() > 0);
    }

    public interface StateListener {
        void onStateChanged(boolean canUndo, boolean canRedo);
    }

    public interface ActionListener {
        void restoreActions(EditorActionList actionList);
    }
}
