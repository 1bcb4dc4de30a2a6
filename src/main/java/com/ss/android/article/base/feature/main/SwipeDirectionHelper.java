/*
 * Decides from touch events whether a vertical drag should be taken from the attached view's
 * layout and driven through a DirectionCallback. interceptTouch classifies a gesture as up, down
 * or horizontal once it passes touch slop; when the callback accepts that direction it remembers
 * the gesture's down time, sends a cancel to the layout through LayoutTouchForwarder and tracks
 * later moves. Any other action of that gesture ends it through handleFling, which calls onOpen or
 * onClose. When the callback refuses to continue at a masked scroll limit, the gesture is handed
 * back to the layout as a new down event.
 */
package com.ss.android.article.base.feature.main;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.MotionEventCompat;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AnimationUtils;
import android.widget.OverScroller;

public final class SwipeDirectionHelper {
  private final View attachedView;
  /**
   * When null, interceptTouch takes nothing and returns false.
   */
  DirectionCallback callback;
  final OverScroller scroller;
  VelocityTracker velocityTracker;
  private int touchSlop;
  private float downX;
  private float downY;
  /**
   * Integer.MIN_VALUE means no previous move is recorded.
   */
  private int lastRawY = Integer.MIN_VALUE;
  // -1: none, 1: up, 2: down, 3: horizontal
  private int direction = -1;
  /**
   * Down time of the gesture currently taken over; -1 means none.
   */
  private long downTime = -1L;
  /**
   * Y of a gesture handed back to the layout; Integer.MIN_VALUE means none.
   */
  private int interceptY = Integer.MIN_VALUE;
  private final LayoutTouchForwarder forwarder;
  /**
   * Bit 1 allows handing back at the maximum scroll, bit 2 at the minimum; 0 disables handing
   * back.
   */
  int directionMask;

  public SwipeDirectionHelper(Context context, View attachedView, LayoutTouchForwarder forwarder) {
    this.attachedView = attachedView;
    // Only aborted here, on takeover and on detach.
    scroller = new OverScroller(context, AnimationUtils.loadInterpolator(context, android.R.interpolator.decelerate_quint));
    touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    this.forwarder = forwarder;
    final SwipeDirectionHelper helper = this;
    this.attachedView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
      @Override
      public final void onViewAttachedToWindow(View v) {

      }

      @Override
      public final void onViewDetachedFromWindow(View v) {
        if (helper.velocityTracker != null) {
          helper.velocityTracker.recycle();
          helper.velocityTracker = null;
        }

        helper.scroller.abortAnimation();
      }
    });
  }

  /**
   * Returns true only for the move that starts a takeover, later moves of that gesture, and an up
   * after a hand-back; every other event returns false.
   */
  public final boolean interceptTouch(@NonNull MotionEvent event) {
    boolean handled = true;
    if (callback == null) {
      handled = false;
    } else {
      int actionMasked = MotionEventCompat.getActionMasked(event);
      if (velocityTracker == null) {
        velocityTracker = VelocityTracker.obtain();
      }

      switch (actionMasked) {
        // A down records its start and falls through to reset the state; the actionMasked check
        // below keeps it out of the fling branch.
        case 0:
          downX = event.getRawX();
          downY = event.getRawY();
          velocityTracker.clear();
        default:
          if (actionMasked != 0 && isSameGesture(event)) {
            // Units of 1000 give the velocity in pixels per second.
            velocityTracker.computeCurrentVelocity(1000);
            handleFling(velocityTracker.getYVelocity());
            velocityTracker.clear();
          }

          lastRawY = Integer.MIN_VALUE;
          direction = -1;
          downTime = -1L;
          // The layout last got a synthetic down, so it receives a cancel instead of this up; the
          // action is restored before returning.
          if (actionMasked == 1 && interceptY != Integer.MIN_VALUE && forwarder != null) {
            event.setAction(MotionEvent.ACTION_CANCEL);
            forwarder.dispatchTouch(event);
            event.setAction(actionMasked);
            interceptY = Integer.MIN_VALUE;
            return handled;
          }

          interceptY = Integer.MIN_VALUE;
          break;
        case MotionEvent.ACTION_MOVE:
          if (interceptY != Integer.MIN_VALUE && Math.abs(event.getY() - interceptY) > touchSlop) {
            interceptY = Integer.MIN_VALUE;
          }

          float rawX = event.getRawX();
          float rawY = event.getRawY();
          if (isSameGesture(event)) {
            if (lastRawY != Integer.MIN_VALUE && direction != 3) {
              float eventY = event.getY();
              float eventX = event.getX();
              // The raw y is fed to the tracker so velocity is measured on screen rather than
              // relative to the view; the location is restored because the event is shared.
              event.setLocation(eventX, rawY);
              velocityTracker.addMovement(event);
              event.setLocation(eventX, eventY);
              // Positive for downward movement: lastRawY 500 and rawY 480 give -20.
              int delta = (int) rawY - lastRawY;
              if (!callback.canStart(delta)) {
                // The gesture is released so later moves are classified again; a direction of 0
                // rather than -1 makes the next step's sign choose it instead of total distance
                // from down.
                direction = direction != -1 ? 0 : -1;
                downTime = -1L;
                if (forwarder != null && directionMask != 0) {
                  int shouldIntercept;
                  if ((directionMask & 1) == 1) {
                    // Example: mask 1 with current scroll equal to the maximum, or mask 2 with it
                    // equal to the minimum, gives 1.
                    shouldIntercept = callback.getMaxScroll() == callback.getCurrentScroll()
                        ? 1 : 0;
                  } else {
                    shouldIntercept = 0;
                  }

                  if (shouldIntercept == 0 && (directionMask & 2) == 2) {
                    shouldIntercept = callback.getMinScroll() == callback.getCurrentScroll()
                        ? 1 : 0;
                  }

                  // hand the gesture back to the layout as a fresh down event
                  if (shouldIntercept != 0) {
                    event.setAction(MotionEvent.ACTION_DOWN);
                    forwarder.dispatchTouch(event);
                    event.setAction(actionMasked);
                    interceptY = (int) eventY;
                  }
                }
              }
            }

            lastRawY = (int) rawY;
            return handled;
          }

          int newDirection;
          // First classification uses total distance from down: with touchSlop 8, dx 3 and dy -12
          // give up (1), dx 20 and dy 5 give horizontal (3), and both under 8 leave -1.
          if (direction == -1) {
            float dy = rawY - downY;
            float dx = rawX - downX;
            if (Math.abs(dy) >= touchSlop && Math.abs(dy) >= Math.abs(dx)) {
              if (dy > 0.0F) {
                newDirection = 2;
              } else {
                newDirection = 1;
              }
            } else if (Math.abs(dx) >= touchSlop && Math.abs(dy) < Math.abs(dx)) {
              newDirection = 3;
            } else {
              newDirection = direction;
            }
          } else if (direction != 3 && lastRawY != Integer.MIN_VALUE && rawY != lastRawY) {
            if (rawY - lastRawY > 0.0F) {
              newDirection = 2;
            } else {
              newDirection = 1;
            }
          } else {
            newDirection = direction;
          }

          lastRawY = (int) rawY;
          // Only a change to a positive direction is offered to canScroll, horizontal included;
          // acceptance starts the takeover.
          if (newDirection > 0 && newDirection != direction) {
            direction = newDirection;
            if (callback.canScroll(newDirection)) {
              downTime = event.getDownTime();
              if (forwarder != null) {
                event.setAction(MotionEvent.ACTION_CANCEL);
                forwarder.dispatchTouch(event);
                event.setAction(actionMasked);
              }

              scroller.abortAnimation();
              return handled;
            }
          }
      }

      handled = false;
    }

    return handled;
  }

  private boolean isSameGesture(MotionEvent event) {
    // The downTime > 0 test keeps the -1 sentinel from matching any event.
    return downTime > 0L && downTime == event.getDownTime();
  }

  /**
   * Negative velocity opens and positive closes; at zero, direction 1 opens, 2 closes, and
   * otherwise the scroll opens when below the midpoint, e.g. min 0, max 300, current 100 is below
   * 150. Returns true when a callback exists, else false.
   */
  public final boolean handleFling(float velocity) {
    boolean open = false;
    if (callback != null) {
      int minScroll = callback.getMinScroll();
      int maxScroll = callback.getMaxScroll();
      int currentScroll = callback.getCurrentScroll();
      if (velocity == 0.0F) {
        if (direction != 1 && direction != 2) {
          if (currentScroll < (minScroll + maxScroll) / 2) {
            open = true;
          }
        } else if (direction == 1) {
          open = true;
        }
      } else if (velocity < 0.0F) {
        open = true;
      }

      if (open) {
        callback.onOpen();
      } else {
        callback.onClose();
      }

      return true;
    } else {
      return open;
    }
  }

  /**
   * The defaults refuse every direction and report zero scroll, so an unextended callback never
   * triggers a takeover.
   */
  public abstract static class DirectionCallback {
    public boolean canStart(int direction) {
      return false;
    }

    public int getMinScroll() {
      return 0;
    }

    public int getMaxScroll() {
      return 0;
    }

    public int getCurrentScroll() {
      return 0;
    }

    public boolean canScroll(int direction) {
      return false;
    }

    public void onOpen() {
    }

    public void onClose() {
    }
  }

  /**
   * Sends events to the layout's superDispatchTouchEvent, used for the synthetic cancel and down
   * events.
   */
  public static final class LayoutTouchForwarder {
    private MotionDirectionFrameLayout layout;

    public final boolean dispatchTouch(MotionEvent event) {
      return this.layout.superDispatchTouchEvent(event);
    }

    LayoutTouchForwarder(MotionDirectionFrameLayout layout) {
      this.layout = layout;
    }
  }
}
