/*
 * Animator listener that, at animation end, sets the bar's panel and tools layouts to GONE when
 * its visible flag is false.
 */
package com.ss.android.bling.editor;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

final class PanelHideListener extends AnimatorListenerAdapter {
    private EditorBottomBar owner;
    private boolean visible;

    PanelHideListener(EditorBottomBar owner) {
        super();
        this.owner = owner;
        this.visible = true;
    }

    @Override public final void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        if (!visible) {
            owner.panelLayout.setVisibility(View.GONE);
            owner.toolsLayout.setVisibility(View.GONE);
        }
    }
}
