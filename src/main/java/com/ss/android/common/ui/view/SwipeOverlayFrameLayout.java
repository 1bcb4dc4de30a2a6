/*
 * Wraps a screen's content and watches each touch on its way to the children for a horizontal
 * fling, reporting it to an OnSwipeListener as a left or right swipe. dispatchTouchEvent feeds
 * each event to a GestureDetector before the children see it, and when the detector reports a
 * handled fling, the children receive a cancel instead. A child that calls
 * requestDisallowInterceptTouchEvent can turn detection off for the rest of its gesture, but only
 * after setDisllowInterceptEnabled(true).
 */
package com.ss.android.common.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.bytedance.common.utility.DimensUtils;

/**
 * 将该FrameLayout置于Activity的root上，作为所有View的parent，这样就可以在任何时候检测到左右滑动。
 */
public class SwipeOverlayFrameLayout extends FrameLayout {
    OnSwipeListener swipeListener;
    private GestureDetector gestureDetector;
    /**
     * Largest vertical travel, 45 dp, that a fling may have and still count as a swipe.
     */
    float maxVerticalOffset;
    /**
     * Horizontal travel, 65 dp, that a fling must exceed to count as a swipe.
     */
    float minSwipeDistance;

    private boolean swipeEnabled = true;
    // 为true时，如果子View请求了不拦截触摸事件，则不再检测左右滑动
    private boolean disallowInterceptEnabled = false;
    private boolean disallowIntercept = false;

    public SwipeOverlayFrameLayout(Context context) {
        super(context);
        initGestures(context);
    }

    public SwipeOverlayFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initGestures(context);
    }

    public SwipeOverlayFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initGestures(context);
    }

    private void initGestures(final Context context) {
        GestureDetector.SimpleOnGestureListener listener = new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (swipeListener == null) {
                    return false;
                }
                // Only treat the touch as a swipe if it is mostly horizontal.
                if (Math.abs(e2.getY() - e1.getY()) > maxVerticalOffset) {
                    return false;
                }
                float absVelocityX = Math.abs(velocityX);
                float absVelocityY = Math.abs(velocityY);
                float absOffsetX = Math.abs(e2.getX() - e1.getX());
                float absOffsetY = Math.abs(e2.getY() - e1.getY());
                // Both speed and distance must be more horizontal than vertical; a 45-degree
                // fling, equal on both axes, is rejected.
                if (absVelocityY >= absVelocityX || absOffsetY >= absOffsetX) {
                    return false;
                }
                // make sure that the user has swipe horizontally 
                // enough distance 
                if (absOffsetX > minSwipeDistance) {
                    // The listener's return value becomes the detector's result, so returning true
                    // makes dispatchTouchEvent cancel the gesture for the children.
                    if (velocityX > 0) {
                        // user swipes rightward
                        return swipeListener.onSwipeRight();

                    } else if (velocityX < 0) {
                        // user swipes leftward
                        return swipeListener.onSwipeLeft();
                    }
                }
                return false;
            }
        };
        maxVerticalOffset = DimensUtils.dipToPx(context, 45f);
        minSwipeDistance = DimensUtils.dipToPx(context, 65f);

        gestureDetector = new GestureDetector(context.getApplicationContext(), listener);
        // Only flings matter here, so double-tap and long-press detection are turned off.
        gestureDetector.setOnDoubleTapListener(null);
        gestureDetector.setIsLongpressEnabled(false);
    }

    public void setOnSwipeListener(OnSwipeListener swipeListener) {
        this.swipeListener = swipeListener;
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        super.requestDisallowInterceptTouchEvent(disallowIntercept);
        // Remembered so that dispatchTouchEvent can skip detection while a child has asked not to
        // be intercepted.
        this.disallowIntercept = disallowIntercept;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean dispatched = true;
        try {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                // Each new gesture starts with the flag cleared, since a child's request only
                // lasts for the gesture it was made in.
                disallowIntercept = false;
            }

            boolean need_skip = (disallowIntercept && disallowInterceptEnabled);

            if (swipeEnabled && gestureDetector != null && !need_skip && gestureDetector.onTouchEvent(ev)) {
                // The event becomes a cancel so the children drop any press or drag in progress,
                // and the layout then reports the event as handled.
                ev.setAction(MotionEvent.ACTION_CANCEL);
                // let both receive the touch.
                super.dispatchTouchEvent(ev);
            } else {
                dispatched = super.dispatchTouchEvent(ev);
            }

        } catch (Exception e) {
        }
        return dispatched;
    }

    public interface OnSwipeListener {
        /**
         * user swipes rightward
         * 
         * @return true if the touched event has been handled.
         */
        public boolean onSwipeRight();

        /**
         * user swipes leftward
         * 
         * @return true if the touched event has been handled.
         */
        public boolean onSwipeLeft();
    }

    public void setSwipeEnabled(boolean enabled) {
        this.swipeEnabled = enabled;
    }

    public void setDisllowInterceptEnabled(boolean enabled) {
        this.disallowInterceptEnabled = enabled;
    }

}
