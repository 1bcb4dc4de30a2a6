/*
 * Two actions on a single comment, each given the comment item it acts on; implementers decide
 * what each one does.
 */
package com.ss.android.article.base.feature.detail.presenter;

import com.ss.android.action.comment.data.CommentItem;

/**
 * The screen that handles a comment list's own actions: deleting the user's own comment and
 * reporting another's.
 */
public interface CommentPresenter {
    void deleteComment(CommentItem comment);

    void reportComment(CommentItem comment);
}
