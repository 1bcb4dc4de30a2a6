/*
 * Keeps the comment dialog's length hint and publish button in step with the text by calling
 * updateLengthHint after each edit; the other two callbacks do nothing.
 */
package com.ss.android.article.base.feature.update.activity;

import android.text.Editable;
import android.text.TextWatcher;

final class CommentTextWatcher implements TextWatcher {
    private UpdateCommentDialog owner;

    CommentTextWatcher(UpdateCommentDialog dialog) {
        this.owner = dialog;
    }

    public final void beforeTextChanged(CharSequence text, int start, int count, int after) {
    }

    public final void onTextChanged(CharSequence text, int start, int before, int count) {
    }

    public final void afterTextChanged(Editable editable) {
        this.owner.updateLengthHint();
    }
}
