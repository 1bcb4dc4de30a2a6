/*
 * Decides what a tap on a comment row, its text or its reply/delete label does. After the null
 * check the cases run in order: a tap already consumed by a mention span is dropped, a logged-out
 * account is sent to login, a block relation shows a toast, the user's own comment asks to confirm
 * deletion, and any other case logs the event and opens the reply dialog for that comment. The
 * order matters, because each earlier case returns before the later ones run.
 */
package com.ss.android.article.base.feature.update.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.common.utility.UIUtils;
import com.ss.android.account.AccountManager2;
import com.ss.android.article.base.R;
import com.ss.android.article.base.feature.update.detail.UpdateDeleteClickListener;
import com.ss.android.article.base.feature.update.detail.UpdateManager;
import com.ss.android.article.base.feature.update.user.DiggRequest;
import com.ss.android.article.base.feature.update.user.UpdateComment;
import com.ss.android.article.base.feature.update.user.UpdateItem;

final class ReplyClickListener implements View.OnClickListener
{
    private UpdateComment comment;
    private UpdateDetailFragment.CommentAdapter adapter;

    ReplyClickListener(UpdateDetailFragment.CommentAdapter adapter, UpdateComment comment)
    {
        this.adapter = adapter;
        this.comment = comment;
    }

    @Override
    public void onClick(View v)
    {
        // Rows without a comment or author never react.
        if (comment == null || comment.user == null)
        {
            return;
        }
        // a tap that was handled by a mention span must not open the reply box
        if (v instanceof TextView)
        {
            TextView tv = (TextView) v;
            if (tv.getMovementMethod() instanceof MentionSpan.ClickableSpanMovement)
            {
                MentionSpan.ClickableSpanMovement movement = (MentionSpan.ClickableSpanMovement) tv.getMovementMethod();
                if (movement != null && movement.handled)
                {
                    return;
                }
            }
        }

        // With no account object every check is skipped and the tap goes straight to the reply
        // dialog.
        if (adapter.fragment.account != null)
        {
            if (!adapter.fragment.account.isLogin)
            {
                // Login is started with extras naming the post-comment flow; this code does not
                // open the reply afterwards.
                Bundle bundle = AppHelpers.loginExtras("title_post", "post_comment");
                AccountManager2.getInstance();
                AccountManager2.startAccountV2(adapter.activity, bundle);
                return;
            }

            if (adapter.fragment.account.isLogin && comment.user.hasBlockRelation())
            {
                UIUtils.displayToastWithIcon(adapter.context,
                        R.drawable.close_popup_textpage,
                        comment.user.isBlocking() ? R.string.user_toast_has_blocking : (comment.user.isBlocked() ? R.string.user_toast_has_blocked : 0));
                return;
            }

            // The comment is the user's own when the account id equals the author's mUserId; this
            // branch always returns, even when the delete dialog is not shown.
            if (adapter.fragment.account.isLogin && adapter.fragment.account.userId == comment.user.mUserId
                    && adapter.fragment.updateModel != null)
            {
                UpdateManager model = adapter.fragment.updateModel;
                Context context = adapter.context;
                UpdateItem item = adapter.fragment.updateData;
                UpdateComment comment = this.comment;
                int itemType = adapter.fragment.itemType;
                if (context != null && item != null && comment != null)
                {
                    // checkCanOperate receives the author's userId, while the ownership check
                    // above compares mUserId.
                    long userId = comment.user != null ? comment.user.userId : 0;
                    if (model.checkCanOperate(userId))
                    {
                        UpdateManager.showDeleteConfirm(context, new UpdateDeleteClickListener(model, itemType, item, comment));
                    }
                }

                return;
            }
        }

        adapter.fragment.logClickEvent("reply");
        // The request carries the update id, the comment and its author, so the dialog replies to
        // that comment; replyAllowed is copied from the fragment arguments.
        DiggRequest diggRequest = new DiggRequest(adapter.fragment.updateId, comment.user, comment, "");
        diggRequest.replyAllowed = adapter.fragment.isReplyAllowed;
        adapter.fragment.buildReplyPrefix(comment);

        if (adapter.fragment.replyDialog != null)
        {
            adapter.fragment.replyDialog.showForComment(diggRequest);
        }
    }
}
