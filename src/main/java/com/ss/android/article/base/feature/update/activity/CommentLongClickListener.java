/*
 * Shows a two-item dialog on a long press of a comment's text: the first item copies the comment
 * content to the clipboard, and the second opens a report page for the comment's author in a
 * browser. The items are matched by position, so the order of the string array must match the
 * switch cases. The listener keeps the adapter and comment of the row it was bound to in
 * getItemView.
 */
package com.ss.android.article.base.feature.update.activity;

import android.content.DialogInterface;
import android.view.View;

import com.bytedance.common.utility.clipboard.ClipboardUtil;
import com.ss.android.article.base.R;
import com.ss.android.article.base.feature.app.config.ApiUrls;
import com.ss.android.article.base.feature.update.user.UpdateComment;
import com.ss.android.article.base.feature.user.social.ReportActivity;
import com.ss.android.common.dialog.alert.AlertDialogBuilder;
import com.ss.android.common.util.UrlBuilder;
import com.ss.android.dialog.DialogFactory;
import com.ss.android.article.base.app.AppData;

final class CommentLongClickListener implements View.OnLongClickListener {
    final UpdateComment comment;
    final UpdateDetailFragment.CommentAdapter adapter;

    CommentLongClickListener(UpdateDetailFragment.CommentAdapter adapter, UpdateComment comment) {
        this.adapter = adapter;
        this.comment = comment;
    }

    @Override public boolean onLongClick(View v) {
        AppData appData = adapter.fragment.app;
        AlertDialogBuilder builder = DialogFactory.createBuilder(adapter.context);
        builder.setTitle(R.string.comment_dlg_op_title);
        builder.setItems(new String[]{adapter.context.getString(R.string.comment_dlg_op_cppy), adapter.context.getString(R.string.action_report)},
                new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                case 0: {
                        if (comment != null) {
                            // Copies with an empty label; with a null comment this item does
                            // nothing.
                            ClipboardUtil.copyText(adapter.context, "", comment.content);
                        }
                        break;
                    }
                case 1: {
                        UpdateDetailFragment.CommentAdapter adapter = CommentLongClickListener.this.adapter;
                        UpdateComment comment = CommentLongClickListener.this.comment;
                        // The report URL is built only when the user id, the fragment's update id
                        // and the comment id are all positive; otherwise choosing the item has no
                        // effect.
                        if (comment != null && comment.user != null && comment.user.userId > 0
                                && adapter.fragment.updateId > 0 && comment.id > 0) {
                            UrlBuilder builder = new UrlBuilder(ApiUrls.FeedbackReportUserUrl);
                            builder.addParam("user_id", comment.user.userId);
                            builder.addParam("update_id", adapter.fragment.updateId);
                            builder.addParam("reply_id", comment.id);
                            // This path sends source 3 together with reply_id, where
                            // ReportClickListener sends source 2.
                            builder.addParam("source", 3);
                            String url = builder.build();
                            ReportActivity.openReportBrowser(adapter.context, url);
                        }
                        break;
                    }
                }
            }
        });
        builder.setCancelable(true);
        builder.show();
        // Returning false leaves the long press unconsumed, so the view may also run its default
        // long-click handling.
        return false;
    }
}
