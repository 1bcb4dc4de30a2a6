/*
 * Handles a tap on a comment's like control: if the comment is already liked it only shows a hint
 * toast; otherwise, with network, it starts a background ActionThread carrying a DiggRequest for
 * the comment and updates the row right away, without waiting for a result.
 */
package com.ss.android.article.base.feature.update.activity;

import android.view.View;

import com.bytedance.common.utility.UIUtils;
import com.ss.android.article.base.R;
import com.ss.android.article.base.feature.update.detail.ActionThread;
import com.ss.android.article.base.feature.update.user.DiggRequest;
import com.ss.android.article.base.feature.update.user.UpdateComment;
import com.ss.android.common.util.NetworkUtils;

final class DiggClickListener implements View.OnClickListener {
    private UpdateDetailFragment.CommentViewHolder holder;
    private UpdateComment comment;
    private UpdateDetailFragment.CommentAdapter adapter;

    DiggClickListener(UpdateDetailFragment.CommentAdapter adapter, UpdateComment comment, UpdateDetailFragment.CommentViewHolder holder) {
        this.adapter = adapter;
        this.comment = comment;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        if (comment == null || comment.user == null) {
            return;
        }
        boolean doDigg = false;
        UpdateDetailFragment.CommentAdapter parent = adapter;
        UpdateComment comment = this.comment;
        if (comment != null) {
            if (comment.digged) {
                // openLink only shows an icon toast with the given text.
                parent.fragment.openLink(R.drawable.close_popup_textpage, R.string.ss_hint_digg);
            } else if (NetworkUtils.isNetworkAvailable(parent.context)) {
                // Without network nothing is sent and doDigg stays false, so the row is left
                // unchanged.
                DiggRequest request = new DiggRequest(4);
                request.commentId = comment.id;
                new ActionThread(parent.context, request).start();
                doDigg = true;
            }
        }
        // The immediate row update needs the holder, its like view and the fragment's root view;
        // example: a count of 9 becomes 10 and is shown through getDisplayCount.
        if (doDigg && holder != null && holder.diggLayout != null && adapter.fragment.rootView != null) {
            adapter.fragment.logClickEvent("replier_digg_click");
            holder.diggLayout.playAnimation();
            comment.diggCount++;
            comment.digged = true;
            holder.diggLayout.setSelected(true);
            holder.diggLayout.setText(UIUtils.getDisplayCount(comment.diggCount));
        }
    }
}
