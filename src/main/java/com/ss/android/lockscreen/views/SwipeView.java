/*
 * Detects vertical drags over its content and reports them to a SwipeViewListener, while also
 * holding a horizontal three-page position (left, content, right) that a Scroller animates.
 * onInterceptTouchEvent claims a gesture once vertical travel passes the slop. handleTouch then
 * tracks the pointer, sends upward offsets through onSwipeOffset and, on release, calls
 * onSwipeRelease with fling speed and direction. Page changes from showContent and from key focus
 * moves go through setCurrentPage. computeScroll applies the animation frame by frame and fades
 * the content, and finishScroll ends the scroll and clears the flag that blocks touch handling.
 */
package com.ss.android.lockscreen.views;

import android.content.Context;
import android.os.Build;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.VelocityTrackerCompat;
import android.util.AttributeSet;
import android.view.FocusFinder;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import java.util.ArrayList;

public class SwipeView extends RelativeLayout {

  private static final int PAGE_LEFT = 0;
  private static final int PAGE_CONTENT = 1;
  private static final int PAGE_RIGHT = 2;
  /**
   * Serves both as the fixed scroll duration and as its upper limit, in milliseconds.
   */
  private static final int ANIMATION_SPEED = 600;
  /**
   * An overshoot tension of 1.5 makes page scrolls pass their target slightly before they settle.
   */
  private static final Interpolator interpolator = new OvershootInterpolator(1.5f);
  // mode
  private static final int MODE_FROMLEFT = 0;
  private static final int MODE_FROMRIGHT = 1;
  private static final int MODE_FRIFRONT = 2;
  /**
   * Set once onInterceptTouchEvent claims a vertical drag; while it is true, later events go to
   * onTouchEvent, and the velocity tracker is fed there instead.
   */
  private boolean dragIntercepted;
  private boolean pageChanging;
  private boolean scrolling;
  private int activePointer;
  //vertical
  private int activeVerticalPointer;
  /**
   * Becomes true when handleTouch sees an upward move past the slop, and stays true until the
   * pointer goes up or the gesture is cancelled.
   */
  private boolean verticalDragging;
  private SwipeViewListener verticalListener;
  private int currentPage;
  /**
   * Package-private so that SwipeFader can set its alpha. It is this view until setContent
   * replaces it, and page offsets are measured from its left edge and width.
   */
  View content;
  private boolean edgeReached;
  private float initialX, initialY, lastMotionY, lastMotionX, startMotionY;
  private boolean scrollingCacheEnabled;
  private Scroller scroller;
  private SwipeFader fader;
  /**
   * A fixed 50 pixels, not the density-scaled slop that ViewConfiguration provides.
   */
  private int touchSlop;
  private int maxFlingVelocity;
  /**
   * Created by onInterceptTouchEvent and recycled when a gesture ends; handleTouch refuses events
   * while it is null.
   */
  private VelocityTracker velocityTracker;

  private int mode;

  public SwipeView(Context context) {
    this(context, null);
  }

  public SwipeView(Context context, AttributeSet attrs) {
    super(context, attrs);
    currentPage = PAGE_CONTENT;
    activePointer = -1;
    new ArrayList<>();
    edgeReached = false;
    setWillNotDraw(true);
    setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
    setFocusable(true);
    Context context2 = getContext();
    scroller = new Scroller(context2, interpolator);
    ViewConfiguration configuration = ViewConfiguration.get(context2);
    touchSlop = 50;
    maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    content = this;
    fader = new SwipeFader(this);
  }

  public void setMode(int mode) {
    this.mode = mode;
  }

  public int getMode() {
    return mode;
  }

  // page move
  private void setCurrentPage(int currentPage_, boolean animationFlag) {
    // Runs when a change is forced or when the page differs. The index is first clamped to 0..2,
    // and then the mode removes pages that do not exist: in MODE_FROMLEFT a request for PAGE_RIGHT
    // becomes PAGE_LEFT, and in MODE_FROMRIGHT a request for PAGE_LEFT becomes PAGE_RIGHT.
    if (animationFlag || currentPage != currentPage_) {
      if (currentPage_ > PAGE_RIGHT) {
        currentPage_ = PAGE_RIGHT;
      } else if (currentPage_ <= PAGE_LEFT) {
        currentPage_ = PAGE_LEFT;
      }
      if (mode == SwipeView.MODE_FROMLEFT && currentPage_ > PAGE_CONTENT) {
        currentPage_ = PAGE_LEFT;
      } else if (mode == SwipeView.MODE_FROMRIGHT && currentPage_ <= PAGE_LEFT) {
        currentPage_ = PAGE_RIGHT;
      }
      pageChanging = currentPage != currentPage_;
      currentPage = currentPage_;
      final int destinationX = getPageOffset(currentPage);
      final int currX = getScrollX();
      final int currY = getScrollY();
      int dx = destinationX - currX;
      int dy = 0 - currY;
      if (dx == 0 && dy == 0) {
        // Already at the target, so finishScroll clears the flags without any animation.
        finishScroll();
      } else {
        setScrollingCacheEnabled(true);
        // scrolling stays true until finishScroll runs, so touches are ignored for as long as the
        // animation lasts.
        scrolling = true;
        int duration;
        final int width = content.getWidth();
        final int halfWidth = width / 2;
        final float distanceRatio = Math.min(1f, 1.0f * Math.abs(dx) / width);
        final float distanceInfluenceForSnapDuration = (float) Math.sin(
            (float) ((distanceRatio - 0.5f) * (0.3f * Math.PI / 2)));
        final float distance = halfWidth + halfWidth * distanceInfluenceForSnapDuration;
        int velocity = 0;
        velocity = Math.abs(velocity);
        if (velocity > 0) {
          duration = 4 * Math.round(1000 * Math.abs(distance / velocity));
        } else {
          Math.abs(dx);
          duration = ANIMATION_SPEED;
        }
        final int ANIM_MAX_DURATION = ANIMATION_SPEED;
        duration = Math.min(duration, ANIM_MAX_DURATION);
        // The Scroller only computes positions; invalidate makes the framework call computeScroll,
        // which applies them.
        scroller.startScroll(currX, currY, dx, dy, duration);
        invalidate();
      }
    } else {
      setScrollingCacheEnabled(false);
    }
  }

  public void setSwipeViewVerticalListener(SwipeViewListener listener) {
    verticalListener = listener;
  }

  public final void showContent() {
    // Forced even when the content page is already current, so any leftover scroll offset is
    // animated back. Alpha is reset because the fader may have lowered it.
    setCurrentPage(PAGE_CONTENT, true);
    if (content != null) {
      content.setAlpha(1.0f);
    }
  }

  private int getPageOffset(int currentPage_) {
    // Gives the scroll x for each page, measured from the content's left edge. With left 0 and
    // width 1080, a left page is at -1080 and a right page at 1080. A page the mode lacks, or an
    // unknown mode, maps to the content position.
    switch (currentPage_) {
      case PAGE_LEFT: {
        if (mode == MODE_FROMLEFT) {
          return content.getLeft() - content.getWidth();
        } else if (mode == MODE_FROMRIGHT) {
          return content.getLeft();
        } else if (mode == MODE_FRIFRONT) {
          return content.getLeft() - content.getWidth();
        }
        return content.getLeft();
      }
      case PAGE_RIGHT: {
        if (mode == MODE_FROMLEFT) {
          return content.getLeft();
        } else if (mode == MODE_FROMRIGHT) {
          return content.getLeft() + content.getWidth();
        } else if (mode == MODE_FRIFRONT) {
          return content.getLeft() + content.getWidth();
        }
        return content.getLeft();
      }
      case PAGE_CONTENT:
        return content.getLeft();
    }
    return 0;
  }

  private int getLeftBound() {
    if (mode == MODE_FROMLEFT || mode == MODE_FRIFRONT) {
      return content.getLeft() - content.getWidth();
    } else if (mode == MODE_FROMRIGHT) {
      return content.getLeft();
    }
    return 0;
  }

  private int getRightBound() {
    if (mode == MODE_FROMLEFT) {
      return content.getLeft();
    } else if (mode == MODE_FROMRIGHT || mode == MODE_FRIFRONT) {
      return content.getLeft() + content.getWidth();
    }
    return 0;
  }

  public int getContentLeft() {
    return content.getLeft() + content.getPaddingLeft();
  }

  public void setContent(View v) {
    if (content != null)
      removeView(content);
    content = v;
    addView(content);
  }

  public View getContent() {
    return content;
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    // Page offsets depend on width, so a width change stops any animation and jumps straight to
    // the current page's new offset.
    if (w != oldw) {
      finishScroll();
      scrollTo(getPageOffset(currentPage), getScrollY());
    }
  }

  @Override
  public void computeScroll() {
    // While the Scroller is running, each frame scrolls to its current position; otherwise
    // finishScroll ends the scroll.
    if (scroller.isFinished() || !scroller.computeScrollOffset()) {
      finishScroll();
    } else {
      int oldX = getScrollX();
      int oldY = getScrollY();
      int x = scroller.getCurrX();
      int y = scroller.getCurrY();
      if (oldX != x || oldY != y) {
        scrollTo(x, y);
        int width = getWidth();
        // Within one width of zero, the remainder drives the fade. With width 1080, x = 540 gives
        // progress 0.5 and alpha 0.25, and x = -540 gives -0.5, which fades the same because the
        // fader uses the absolute value. A full width or more only sets edgeReached.
        int leftPage = x / width;
        int rightPageOffset = x % width;
        if (leftPage == 0) {
          float progress = (float) rightPageOffset / content.getWidth();
          if (fader != null) {
            fader.onSwipeProgress(progress);
          }
        } else {
          if (!edgeReached) {
            edgeReached = true;
          }
        }
      }
      invalidate();
    }
  }

  private void finishScroll() {
    // abortAnimation moves the Scroller to its final position, which is then applied and faded:
    // with width 1080, x = 1080 gives alpha 0 and x = 0 gives alpha 1.
    if (scrolling) {
      setScrollingCacheEnabled(false);
      scroller.abortAnimation();
      int oldX = getScrollX();
      int oldY = getScrollY();
      int x = scroller.getCurrX();
      int y = scroller.getCurrY();
      if (oldX != x || oldY != y) {
        scrollTo(x, y);
        float progress = (float) x / content.getWidth();
        if (fader != null) {
          fader.onSwipeProgress(progress);
        }
      }
    }
    pageChanging = false;
    scrolling = false;
  }

  private int getPointerIndex(MotionEvent ev, int id) {
    int activePointerIndex = MotionEventCompat.findPointerIndex(ev, id);
    if (activePointerIndex == -1) {
      activePointer = -1;
    }
    return activePointerIndex;
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent event) {
    final int action = event.getAction() & MotionEvent.ACTION_MASK;
    switch (action) {
      case MotionEvent.ACTION_DOWN: {
        final int index = MotionEventCompat.getActionIndex(event);
        final int pointerId = MotionEventCompat.getPointerId(event, index);
        // Records where the gesture starts; startMotionY is the reference point for every vertical
        // offset that handleTouch later reports.
        activePointer = pointerId;
        if (pointerId != -1) {
          initialX = MotionEventCompat.getX(event, index);
          initialY = MotionEventCompat.getY(event, index);
          lastMotionX = initialX;
          startMotionY = initialY;
          lastMotionY = initialY;
          // A new gesture starts unclaimed unless a page change is both pending and still
          // animating.
          if ((!pageChanging || !scrolling)) {
            dragIntercepted = false;
          }
        }
        break;
      }

      case MotionEvent.ACTION_MOVE: {
        int pointerId = activePointer;
        int pointerIndex = getPointerIndex(event, pointerId);
        if (pointerId != -1 && pointerIndex != -1) {
          final float x = MotionEventCompat.getX(event, pointerIndex);
          final float xDiff = Math.abs(x - initialX);
          final float y = MotionEventCompat.getY(event, pointerIndex);
          final float yDiff = Math.abs(y - initialY);
          // On an edge page the slop is halved, to 25 pixels instead of 50.
          boolean edge = currentPage == PAGE_LEFT || currentPage == PAGE_RIGHT;
          final float xslop = edge ? touchSlop / 2 : touchSlop;
          // Claims the gesture when vertical travel in either direction passes the slop and is at
          // least half the horizontal travel. On the content page, 60 pixels down and 100 across
          // meets both conditions.
          if (yDiff > xslop && yDiff >= 0.5f * xDiff) {
            dragIntercepted = true;
            edgeReached = false;
            getParent().requestDisallowInterceptTouchEvent(true);
            initialX = x;
            initialY = y;
            setScrollingCacheEnabled(true);
          }
        }
        break;
      }
    }
    // Feeds the tracker only until the gesture is claimed; after that, handleTouch adds the
    // events.
    if (!dragIntercepted) {
      if (velocityTracker == null) {
        velocityTracker = VelocityTracker.obtain();
      }
      velocityTracker.addMovement(event);
    }
    return dragIntercepted;
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    return handleTouch(event);
  }

  private boolean handleTouch(MotionEvent event) {
    // Ignores touches while a page scroll runs, or when no tracker exists, as happens after a
    // release until onInterceptTouchEvent sees the next event; otherwise it consumes the event.
    if (scrolling || velocityTracker == null) {
      return false;
    }
    velocityTracker.addMovement(event);
    final int action = event.getAction() & MotionEvent.ACTION_MASK;
    switch (action) {
      case MotionEvent.ACTION_DOWN: {
        final int index = MotionEventCompat.getActionIndex(event);
        final int id = MotionEventCompat.getPointerId(event, index);
        activeVerticalPointer = id;
        if (activeVerticalPointer != -1) {
          try {
            // If the read throws, -1 marks the last position as unknown, and the first ACTION_MOVE
            // then takes its own coordinates.
            lastMotionY = MotionEventCompat.getY(event, activeVerticalPointer);
            lastMotionX = MotionEventCompat.getX(event, activeVerticalPointer);
          } catch (Throwable e) {
            lastMotionX = -1;
            lastMotionY = -1;
          }
          verticalDragging = false;
        }
        break;
      }
      case MotionEvent.ACTION_MOVE: {
        int pointerId = activeVerticalPointer;
        int pointerIndex = getPointerIndex(event, pointerId);
        if (pointerId != -1 && pointerIndex != -1) {
          final float y = MotionEventCompat.getY(event, pointerIndex);
          final float x = MotionEventCompat.getX(event, pointerIndex);
          if (lastMotionY == -1) {
            lastMotionY = y;
          }
          if (lastMotionX == -1) {
            lastMotionX = x;
          }
          if (!verticalDragging) {
            final float yDiff = y - lastMotionY;
            final float xDiff = Math.abs(x - lastMotionX);
            final float yAbsDiff = Math.abs(yDiff);
            // Only an upward move starts a drag: it must rise more than 50 pixels and by at least
            // half its sideways travel. So 80 up with 100 across qualifies, but 80 down never
            // does.
            if (yDiff < 0 && yAbsDiff > touchSlop && yAbsDiff >= 0.5f * xDiff) {
              verticalDragging = true;
              lastMotionX = x;
              lastMotionY = y;
              getParent().requestDisallowInterceptTouchEvent(true);
            }
          }
          if (verticalDragging) {
            lastMotionX = x;
            lastMotionY = y;
          }
          // The offset is how far the finger sits above startMotionY; for example, a start of 1500
          // and a y of 1200 give 300. While scrolled horizontally, 0 is sent instead, so the
          // listener resets its views.
          if (verticalDragging && getScrollY() == 0 && verticalListener != null) {
            if (getScrollX() == 0) {
              verticalListener.onSwipeOffset((int) (startMotionY - y));
            } else {
              verticalListener.onSwipeOffset(0);
            }
          }
        } else {
          return false;
        }
        break;
      }
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
      case MotionEvent.ACTION_POINTER_UP:
        System.out.println("SwipeView Action_Up_cancel misBeingDraggedVertical " + verticalDragging);
        if (verticalDragging) {
          final VelocityTracker velocityTracker = this.velocityTracker;
          // Velocity is in pixels per second, capped at the system's maximum fling velocity. A
          // speed above 600 in either direction counts as a fling, and a negative value means
          // upward.
          velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
          int initialVelocity = (int) VelocityTrackerCompat
              .getYVelocity(velocityTracker, activeVerticalPointer);
          int pointerIndex = getPointerIndex(event, activeVerticalPointer);
          if (pointerIndex != -1) {
            float delta = MotionEventCompat.getY(event, pointerIndex) - startMotionY;
            boolean upFling = initialVelocity < 0;
            if (Math.abs(initialVelocity) > 600) {
              // fling
              if (verticalListener != null && getScrollX() == 0) {
                if (getScrollX() == 0) {
                  verticalListener.onSwipeRelease(true, upFling, delta);
                } else {
                  verticalListener.onSwipeOffset(0);
                }
              }
            } else {
              if (verticalListener != null) {
                if (getScrollX() == 0) {
                  verticalListener.onSwipeRelease(false, upFling, delta);
                } else {
                  verticalListener.onSwipeOffset(0);
                }
              }
            }
          }
        }
        // Always resets the drag, lets ancestors intercept again and recycles the tracker, so the
        // next gesture needs a new tracker from onInterceptTouchEvent.
        verticalDragging = false;
        getParent().requestDisallowInterceptTouchEvent(false);
        if (velocityTracker != null) {
          velocityTracker.recycle();
          velocityTracker = null;
        }
        break;
    }
    return true;
  }

  @Override
  public void scrollTo(int x, int y) {
    super.scrollTo(x, y);
  }

  private void setScrollingCacheEnabled(boolean enabled) {
    if (scrollingCacheEnabled != enabled) {
      scrollingCacheEnabled = enabled;
    }
  }

  @Override
  public boolean dispatchKeyEvent(KeyEvent event) {
    // Let the focused view and/or our descendants get the key first
    boolean handled = super.dispatchKeyEvent(event);
    if (handled) {
      return true;
    }

    boolean retval = false;

    // Unhandled D-pad left/right and Tab presses move focus, or move the page when focus cannot go
    // any further.
    if (event.getAction() == KeyEvent.ACTION_DOWN) {
      switch (event.getKeyCode()) {
        case KeyEvent.KEYCODE_DPAD_LEFT:
          retval = moveFocus(FOCUS_LEFT);
          break;
        case KeyEvent.KEYCODE_DPAD_RIGHT:
          retval = moveFocus(FOCUS_RIGHT);
          break;
        case KeyEvent.KEYCODE_TAB:
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (event.hasNoModifiers()) {
              retval = moveFocus(FOCUS_FORWARD);
            } else if (event.hasModifiers(KeyEvent.META_SHIFT_ON)) {
              retval = moveFocus(FOCUS_BACKWARD);
            }
          }
          break;
      }
    }

    return retval;
  }

  private boolean moveFocus(int direction) {
    boolean moved = false;
    View currentFocused = findFocus();
    // Focus on this view itself counts as no focus, so FocusFinder searches among the children
    // from the start.
    if (currentFocused == this) {
      currentFocused = null;
    }
    View nextFocused = FocusFinder.getInstance().findNextFocus(this, currentFocused, direction);
    if (nextFocused == null || nextFocused == currentFocused) {
      // No other focusable view lies that way. Left or backward steps down a page while above
      // PAGE_LEFT, and right or forward steps up only from PAGE_LEFT, so focus paging never goes
      // past the content page.
      if (direction == FOCUS_LEFT || direction == FOCUS_BACKWARD) {

        if (currentPage > PAGE_LEFT) {
          setCurrentPage(currentPage - 1, false);
          moved = true;
        }
      } else if (direction == FOCUS_RIGHT || direction == FOCUS_FORWARD) {
        if (currentPage <= PAGE_LEFT) {
          setCurrentPage(currentPage + 1, false);
          moved = true;
        }
      }
    } else if (direction == FOCUS_LEFT) {
      moved = nextFocused.requestFocus();
    } else if (direction == FOCUS_RIGHT) {
      // Page right only when the next focus does not lie further right.
      if (currentFocused == null || nextFocused.getLeft() > currentFocused.getLeft()) {
        moved = nextFocused.requestFocus();
      } else if (currentPage <= PAGE_LEFT) {
        setCurrentPage(currentPage + 1, false);
        moved = true;
      }
    }

    if (moved) {
      int soundEffect = SoundEffectConstants.getContantForFocusDirection(direction);
      playSoundEffect(soundEffect);
    }
    return moved;
  }
}
