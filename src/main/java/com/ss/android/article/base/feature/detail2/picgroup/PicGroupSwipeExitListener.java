/*
 * End callback for the swipe-back exit animation. When the animation ends and the activity is not
 * already finishing, it finishes the host activity. It then calls overridePendingTransition(0, 0)
 * to suppress the transition animation.
 */
package com.ss.android.article.base.feature.detail2.picgroup;

import android.animation.Animator;

import com.ss.android.article.base.feature.detail2.view.NewDetailActivity;

final class PicGroupSwipeExitListener implements Animator.AnimatorListener {
    
    private PicGroupSwipeBackCallback callback;
    
    PicGroupSwipeExitListener(PicGroupSwipeBackCallback picGroupSwipeBackCallback) {
        callback = picGroupSwipeBackCallback;
    }
    
    public final void onAnimationStart(Animator animator) {
    }
    
    public final void onAnimationEnd(Animator animator) {
        // Skips the finish call when the activity is already finishing; cancel and repeat do
        // nothing.
        if (!callback.fragment.isActivityFinishing()) {
            ((NewDetailActivity)callback.fragment.getActivity()).finish();
            (((NewDetailActivity)callback.fragment.getActivity())).overridePendingTransition(0, 0);
        }
    }
    
    public final void onAnimationCancel(Animator animator) {
    }
    
    public final void onAnimationRepeat(Animator animator) {
    }
}
