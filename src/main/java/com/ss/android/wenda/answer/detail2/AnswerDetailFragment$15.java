/*
 * Dialog button handler that ignores which button was pressed and turns on the image load flow
 * through the fragment's app data.
 */
package com.ss.android.wenda.answer.detail2;

import android.content.DialogInterface;

final class AnswerDetailFragment$15 implements DialogInterface.OnClickListener {
    private AnswerDetailFragment fragment;

    AnswerDetailFragment$15(AnswerDetailFragment answerDetailFragment) {
        this.fragment = answerDetailFragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        this.fragment.appData.enableLoadImageFlow();
    }
}
