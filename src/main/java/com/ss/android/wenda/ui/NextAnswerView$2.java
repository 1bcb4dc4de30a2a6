package com.ss.android.wenda.ui;

import android.view.View;

import com.ss.android.common.util.AppHelpers;

import com.ss.android.ugc.R;

/**
 * Click handler that passes the final-answer hint string resource to AppHelpers.showToast with this
 * view's context.
 */
public final class NextAnswerView$2 implements View.OnClickListener {
    private NextAnswerView nextAnswerView;

    public NextAnswerView$2(NextAnswerView nextAnswerView) {
        this.nextAnswerView = nextAnswerView;
    }

    @Override
    public final void onClick(View view) {
        AppHelpers.showToast(this.nextAnswerView.getContext(), R.string.final_answer_hint);
    }
}
