/*
 * Animator listener for hiding the bars: it disables the bars' children while running. At the end,
 * if the presenter still has a view, it re-enables the children, hides any bar whose alpha reached
 * zero and resets both alphas to 1.
 */
package com.ss.android.article.base.feature.detail2.view;

import android.animation.Animator;
import android.view.View;

import com.bytedance.common.utility.DimensUtils;

final class DetailBarsController$2 implements Animator.AnimatorListener {
    private DetailBarsController controller;

    DetailBarsController$2(DetailBarsController controller) {
        this.controller = controller;
    }

    public final void onAnimationCancel(Animator animation) {
    }

    public final void onAnimationEnd(Animator animation) {
        if (this.controller.state.hasMvpView()) {
            this.controller.setChildrenEnabled(true);
            // Only a bar whose alpha reached 0 is set INVISIBLE, which keeps its layout space;
            // a partly faded bar stays visible.
            if (this.controller.titleBar.getAlpha() == 0.0F) {
                DimensUtils.setViewVisibility(this.controller.titleBar, View.INVISIBLE);
            }
            if (this.controller.toolBar.getAlpha() == 0.0F) {
                DimensUtils.setViewVisibility(this.controller.toolBar, View.INVISIBLE);
            }
            // Alpha goes back to 1 only after the zero checks, so a hidden bar reappears at full
            // opacity through a visibility change alone; resetting first would make both alpha
            // tests fail.
            this.controller.titleBar.setAlpha(1.0F);
            this.controller.toolBar.setAlpha(1.0F);
        }
    }

    public final void onAnimationRepeat(Animator animation) {
    }

    public final void onAnimationStart(Animator animation) {
        this.controller.setChildrenEnabled(false);
    }
}
