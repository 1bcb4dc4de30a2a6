/*
 * Resets a BeautyPlugin when an animation ends. It clears the plugin's animating flag, which
 * markDirty checks, and re-renders the preview at the level bar's current level.
 */
package com.ss.android.bling.editor.plugins;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public final class BeautyHideListener extends AnimatorListenerAdapter {
  private BeautyPlugin plugin;

  public BeautyHideListener(final BeautyPlugin plugin) {
    super();
    this.plugin = plugin;
  }

  @Override public final void onAnimationEnd(final Animator animator) {
    super.onAnimationEnd(animator);
    plugin.animating = false;
    plugin.applyBeautyLevel(plugin.levelBar.getCurrentBeautyLevel());
  }
}
