/*
 * Animator update listener that resizes BlingActivity.templateArea on each frame. For an animated
 * value v, the height is startHeight + heightDelta * v.
 */
package com.ss.android.bling.bling;

import android.animation.ValueAnimator;
import android.widget.LinearLayout;

final class HeightAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
  private final BlingActivity activity;
  private final int heightDelta;
  private final int startHeight;

  @Override public final void onAnimationUpdate(ValueAnimator animation) {
    BlingActivity blingActivity = activity;
    int delta = heightDelta;
    int start = startHeight;
    // The cast requires the animator to produce Float values; an int animator would throw
    // ClassCastException.
    float animatedValue = (float) animation.getAnimatedValue();
    // Example: start 200, delta -120 and value 0.5 give 200 - 60 = 140 pixels. The int cast drops
    // any fraction.
    int height = (int) (delta * animatedValue + start);
    // The template area must sit in a LinearLayout for this cast. Setting the params again makes
    // the new height take effect.
    LinearLayout.LayoutParams layoutParams =
        (LinearLayout.LayoutParams) blingActivity.templateArea.getLayoutParams();
    layoutParams.height = height;
    blingActivity.templateArea.setLayoutParams(layoutParams);
  }

  private HeightAnimatorListener(BlingActivity activity, int heightDelta, int startHeight) {
    this.activity = activity;
    this.heightDelta = heightDelta;
    this.startHeight = startHeight;
  }

  public static ValueAnimator.AnimatorUpdateListener create(BlingActivity activity, int heightDelta,
      int startHeight) {
    return new HeightAnimatorListener(activity, heightDelta, startHeight);
  }
}
