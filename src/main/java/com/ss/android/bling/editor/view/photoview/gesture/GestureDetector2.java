/*
 * Contract for a touch-gesture recognizer: it takes motion events, says whether a gesture is
 * underway, and reports results to one listener.
 */
package com.ss.android.bling.editor.view.photoview.gesture;

import android.view.MotionEvent;

public abstract interface GestureDetector2
{
  public abstract boolean isInProgress();

  public abstract void setListener(OnGestureListener listener);

  public abstract boolean onTouchEvent(MotionEvent event);
}
