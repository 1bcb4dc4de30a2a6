/*
 * Touch container for the floating push panel that turns a one-finger drag into horizontal or
 * vertical panel motion and decides, when the finger lifts, between a fling and a plain release.
 * onInterceptTouchEvent watches events meant for the children and takes over once
 * startDragIfNeeded sees movement past the touch slop; from then on onTouchEvent accumulates
 * per-axis deltas, reports each step through ScrollListener.onScroll and, on UP or CANCEL,
 * classifies the gesture with a VelocityTracker. Down, last and total positions, the active
 * pointer, orientation and the tracker are shared by both methods and cleared by resetTouch.
 */
package com.ss.android.newmedia.message.dialog;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Build;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.PathInterpolator;
import android.widget.FrameLayout;

import com.bytedance.common.utility.Logger;

public class ScrollLayout extends FrameLayout {
    /**
     * Raw screen coordinates of the gesture's first touch; drag start and fling distance are
     * measured from them.
     */
    private float downX;
    private float downY;
    private boolean dragging = false;
    /**
     * 25 dp in px, the minimum travel from the down point for a release to count as a fling.
     */
    private int flingDistanceThreshold;
    /**
     * Raw coordinates at the previous processed move, so each onScroll gets only the step since
     * then.
     */
    private float lastX;
    private float lastY;
    private int maxFlingVelocity;
    private int minFlingVelocity;
    /**
     * 0 for a horizontal drag, 1 for a vertical one; set only by startDragIfNeeded and kept until
     * the next drag starts.
     */
    private int orientation = 0;
    private int activePointerId = MotionEvent.INVALID_POINTER_ID;
    private ScrollListener scrollListener;
    private int touchSlop;
    /**
     * Sums of lastX - x and lastY - y over the drag, so they grow positive when the finger moves
     * left or up; e.g. a finger going from y 500 to 440 gives +60.
     */
    private float totalDeltaX = 0.0f;
    private float totalDeltaY = 0.0f;
    private VelocityTracker velocityTracker;

    public ScrollLayout(Context context) {
        super(context);
        initConfig();
    }

    private void initConfig() {
        ViewConfiguration vc = ViewConfiguration.get(getContext());
        this.touchSlop = vc.getScaledTouchSlop();
        this.minFlingVelocity = vc.getScaledMinimumFlingVelocity();
        this.maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        // At density 3 this is 75 px.
        this.flingDistanceThreshold = (int) (getContext().getResources().getDisplayMetrics().density * 25.0f);
    }

    public ScrollLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initConfig();
    }

    public ScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initConfig();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // z is the return value: true tells the framework to route the rest of the gesture to
        // onTouchEvent and send the children a CANCEL.
        boolean z = true;
        int action = event.getAction();
        // CANCEL and UP end the gesture, reset state and recycle the tracker.
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            resetTouch();
            z = false;
        } else {
            // Masking strips the pointer index bits.
            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    // A new gesture records its start point in raw coordinates and clears
                    // dragging.
                    this.activePointerId = event.getPointerId(event.getActionIndex());
                    if (this.activePointerId != MotionEvent.INVALID_POINTER_ID) {
                        this.lastX = event.getRawX();
                        this.lastY = event.getRawY();
                        this.downX = this.lastX;
                        this.downY = this.lastY;
                        this.dragging = false;
                        break;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (this.activePointerId != MotionEvent.INVALID_POINTER_ID) {
                        startDragIfNeeded(event);
                        break;
                    }
                    break;
            }
            // The tracker gets events here only while no drag has started; once dragging,
            // onTouchEvent adds them.
            if (!this.dragging) {
                if (this.velocityTracker == null) {
                    this.velocityTracker = VelocityTracker.obtain();
                }
                this.velocityTracker.addMovement(event);
            }
            if (!this.dragging) {
                z = false;
            }
        }
        return z;
    }

    /**
     * Returns the pointer's index in this event or -1, and on -1 also clears activePointerId; most
     * callers use only that side effect and then test activePointerId.
     */
    private int findPointerIndex(MotionEvent ev, int pointerId) {
        int pointerIndex = MotionEventCompat.findPointerIndex(ev, pointerId);
        if (pointerIndex == -1) {
            this.activePointerId = -1;
        }
        return pointerIndex;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (this.velocityTracker == null) {
            this.velocityTracker = VelocityTracker.obtain();
        }
        this.velocityTracker.addMovement(event);
        int action = event.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            // Arrives here when no child took the DOWN; same bookkeeping as in
            // onInterceptTouchEvent, without clearing dragging.
            case MotionEvent.ACTION_DOWN:
                this.activePointerId = event.getPointerId(event.getActionIndex());
                this.lastY = event.getRawY();
                this.lastX = event.getRawX();
                this.downY = this.lastY;
                this.downX = this.lastX;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (this.dragging) {
                    VelocityTracker tracker = this.velocityTracker;
                    // Velocity in px per second, capped at the system maximum fling velocity.
                    tracker.computeCurrentVelocity(1000, this.maxFlingVelocity);
                    if (this.orientation == 1) {
                        // Velocity is read before findPointerIndex checks that the active pointer
                        // is still in the event; if it is not, no listener call is made but the
                        // totals and touch state are still reset below.
                        int yVelocity = (int) tracker.getYVelocity(this.activePointerId);
                        findPointerIndex(event, this.activePointerId);
                        if (this.activePointerId != MotionEvent.INVALID_POINTER_ID) {
                            int deltaY = (int) (event.getRawY() - this.downY);
                            // A fling needs both travel beyond flingDistanceThreshold and speed
                            // above the minimum; e.g. with a 75 px threshold, 100 px down at 2000
                            // px/s calls onFling(1, false) when 2000 exceeds the minimum, while 40
                            // px or a slow lift falls to onScrollOver with the accumulated total.
                            if (Math.abs(deltaY) > this.flingDistanceThreshold && Math.abs(yVelocity) > this.minFlingVelocity) {
                                // Both positive means down, fling false; both negative means up,
                                // fling true; disagreeing signs, as when the finger reverses
                                // before lifting, are treated as a plain release.
                                if (yVelocity > 0 && deltaY > 0) {
                                    if (this.scrollListener != null) {
                                        this.scrollListener.onFling(this.orientation, false);
                                    }
                                } else if (yVelocity >= 0 || deltaY >= 0) {
                                    if (this.scrollListener != null) {
                                        this.scrollListener.onScrollOver(this.orientation, 0.0f, this.totalDeltaY);
                                    }
                                } else if (this.scrollListener != null) {
                                    this.scrollListener.onFling(this.orientation, true);
                                }
                            } else if (this.scrollListener != null) {
                                this.scrollListener.onScrollOver(this.orientation, 0.0f, this.totalDeltaY);
                            }
                        }
                    } else {
                        // Same rules on the X axis: right is fling false, left is fling true, and
                        // onScrollOver gets totalDeltaX with 0 for Y.
                        int xVelocity = (int) tracker.getXVelocity(this.activePointerId);
                        findPointerIndex(event, this.activePointerId);
                        if (this.activePointerId != MotionEvent.INVALID_POINTER_ID) {
                            int deltaX = (int) (event.getRawX() - this.downX);
                            if (Math.abs(deltaX) > this.flingDistanceThreshold && Math.abs(xVelocity) > this.minFlingVelocity) {
                                if (xVelocity > 0 && deltaX > 0) {
                                    if (this.scrollListener != null) {
                                        this.scrollListener.onFling(this.orientation, false);
                                    }
                                } else if (xVelocity >= 0 || deltaX >= 0) {
                                    if (this.scrollListener != null) {
                                        this.scrollListener.onScrollOver(this.orientation, this.totalDeltaX, 0.0f);
                                    }
                                } else if (this.scrollListener != null) {
                                    this.scrollListener.onFling(this.orientation, true);
                                }
                            } else if (this.scrollListener != null) {
                                this.scrollListener.onScrollOver(this.orientation, this.totalDeltaX, 0.0f);
                            }
                        }
                    }
                    // Totals are cleared only after a drag, and resetTouch also recycles the
                    // tracker, leaving a clean state for the next DOWN.
                    this.totalDeltaX = 0.0f;
                    this.totalDeltaY = 0.0f;
                    this.activePointerId = -1;
                    resetTouch();
                    break;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // A move can start the drag here as well, which matters when onInterceptTouchEvent
                // is not consulted, as when no child took the DOWN.
                if (!this.dragging) {
                    startDragIfNeeded(event);
                }
                if (this.dragging) {
                    findPointerIndex(event, this.activePointerId);
                    if (this.activePointerId != MotionEvent.INVALID_POINTER_ID) {
                        if (this.orientation == 1) {
                            float y = event.getRawY();
                            // Step is previous minus current, so an upward move is positive; the
                            // running total goes to onScroll as scrollY.
                            float dy = this.lastY - y;
                            this.lastY = y;
                            this.totalDeltaY += dy;
                            if (this.scrollListener != null) {
                                this.scrollListener.onScroll(this.orientation, 0.0f, dy, 0.0f, this.totalDeltaY);
                            }
                        } else {
                            float x = event.getRawX();
                            // Horizontal step, positive when the finger moves left; e.g. from x
                            // 300 to 320 gives dx -20 and, from a zero total, scrollX -20.
                            float dx = this.lastX - x;
                            this.lastX = x;
                            this.totalDeltaX += dx;
                            if (this.scrollListener != null) {
                                this.scrollListener.onScroll(this.orientation, dx, 0.0f, this.totalDeltaX, 0.0f);
                            }
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                int index = event.getActionIndex();
                // A second finger becomes the active pointer; last positions are reset so the next
                // move step does not jump.
                this.lastY = event.getRawY();
                this.lastX = event.getRawX();
                this.activePointerId = MotionEventCompat.getPointerId(event, index);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                int upIndex = event.getActionIndex();
                // When the active finger lifts, the other of the first two indices takes over;
                // e.g. lifting index 0 hands control to the pointer at index 1.
                if (event.getPointerId(upIndex) == this.activePointerId) {
                    this.activePointerId = event.getPointerId(upIndex == 0 ? 1 : 0);
                }
                findPointerIndex(event, this.activePointerId);
                if (this.activePointerId != MotionEvent.INVALID_POINTER_ID) {
                    this.lastY = event.getRawY();
                    this.lastX = event.getRawX();
                    break;
                }
                break;
        }
        // Returning true for every action keeps the rest of the gesture coming to this view once
        // it handles any event.
        return true;
    }

    /**
     * Starts a drag along the dominant axis once travel from the down point passes the touch slop,
     * checking horizontal first; e.g. with slop 24, dx 30 and dy 10 gives orientation 0, dx 10 and
     * dy 30 gives 1, and dx = dy = 30 starts nothing.
     */
    private void startDragIfNeeded(MotionEvent event) {
        int pointerId = this.activePointerId;
        int activePointerIndex = findPointerIndex(event, pointerId);
        if (pointerId != MotionEvent.INVALID_POINTER_ID && activePointerIndex != -1) {
            float x = event.getRawX();
            float dx = Math.abs(x - this.downX);
            float y = event.getRawY();
            float dy = Math.abs(y - this.downY);
            if (this.touchSlop < dx && dx > dy) {
                this.dragging = true;
                // Last positions jump to the current point so the first onScroll step measures
                // from the slop crossing, not from the down point.
                this.lastX = x;
                this.lastY = y;
                this.orientation = 0;
                return;
            }
            if (this.touchSlop < dy && dy > dx) {
                this.dragging = true;
                this.lastX = x;
                this.lastY = y;
                this.orientation = 1;
            }
        }
    }

    /**
     * Ends a gesture: clears dragging and the active pointer and recycles the tracker, which must
     * not be used again after recycle.
     */
    private void resetTouch() {
        this.dragging = false;
        this.activePointerId = -1;
        if (this.velocityTracker != null) {
            this.velocityTracker.recycle();
            this.velocityTracker = null;
        }
    }

    public void setCanTouch(boolean canTouch) {
    }

    public void setOnScrollListener(ScrollListener listener) {
        this.scrollListener = listener;
    }

    /**
     * Applies ScrollLayout gestures to the FloatDialog by writing its layoutParams, translation,
     * scrolling and content scale directly. Each method does nothing while the dialog's entry or
     * exit animator runs.
     */
    public static final class ScrollListener {
        private FloatDialog dialog;

        ScrollListener(FloatDialog dialog) {
            this.dialog = dialog;
        }

        /**
         * Called on release without a qualifying fling: a drag past the dismiss distance animates
         * the panel out, anything shorter springs it back.
         */
        public final void onScrollOver(int scrollOrientation, float scrollX, float scrollY) {
            if (Logger.isDebug()) {
                // The debug message is built but not logged.
                new StringBuilder("onScrollOver() called with: scrollOrientation = [").append(scrollOrientation)
                        .append("], scrollX = [").append(scrollX).append("], scrollY = [").append(scrollY).append("]");
            }
            if ((this.dialog.enterAnimator == null || !this.dialog.enterAnimator.isRunning()) && (this.dialog.exitAnimator == null || !this.dialog.exitAnimator.isRunning())) {
                if (scrollOrientation == 0) {
                    if (this.dialog.horizontalSwipeEnabled) {
                        // At density 2 the distance is 120 px; a drag 150 px right gives scrollX
                        // -150, so toRight is true and contentView slides from its offset to
                        // +width, after which ExitAnimatorListener removes the window.
                        if (Math.abs(scrollX) > this.dialog.config.horizontalDismissDistance) {
                            boolean toRight = scrollX < 0.0f;
                            ObjectAnimator anim2 = toRight ? ObjectAnimator.ofFloat(this.dialog.contentView, "translationX", new float[]{this.dialog.translation, this.dialog.contentView.getMeasuredWidth()}) : ObjectAnimator.ofFloat(this.dialog.contentView, "translationX", new float[]{this.dialog.translation, -this.dialog.contentView.getMeasuredWidth()});
                            anim2.addListener(new ExitAnimatorListener(this.dialog));
                            anim2.setInterpolator(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP ? new PathInterpolator(0.4f, 0.8f, 0.74f, 1.0f) : new DecelerateInterpolator());
                            anim2.setDuration(200L);
                            anim2.start();
                        } else {
                            // Short drag: slide back to 0 while SlideAnimatorUpdateListener
                            // restores the scale.
                            ObjectAnimator anim = ObjectAnimator.ofFloat(this.dialog.contentView, "translationX", new float[]{this.dialog.translation, 0.0f});
                            anim.addUpdateListener(new SlideAnimatorUpdateListener(this.dialog));
                            anim.setDuration(200L);
                            anim.start();
                        }
                    }
                } else if (this.dialog.verticalSwipeEnabled) {
                    // A total below -verticalDismissDistance, which the sign convention gives for
                    // a finger moved down, starts the pan dismiss; otherwise y springs back to
                    // shownY with overshoot.
                    if (scrollY < -this.dialog.config.verticalDismissDistance) {
                        this.dialog.animateDismiss(false, true);
                    } else {
                        ValueAnimator anim3 = ValueAnimator.ofInt(this.dialog.layoutParams.y, this.dialog.shownY);
                        anim3.addUpdateListener(new RestoreUpdateListener(this.dialog));
                        anim3.setInterpolator(new FloatDialog.ElasticOutInterpolator());
                        anim3.setDuration(200L);
                        anim3.start();
                    }
                }
                // Ending the gesture clears scrolling; if the timer fired during the drag it is
                // re-posted 200 ms later, so the panel still leaves by itself.
                this.dialog.scrolling = false;
                if (this.dialog.deferAutoDismiss) {
                    this.dialog.handler.postDelayed(this.dialog.autoDismissRunnable, 200L);
                }
            }
        }

        /**
         * Called for a fast release; isFlingLeftOrUp is true when velocity and travel were both
         * negative.
         */
        public final void onFling(int scrollOrientation, boolean isFlingLeftOrUp) {
            if (Logger.isDebug()) {
                // The debug message is built but not logged.
                new StringBuilder("onFling() called with: scrollOrientation = [").append(scrollOrientation)
                        .append("], isFlingLeftOrUp = [").append(isFlingLeftOrUp).append("]");
            }
            if ((this.dialog.enterAnimator == null || !this.dialog.enterAnimator.isRunning()) && (this.dialog.exitAnimator == null || !this.dialog.exitAnimator.isRunning())) {
                if (scrollOrientation == 0) {
                    if (this.dialog.horizontalSwipeEnabled) {
                        // Horizontally any fling slides the panel out in its direction, whatever
                        // the distance.
                        boolean toRight = !isFlingLeftOrUp;
                        ObjectAnimator anim2 = toRight ? ObjectAnimator.ofFloat(this.dialog.contentView, "translationX", new float[]{this.dialog.translation, this.dialog.contentView.getMeasuredWidth()}) : ObjectAnimator.ofFloat(this.dialog.contentView, "translationX", new float[]{this.dialog.translation, -this.dialog.contentView.getMeasuredWidth()});
                        anim2.addListener(new ExitAnimatorListener(this.dialog));
                        anim2.setInterpolator(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP ? new PathInterpolator(0.4f, 0.8f, 0.74f, 1.0f) : new DecelerateInterpolator());
                        anim2.setDuration(200L);
                        anim2.start();
                    }
                } else if (this.dialog.verticalSwipeEnabled) {
                    // Vertically a fling with negative velocity and travel restores the panel to
                    // shownY, while the opposite fling starts the pan dismiss.
                    if (isFlingLeftOrUp) {
                        ValueAnimator anim = ValueAnimator.ofInt(this.dialog.layoutParams.y, this.dialog.shownY);
                        anim.addUpdateListener(new RestoreUpdateListener(this.dialog));
                        anim.setInterpolator(new FloatDialog.ElasticOutInterpolator());
                        anim.setDuration(200L);
                        anim.start();
                    } else {
                        this.dialog.animateDismiss(false, true);
                    }
                }
                this.dialog.scrolling = false;
                if (this.dialog.deferAutoDismiss) {
                    this.dialog.handler.postDelayed(this.dialog.autoDismissRunnable, 200L);
                }
            }
        }

        /**
         * Called on each move of a drag with the step and running total for the drag's axis, the
         * other axis passed as 0.
         */
        public final void onScroll(int scrollOrientation, float distanceX, float distanceY, float scrollX, float scrollY) {
            if (Logger.isDebug()) {
                // The debug message is built but not logged.
                new StringBuilder("onScroll() called with: scrollOrientation = [").append(scrollOrientation).append("], distanceX = [")
                        .append(distanceX).append("], distanceY = [").append(distanceY).append("], scrollX = [").append(scrollX)
                        .append("], scrollY = [").append(scrollY).append("]");
            }
            if ((this.dialog.enterAnimator == null || !this.dialog.enterAnimator.isRunning()) && (this.dialog.exitAnimator == null || !this.dialog.exitAnimator.isRunning())) {
                // translation is updated for both axes; in a vertical drag scrollX is 0, so it
                // becomes 0.
                this.dialog.translation = -((int) scrollX);
                if (scrollOrientation == 0) {
                    if (this.dialog.horizontalSwipeEnabled) {
                        this.dialog.contentView.setTranslationX(this.dialog.translation);
                        // Scale shrinks by (1 - minScale) / scaleDistance per pixel of offset,
                        // clamped to [minScale, 1]; e.g. 0.002 per px at a 20 px scale distance,
                        // so 5 px gives 0.99.
                        float scale = 1.0f - ((1.0f - this.dialog.config.minScale) / this.dialog.config.scaleDistance) * Math.abs(this.dialog.translation);
                        if (scale < this.dialog.config.minScale) {
                            scale = this.dialog.config.minScale;
                        }
                        if (scale > 1.0f) {
                            scale = 1.0f;
                        }
                        this.dialog.contentView.setScaleX(scale);
                        this.dialog.contentView.setScaleY(scale);
                    }
                } else if (this.dialog.verticalSwipeEnabled) {
                    WindowManager.LayoutParams params = this.dialog.layoutParams;
                    // A finger moving down gives a negative step and lowers y, pulling the panel
                    // upward; y stays between hiddenY and shownY, so the panel never goes below
                    // its rest position.
                    params.y = (int) (params.y + distanceY);
                    if (this.dialog.layoutParams.y < this.dialog.hiddenY) {
                        this.dialog.layoutParams.y = this.dialog.hiddenY;
                    }
                    if (this.dialog.layoutParams.y > this.dialog.shownY) {
                        this.dialog.layoutParams.y = this.dialog.shownY;
                    }
                    float scale2 = 1.0f - ((1.0f - this.dialog.config.minScale) / this.dialog.config.scaleDistance) * Math.abs(this.dialog.shownY - this.dialog.layoutParams.y);
                    if (scale2 < this.dialog.config.minScale) {
                        scale2 = this.dialog.config.minScale;
                    }
                    if (scale2 > 1.0f) {
                        scale2 = 1.0f;
                    }
                    this.dialog.contentView.setScaleX(scale2);
                    this.dialog.contentView.setScaleY(scale2);
                    try {
                        this.dialog.windowManager.updateViewLayout(this.dialog.scrollLayout, this.dialog.layoutParams);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
                // Marks a drag in progress so autoDismissRunnable defers instead of dismissing.
                this.dialog.scrolling = true;
            }
        }
    }
}
