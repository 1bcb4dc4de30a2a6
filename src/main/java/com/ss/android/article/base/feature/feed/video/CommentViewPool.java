/*
 * Hands out TextViews for comment lines. It takes one from MoreCommentsHolder's pool, and only
 * when that yields null does it build and style a fresh one.
 */
package com.ss.android.article.base.feature.feed.video;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.TextView;

import com.ss.android.common.util.AppHelpers;

import com.ss.android.feed.R;

/**
 * The comment lines of the video cells' more-comments block: a line the cell gave back when it
 * was unbound (VideoFeedViewHolder.MoreCommentsHolder.pool) is used again, else a new one is made.
 */
public final class CommentViewPool {
    public static final CommentViewPool INSTANCE = new CommentViewPool();

    private CommentViewPool() {
    }

    public TextView obtain(Context context) {
        TextView view = VideoFeedViewHolder.MoreCommentsHolder.pool.obtain();
        // Reused views keep whatever style they had; only new ones get 14sp text, the ssxinzi1
        // color, at most two lines and an ellipsis at the end.
        if (view == null) {
            view = new TextView(context);
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            view.setTextColor(AppHelpers.getColor(context, R.color.ssxinzi1));
            view.setMaxLines(2);
            view.setEllipsize(TextUtils.TruncateAt.END);
        }
        return view;
    }
}
