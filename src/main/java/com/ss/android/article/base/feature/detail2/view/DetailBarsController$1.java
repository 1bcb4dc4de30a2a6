/*
 * Animator listener that, at start, disables every direct child of the title and tool bars and
 * makes both bars VISIBLE so the animation is seen from its first frame, then re-enables the
 * children when the animation ends.
 */
package com.ss.android.article.base.feature.detail2.view;

import android.animation.Animator;
import android.view.View;

import com.bytedance.common.utility.DimensUtils;

final class DetailBarsController$1 implements Animator.AnimatorListener {
    private DetailBarsController controller;

    DetailBarsController$1(DetailBarsController controller) {
        this.controller = controller;
    }

    public final void onAnimationCancel(Animator animation) {
    }

    public final void onAnimationEnd(Animator animation) {
        // Re-enabling is skipped once the presenter no longer has an attached view;
        // onAnimationCancel does nothing, but Android still calls onAnimationEnd after a cancel,
        // so the children are restored either way.
        if (this.controller.state.hasMvpView()) {
            this.controller.setChildrenEnabled(true);
        }
    }

    public final void onAnimationRepeat(Animator animation) {
    }

    public final void onAnimationStart(Animator animation) {
        this.controller.setChildrenEnabled(false);
        DimensUtils.setViewVisibility(this.controller.titleBar, View.VISIBLE);
        DimensUtils.setViewVisibility(this.controller.toolBar, View.VISIBLE);
    }
}
