/*
 * Sets the content alpha to 1 minus 1.5 times the absolute progress, clamped to 0..1; a progress
 * of 0.4 gives 0.4.
 */
package com.ss.android.lockscreen.views;

public final class SwipeFader {

  private SwipeView swipeView;

  SwipeFader(SwipeView sv) {
    swipeView = sv;
  }

  public final void onSwipeProgress(float p) {
    p = Math.abs(p);
    p = 1 - p * 1.5f;
    p = Math.min(1.0f, p);
    p = Math.max(0.0f, p);
    swipeView.content.setAlpha(p);
  }
}
