/*
 * Callbacks a gesture detector fires with drag deltas, a fling's start point and velocity, and a
 * scale factor about a focus point.
 */
package com.ss.android.bling.editor.view.photoview.gesture;

public abstract interface OnGestureListener
{
  public abstract void onDrag(float dx, float dy);

  public abstract void onFling(float startX, float startY, float velocityX, float velocityY);

  public abstract void onScale(float scaleFactor, float focusX, float focusY);
}
