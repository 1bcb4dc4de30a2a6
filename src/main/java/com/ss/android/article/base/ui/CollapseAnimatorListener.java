/*
 * Ends a height-collapse animation. On a normal end it sets the view's layout height to 0 and
 * reports completion to the optional callback. On a cancel it reports isCancel true and leaves the
 * height where the animation stopped. The cancelled flag is reset at each start, and it stops the
 * end event that Android sends after a cancel from also collapsing the view.
 */
package com.ss.android.article.base.ui;

import android.animation.Animator;
import android.view.View;
import android.view.ViewGroup;

/**
 * Animator listener that sets the view height to zero when the animation ends.
 */
public final class CollapseAnimatorListener implements Animator.AnimatorListener {

    private CollapseListener callback;
    private boolean cancelled;
    private final View view;

    public CollapseAnimatorListener(View view, CollapseListener callback) {
        this.view = view;
        this.callback = callback;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        cancelled = false;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (cancelled) {
            return;
        }
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        lp.height = 0;
        view.setLayoutParams(lp);
        if (callback != null) {
            callback.onCollapseFinished(view, false);
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        cancelled = true;
        if (callback != null) {
            callback.onCollapseFinished(view, true);
        }
    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }
}
