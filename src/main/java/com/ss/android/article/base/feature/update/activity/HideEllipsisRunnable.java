/*
 * Runs from the message queue of the verified text view it was posted to in getItemView, so the
 * text already has a Layout when it is checked; it only ever hides the text, and the verified icon
 * keeps its visibility.
 */
package com.ss.android.article.base.feature.update.activity;

import android.text.Layout;
import android.view.View;

final class HideEllipsisRunnable implements Runnable {
    private UpdateDetailFragment.CommentViewHolder holder;

    HideEllipsisRunnable(UpdateDetailFragment.CommentViewHolder holder) {
        this.holder = holder;
    }

    // Hides the verified text when it has no lines or is cut off almost from its start.
    @Override
    public void run() {
        if (holder.verifiedText != null) {
            Layout layout = holder.verifiedText.getLayout();
            boolean needHide = false;
            // A null layout means the text has not been laid out, and then nothing changes.
            if (layout != null) {
                int lineCount = layout.getLineCount();
                if (lineCount > 0) {
                    int ellipsisCount = layout.getEllipsisCount(lineCount - 1);
                    if (ellipsisCount <= 0) {
                        needHide = false;
                    } else {
                        int ellipsisStart = layout.getEllipsisStart(lineCount - 1);
                        // Example: on the last line an ellipsis starting at offset 0 or 1 hides
                        // the text, while one starting at 5 keeps it.
                        needHide = ellipsisStart < 2;
                    }
                } else {
                    needHide = true;
                }
                if (needHide) {
                    holder.verifiedText.setVisibility(View.GONE);
                }
            }
        }
    }
}
