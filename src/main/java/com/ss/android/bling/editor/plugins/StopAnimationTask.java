/*
 * Ends the one-shot overlay started in BeautyPlugin.applyBeautyLevel. It is posted with a delay
 * equal to the summed frame durations, then stops the drawable, clears it from animationView and
 * hides that view so it no longer covers the preview.
 */
package com.ss.android.bling.editor.plugins;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;

/*package*/ final class StopAnimationTask implements Runnable {
  private final AnimationDrawable drawable;
  private final BeautyPlugin plugin;

  @Override public final void run() {
    final BeautyPlugin beautyPlugin = this.plugin;
    this.drawable.stop();
    beautyPlugin.animationView.setImageDrawable(null);
    beautyPlugin.animationView.setVisibility(View.GONE);
  }

  private StopAnimationTask(final BeautyPlugin plugin, final AnimationDrawable drawable) {
    super();
    this.plugin = plugin;
    this.drawable = drawable;
  }

  public static Runnable create(final BeautyPlugin plugin, final AnimationDrawable drawable) {
    return new StopAnimationTask(plugin, drawable);
  }
}
