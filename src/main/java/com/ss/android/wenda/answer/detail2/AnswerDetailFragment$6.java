/*
 * Layout listener that records the scroll view's vertical span, in window coordinates, into the
 * fragment's headerLocation. The list scroll listener later passes that array to the article
 * header for impression reporting.
 */
package com.ss.android.wenda.answer.detail2;

import android.view.ViewTreeObserver;

final class AnswerDetailFragment$6 implements ViewTreeObserver.OnGlobalLayoutListener {
    private AnswerDetailFragment fragment;

    AnswerDetailFragment$6(AnswerDetailFragment answerDetailFragment) {
        this.fragment = answerDetailFragment;
    }

    @Override
    public final void onGlobalLayout() {
        // Until detailState and its list view exist, nothing is recorded and the listener stays
        // registered.
        if (this.fragment.detailState != null && this.fragment.detailState.listView != null) {
            // The array is created once and reused, so later layout passes overwrite both entries
            // in place.
            if (this.fragment.headerLocation == null) {
                this.fragment.headerLocation = new int[2];
            }
            int[] iArr = new int[2];
            this.fragment.detailState.scrollView.getLocationInWindow(iArr);
            // Entry 0 is the top y and entry 1 the bottom. A top of 120 with a height of 800 gives
            // {120, 920}.
            this.fragment.headerLocation[0] = iArr[1];
            this.fragment.headerLocation[1] = iArr[1] + this.fragment.detailState.scrollView.getHeight();
            // Stop listening once the header has a non-empty vertical extent
            if (this.fragment.headerLocation[0] < this.fragment.headerLocation[1]) {
                this.fragment.detailState.listView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        }
    }
}
