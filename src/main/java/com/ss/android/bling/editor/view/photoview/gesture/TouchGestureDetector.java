/*
 * Turns raw motion events into drag, fling and scale callbacks on one listener. Each event goes
 * first to a platform ScaleGestureDetector, whose onScale reports only finite scale factors, and
 * then to handleTouch. handleTouch tracks one active pointer, checks movement against the touch
 * slop to decide when a drag starts, and feeds a VelocityTracker so a fling can be reported on
 * release. setListener must be called before events arrive, because the callbacks use the listener
 * without a null check. An IllegalArgumentException from either stage is caught, and the event is
 * still reported as consumed.
 */
package com.ss.android.bling.editor.view.photoview.gesture;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

public final class TouchGestureDetector
  implements GestureDetector2
{
  private VelocityTracker velocityTracker;
  /**
   * Becomes true once movement from the down point reaches touchSlop, and stays true until the
   * next down resets it.
   */
  private boolean isDragging;
  /**
   * Position of the active pointer at the last reported drag, or at down; the next delta is
   * measured from it.
   */
  private float lastX;
  private float lastY;
  private final float touchSlop;
  private final float minimumFlingVelocity;
  OnGestureListener listener;
  /**
   * -1 means no pointer is down. It is set on down, cleared on up or cancel, and moved to another
   * pointer when the active one lifts.
   */
  private int activePointerId = -1;
  /**
   * Index of activePointerId within the current event. It is recomputed for every event because
   * pointer indices shift as fingers go down and up.
   */
  private int activePointerIndex = 0;
  private final ScaleGestureDetector scaleDetector;

  public TouchGestureDetector(Context context) {
    ViewConfiguration configuration = ViewConfiguration.get(context);
    this.minimumFlingVelocity = (float)configuration.getScaledMinimumFlingVelocity();
    this.touchSlop = (float)configuration.getScaledTouchSlop();
    ScaleGestureDetector.OnScaleGestureListener scaleListener = new ScaleGestureDetector.OnScaleGestureListener() {
      public final boolean onScale(ScaleGestureDetector detector) {
        float scaleFactor = detector.getScaleFactor();
        boolean res = false;
        // NaN or infinite factors are not passed to the listener, and onScale returns false for
        // them.
        if (!Float.isNaN(scaleFactor) && !Float.isInfinite(scaleFactor)) {
          TouchGestureDetector.this.listener.onScale(scaleFactor, detector.getFocusX(), detector.getFocusY());
          res = true;
        }

        return res;
      }

      public final boolean onScaleBegin(ScaleGestureDetector detector) {
        // Returning true lets the detector go on to deliver onScale calls for this gesture.
        return true;
      }

      public final void onScaleEnd(ScaleGestureDetector detector) {
      }
    };
    this.scaleDetector = new ScaleGestureDetector(context, scaleListener);
  }

  public final boolean isInProgress() {
    return this.scaleDetector.isInProgress();
  }

  public final void setListener(OnGestureListener listener) {
    this.listener = listener;
  }

  public final boolean onTouchEvent(MotionEvent event) {
    try {
      // Every event reaches the scale detector first, so a pinch and a drag can both be reported
      // from the same stream.
      this.scaleDetector.onTouchEvent(event);
      return this.handleTouch(event);
    } catch (IllegalArgumentException e) {
      return true;
    }
  }

  private boolean handleTouch(MotionEvent event) {
    // Masked action codes are 0 down, 1 up, 2 move, 3 cancel and 6 pointer up.
    switch(event.getAction() & 255) {
    case 0:
      this.activePointerId = event.getPointerId(0);
      break;
    case 1:
    case 3:
      this.activePointerId = -1;
      break;
    case 2:
      break;
    case 6:
      // a pointer went up: if it was the active one, switch to the other pointer
      int pointerIndex = event.getAction() >> 8 & 255;
      if (event.getPointerId(pointerIndex) == this.activePointerId) {
        // Only two pointers are considered, so the survivor is whichever of index 0 and 1 did not
        // lift. lastX and lastY move to it so the next move does not report a jump.
        int newPointerIndex = pointerIndex == 0 ? 1 : 0;
        this.activePointerId = event.getPointerId(newPointerIndex);
        this.lastX = event.getX(newPointerIndex);
        this.lastY = event.getY(newPointerIndex);
      }
    }

    // Falls back to pointer id 0 when no pointer is active. findPointerIndex yields -1 if that id
    // is not in the event.
    this.activePointerIndex = event.findPointerIndex(this.activePointerId != -1 ? this.activePointerId : 0);

    try {
      // This switch uses the unmasked action, so pointer-up events carrying an index match no case
      // and only update the active pointer above.
      switch(event.getAction()) {
      case 0:
        // A new tracker is obtained for each gesture and recycled on up or cancel.
        this.velocityTracker = VelocityTracker.obtain();
        if (this.velocityTracker != null) {
          this.velocityTracker.addMovement(event);
        }

        this.lastX = this.getActiveX(event);
        this.lastY = this.getActiveY(event);
        // Each new gesture has to travel the touch slop again before it counts as a drag.
        this.isDragging = false;
        break;
      case 1:
        // Only a gesture that became a drag can fling. The release event is added so the final
        // velocity includes it.
        if (this.isDragging && this.velocityTracker != null) {
          this.lastX = this.getActiveX(event);
          this.lastY = this.getActiveY(event);
          this.velocityTracker.addMovement(event);
          // 1000 gives velocities in pixels per second, the unit of minimumFlingVelocity.
          this.velocityTracker.computeCurrentVelocity(1000);
          float xVelocity = this.velocityTracker.getXVelocity();
          float yVelocity = this.velocityTracker.getYVelocity();
          // Example: with a minimum of 50, a release at (-30, 80) px/s flings because 80 >= 50,
          // and the listener receives (30, -80).
          if (Math.max(Math.abs(xVelocity), Math.abs(yVelocity)) >= this.minimumFlingVelocity) {
            this.listener.onFling(this.lastX, this.lastY, -xVelocity, -yVelocity);
          }
        }

        // The tracker is recycled on every up, whether or not a fling fired, and nulled so it is
        // not reused.
        if (this.velocityTracker != null) {
          this.velocityTracker.recycle();
          this.velocityTracker = null;
        }
        break;
      case 2:
        float x = this.getActiveX(event);
        float y = this.getActiveY(event);
        // Measured from the last reported position, so before a drag starts this is the whole
        // distance from the down point.
        float dx = x - this.lastX;
         float dy = y - this.lastY;
        if (!this.isDragging) {
          // Example: with touchSlop 8, a move of (6, 6) gives about 8.49, which starts the drag
          // and reports the full (6, 6) delta at once.
          this.isDragging = Math.sqrt((dx * dx + dy * dy)) >= this.touchSlop;
        }

        // lastX and lastY advance only while dragging, so small moves below the slop add up
        // instead of being dropped.
        if (this.isDragging) {
          this.listener.onDrag(dx, dy);
          this.lastX = x;
          this.lastY = y;
          if (this.velocityTracker != null) {
            this.velocityTracker.addMovement(event);
          }
        }
        break;
      case 3:
        if (this.velocityTracker != null) {
          this.velocityTracker.recycle();
          this.velocityTracker = null;
        }
      }
    } catch (IllegalArgumentException e) {
    }

    // Every event is reported as consumed, whether or not a callback fired.
    return true;
  }

  /**
   * Reads the active pointer's X, and falls back to the event's first pointer if the stored index
   * fails for this event.
   */
  private float getActiveX(MotionEvent event) {
    try {
      return event.getX(this.activePointerIndex);
    } catch (Exception e) {
      return event.getX();
    }
  }

  /**
   * Same fallback as getActiveX, for Y.
   */
  private float getActiveY(MotionEvent event) {
    try
    {
      return event.getY(this.activePointerIndex);
    } catch (Exception e) {
      return event.getY();
    }
  }
}
