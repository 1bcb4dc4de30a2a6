package com.ss.android.wenda.ui;

import android.view.View;

import bolts.AppLinkNavigation;

import com.ss.android.ugc.R;

/**
 * Click handler that passes the final-answer hint string resource to AppLinkNavigation.showToast with this
 * view's context.
 */
public final class NextAnswerView$2 implements View.OnClickListener {
    private NextAnswerView nextAnswerView;

    public NextAnswerView$2(NextAnswerView nextAnswerView) {
        this.nextAnswerView = nextAnswerView;
    }

    @Override
    public final void onClick(View view) {
        AppLinkNavigation.showToast(this.nextAnswerView.getContext(), R.string.final_answer_hint);
    }
}
