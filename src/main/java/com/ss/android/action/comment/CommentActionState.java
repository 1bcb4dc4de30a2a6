/*
 * Holds one comment action request, its comment id, and the outcome fields set after the request
 * runs.
 */
package com.ss.android.action.comment;

public final class CommentActionState {
    public final String action;
    public final long commentId;
    public boolean succeeded;
    public String actionExist;
    
    CommentActionState(String action, long commentId) {
        this.action = action;
        this.commentId = commentId;
    }
}
