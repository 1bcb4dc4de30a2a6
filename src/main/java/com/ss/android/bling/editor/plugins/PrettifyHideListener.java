package com.ss.android.bling.editor.plugins;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Ends the filter panel's opening animation: the panel takes clicks again.
 */
public final class PrettifyHideListener extends AnimatorListenerAdapter {
  private final PrettifyPlugin plugin;

  public PrettifyHideListener(final PrettifyPlugin plugin) {
    this.plugin = plugin;
  }

  @Override public final void onAnimationEnd(final Animator animator) {
    super.onAnimationEnd(animator);
    plugin.animating = false;
  }
}
