/*
 * Holds the parameters of one update action and, after sending, its result; actionType is fixed at
 * construction while the other fields stay mutable.
 */
package com.ss.android.article.base.feature.update.user;

/**
 * One action on an update that ActionThread sends: a digg of the update (type 0), a comment or a
 * reply to a comment (type 1) or a digg of a comment (type 4); a posted comment comes back in
 * comment.
 */
public final class DiggRequest {
    public final int actionType;
    public long id;
    public long commentId;
    public String content;
    public long replyCommentId;
    public long replyUserId;
    public String replyToName;
    public UpdateComment comment;
    public boolean replyAllowed;
    public boolean digged;

    public DiggRequest(int actionType) {
        this.actionType = actionType;
    }

    /**
     * Always builds a type 1 request; a null replyUser or replyComment leaves the reply fields at
     * 0 or null, making a plain comment on the update id.
     */
    public DiggRequest(long id, UpdateUser replyUser, UpdateComment replyComment, String content) {
        this(1);
        this.id = id;
        this.content = content;
        if (replyUser != null) {
            this.replyUserId = replyUser.userId;
            this.replyToName = replyUser.screenName;
        }
        if (replyComment != null) {
            this.replyCommentId = replyComment.id;
        }
    }
}
