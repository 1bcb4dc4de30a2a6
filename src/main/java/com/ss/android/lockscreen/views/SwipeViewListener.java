/*
 * Turns SwipeView's vertical drag reports into lock-screen changes through LockScreenActivity
 * accessors. Offsets fade and lift views in layers, and a release either unlocks with a fade-out
 * or restores the layout.
 */
package com.ss.android.lockscreen.views;

import com.ss.android.lockscreen.activity.lock.LockScreenActivity;

public final class SwipeViewListener {
  private LockScreenActivity activity;

  public SwipeViewListener(LockScreenActivity act) {
    this.activity = act;
  }

  public final void onSwipeRelease(boolean veryFast, boolean up, float delta) {

    boolean unlock = false;
    // A fast release unlocks only if it is upward and covers at least the unlock distance; a slow
    // release unlocks past half the screen height in either direction.
    if (veryFast) {
      if (up) {
        if (Math.abs(delta) >= LockScreenActivity.getUnlockDistance(activity)) {
          unlock = true;
        }
      }
    } else {
      if (Math.abs(delta) <= LockScreenActivity.getHalfScreenHeight(activity)) {
        unlock = false;
      } else {
        unlock = true;
      }
    }

    if (unlock) {
      LockScreenActivity.fadeOutAndUnlock(activity);
    } else {
      LockScreenActivity.restoreLayout(activity);
    }
  }

  public final void onSwipeOffset(int offset) {

    // A threshold of 400 and an offset of 100 give alpha 0.75; negative offsets are clamped to 1.
    float alpha = (float) offset / LockScreenActivity.getDragThreshold(activity);
    alpha = 1.f - alpha;
    alpha = (alpha >= 1.f ? 1.f : (alpha <= 0.f ? 0.f : alpha));

    LockScreenActivity.getSwipeView(activity).setAlpha(alpha);

    if (offset < 0) {
      offset = 0;
    }
    // Integer quarters create a parallax: an offset of 100 lifts this view by 25 pixels, the feed
    // by 50 and the date-time by 75.
    LockScreenActivity.getSwipeView(activity).setTranslationY(-offset / 4);

    LockScreenActivity.getSwipeTip(activity).setTranslationY(-offset / 4);

    LockScreenActivity.getSwipeTipDislike(activity).setTranslationY(-offset / 4);

    LockScreenActivity.getFeedView(activity).setTranslationY(-offset / 4 * 2);

    LockScreenActivity.getDatetimeLayout(activity).setTranslationY(-offset / 4 * 3);
  }
}
