/*
 * Click listener that passes every click, whatever the view, to the fragment's writeComment.
 */
package com.ss.android.wenda.answer.detail2;

import android.view.View;

final class AnswerDetailFragment$5 implements View.OnClickListener {
    private AnswerDetailFragment fragment;

    AnswerDetailFragment$5(AnswerDetailFragment answerDetailFragment) {
        this.fragment = answerDetailFragment;
    }

    @Override
    public final void onClick(View view) {
        this.fragment.writeComment();
    }
}
