/*
 * Touch listener that calls updatePreviewImage with true while a finger is down and with false
 * when the finger lifts or the gesture is cancelled.
 */
package com.ss.android.bling.bling;

import android.support.v4.view.MotionEventCompat;
import android.view.MotionEvent;
import android.view.View;

final class TemplateTouchListener implements View.OnTouchListener {
  private final BlingActivity activity;

  @Override public final boolean onTouch(View view, MotionEvent motionEvent) {
    boolean z = false;
    BlingActivity activity1 = activity;
    int actionMasked = MotionEventCompat.getActionMasked(motionEvent);
    // Masked actions 0, 1 and 3 are MotionEvent ACTION_DOWN, ACTION_UP and ACTION_CANCEL.
    // Returning true for down keeps the rest of the gesture coming here, while moves return false.
    switch (actionMasked) {
      case 0: {
        activity1.updatePreviewImage(true);
        if (activity1.currentTemplate != null) {
          Object[] objArr = new Object[2];
          objArr[0] = activity1.fromSource;
          objArr[1] = (activity1.currentTemplate).id;
        }
        z = true;
        break;
      }
      case 1:
      case 3: {
        activity1.updatePreviewImage(false);
        z = true;
        break;
      }
    }
    return z;
  }

  private TemplateTouchListener(BlingActivity activity) {
    this.activity = activity;
  }

  public static View.OnTouchListener create(BlingActivity activity) {
    return new TemplateTouchListener(activity);
  }
}
