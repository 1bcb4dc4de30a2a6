/*
 * Copies the text it was built with to the clipboard when an item of the long-press dialog is
 * clicked, using the holder's activity as context.
 */
package com.ss.android.article.base.feature.update.detail;

import android.content.DialogInterface;

import com.bytedance.common.utility.clipboard.ClipboardUtil;

final class CopyTextClickListener implements DialogInterface.OnClickListener {
    private CommentLongClickListener outer;
    private CharSequence text;

    CopyTextClickListener(CommentLongClickListener outer2, CharSequence text2) {
        this.outer = outer2;
        this.text = text2;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The copy ignores which, since the dialog has a single item. The clip label is empty.
        ClipboardUtil.copyText(this.outer.holder.activity, "", this.text);
    }
}
