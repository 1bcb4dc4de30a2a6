/*
 * Animator listener that, at the end of an animation, clears the plugin's animating flag, hides
 * the bottom bar, and queues a PrettifyPreviewRunnable on the photo view.
 */
package com.ss.android.bling.editor.plugins;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public final class PrettifyPlugin$2 extends AnimatorListenerAdapter {
  final PrettifyPlugin plugin;

  public PrettifyPlugin$2(PrettifyPlugin plugin) {
    this.plugin = plugin;
  }

  @Override public final void onAnimationEnd(Animator animator) {
    super.onAnimationEnd(animator);
    plugin.animating = false;
    plugin.bottomBar.setVisibility(View.GONE);
    // Posting queues the runnable to run on a later pass of the view's message loop, after this
    // callback and the visibility change have finished.
    plugin.photoView.post(PrettifyPreviewRunnable.create(this));
  }
}
