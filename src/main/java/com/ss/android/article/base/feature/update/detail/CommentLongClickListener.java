/*
 * Shows a copy dialog when the post text is long-pressed. The dialog is cancelable and has one
 * item, and clicking that item hands the post content to CopyTextClickListener, which copies it to
 * the clipboard.
 */
package com.ss.android.article.base.feature.update.detail;

import android.view.View;

import com.ss.android.article.base.R;
import com.ss.android.article.base.app.AppData;
import com.ss.android.common.dialog.alert.AlertDialogBuilder;
import com.ss.android.dialog.DialogFactory;

final class CommentLongClickListener implements View.OnLongClickListener {
    final UpdateDetailHolder holder;

    CommentLongClickListener(UpdateDetailHolder holder2) {
        this.holder = holder2;
    }

    @Override
    public final boolean onLongClick(View v) {
        // With no bound post there is nothing to copy, so the press is consumed and no dialog is
        // shown.
        if (this.holder.post == null) {
            return true;
        }
        CharSequence message = this.holder.post.content;
        AppData appData = this.holder.appData;
        AlertDialogBuilder dialog = DialogFactory.createDialogBuilder(this.holder.activity);
        dialog.setTitle(R.string.comment_dlg_op_title);
        // The content is captured now, so the copy uses the text the post had when the dialog
        // opened.
        dialog.setItems(new String[]{this.holder.activity.getString(R.string.comment_dlg_op_cppy)}, new CopyTextClickListener(this, message));
        dialog.setCancelable(true);
        dialog.show();
        // Returning false leaves the long click unconsumed even though the dialog was shown.
        return false;
    }
}
