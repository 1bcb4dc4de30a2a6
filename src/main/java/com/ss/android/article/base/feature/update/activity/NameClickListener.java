/*
 * Handles taps on a comment author's name: it logs the event through the fragment and, when the
 * comment has a user, calls AppData.refreshAdDisable(), the same steps AvatarClickListener takes
 * for the avatar.
 */
package com.ss.android.article.base.feature.update.activity;

import android.view.View;

import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.feature.update.user.UpdateComment;

final class NameClickListener implements View.OnClickListener {

    private UpdateComment comment;
    private UpdateDetailFragment.CommentAdapter adapter;

    NameClickListener(UpdateDetailFragment.CommentAdapter adapter, UpdateComment comment) {
        this.adapter = adapter;
        this.comment = comment;
    }

    @Override
    public void onClick(View v) {
        adapter.fragment.logClickEvent("click_replier_name");
        if (comment != null && comment.user != null) {
            AppData.refreshAdDisable();
        }
    }

}
