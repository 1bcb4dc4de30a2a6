/*
 * Swipe handler for the answer page. A left swipe is reported as not handled. A right swipe
 * dismisses the swipe state, exits the page, and returns true to mark it consumed.
 */
package com.ss.android.wenda.answer.detail2;

import com.ss.android.common.ui.view.SwipeOverlayFrameLayout;

final class AnswerDetailFragment$2 implements SwipeOverlayFrameLayout.OnSwipeListener {
    private AnswerDetailFragment fragment;

    AnswerDetailFragment$2(AnswerDetailFragment answerDetailFragment) {
        this.fragment = answerDetailFragment;
    }

    @Override
    public final boolean onSwipeLeft() {
        return false;
    }

    @Override
    public final boolean onSwipeRight() {
        this.fragment.dismissOnSwipe();
        this.fragment.exitPage();
        return true;
    }
}
