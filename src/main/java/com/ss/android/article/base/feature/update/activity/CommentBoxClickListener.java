/*
 * Opens the reply dialog for the update itself when the fragment's comment box is tapped, unless a
 * logged-in account has a block relation with the update's author.
 */
package com.ss.android.article.base.feature.update.activity;

import android.view.View;

import com.bytedance.common.utility.UIUtils;
import com.ss.android.article.base.R;
import com.ss.android.article.base.feature.update.user.DiggRequest;

final class CommentBoxClickListener implements View.OnClickListener {
    private UpdateDetailFragment fragment;

    CommentBoxClickListener(UpdateDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.isViewValid()) {
            // The dialog opens whenever this check fails, including when there is no login, no
            // update or no author.
            if (fragment.account != null && fragment.account.isLogin
                    && fragment.updateData != null
                    && fragment.updateData.user != null
                    && fragment.updateData.user.hasBlockRelation()) {
                // isBlocking() picks the blocking message, otherwise isBlocked() picks the blocked
                // message; if neither holds, the resource id passed is 0.
                UIUtils.displayToastWithIcon(fragment.activity,
                        R.drawable.close_popup_textpage,
                        fragment.updateData.user.isBlocking() ? R.string.user_toast_has_blocking : (fragment.updateData.user.isBlocked() ? R.string.user_toast_has_blocked : 0));
                return;
            }
            // createReplyBean also builds the reply prefix; the request is built and the event
            // logged even when no dialog exists.
            DiggRequest diggRequest = fragment.createReplyBean();
            fragment.logClickEvent("comment_box");
            if (fragment.replyDialog != null) {
                fragment.replyDialog.showForComment(diggRequest);
            }
        }
    }
}
