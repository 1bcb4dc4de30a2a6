/*
 * Animator listener that, when an animation starts, makes the title bar's pgcLayout VISIBLE, so a
 * layout left hidden can be seen while the animation plays.
 */
package com.ss.android.article.base.feature.detail2.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public final class DetailTitleBar$5 extends AnimatorListenerAdapter {

    private DetailTitleBar titleBar;

    public DetailTitleBar$5(DetailTitleBar bar) {
        this.titleBar = bar;
    }

    @Override
    public final void onAnimationStart(Animator animator) {
        if (this.titleBar.pgcLayout.getVisibility() != View.VISIBLE) {
            this.titleBar.pgcLayout.setVisibility(View.VISIBLE);
        }
    }
}
