/*
 * Positions its first child by vertical translation: 0 is the child's laid-out top, expandedOffset
 * the open position, and the view's height fully hidden. Layout keeps the child off-screen until
 * animateOpen. Both animations start from the current offset, and only the closing one notifies
 * the close listener. Touches are intercepted for a downward drag or, when enabled, a tap above
 * the child; onTouchEvent then moves the child and settles it on release. setExpandedOffset must
 * come before animateOpen, which reads the target at that moment.
 */
package com.ss.android.account.customview.slidingdrawer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

/**
 * A drawer that slides its child up from the bottom of the screen: it opens to the expanded
 * offset, is pulled down to close (or tapped outside when closedOnTouchOutside), and tells its
 * listeners when a drag starts and ends and when it has closed.
 */
public class SuperSlidingDrawer extends FrameLayout {

    public interface OnDrawerCloseListener {
        void onDrawerClosed();
    }

    public interface OnDrawerScrollListener {
        void onScrollStarted();

        void onScrollEnded();
    }

    /**
     * Closes the login screen once its drawer has closed.
     */
    public static final class DrawerCloseListener implements OnDrawerCloseListener {
        private final Activity activity;

        public DrawerCloseListener(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onDrawerClosed() {
            activity.finish();
            // Passing 0, 0 turns off the activity's exit animation, since the drawer has already
            // slid out.
            activity.overridePendingTransition(0, 0);
        }
    }

    /**
     * Hides the keyboard of the login screen while its drawer is dragged.
     */
    public static final class DrawerScrollListener implements OnDrawerScrollListener {
        private final Activity activity;

        public DrawerScrollListener(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onScrollStarted() {
            View focus = activity.getCurrentFocus();
            if (focus != null) {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hidden as soon as a drag starts, so the keyboard does not stay over the moving
                // drawer.
                imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
            }
        }

        @Override
        public void onScrollEnded() {
        }
    }

    /**
     * Translation of the child when open, in pixels; drags cannot move the child above it.
     */
    private int expandedOffset;
    private boolean closedOnTouchOutside;
    private OnDrawerCloseListener closeListener;
    private OnDrawerScrollListener scrollListener;
    /**
     * The minimum downward distance before a move is taken from the children as a drag.
     */
    private final int touchSlop;
    private float downY;
    /**
     * The translation when the current drag began; moves are applied relative to it.
     */
    private float downOffset;
    private boolean dragging;
    /**
     * Set by animateOpen and cleared by animateClose; while false and not dragging, each layout
     * puts the child back below the bottom edge.
     */
    private boolean opened;

    public SuperSlidingDrawer(Context context) {
        this(context, null);
    }

    public SuperSlidingDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setExpandedOffset(int offset) {
        expandedOffset = offset;
    }

    public void setClosedOnTouchOutside(boolean closedOnTouchOutside) {
        this.closedOnTouchOutside = closedOnTouchOutside;
    }

    public void setOnDrawerCloseListener(OnDrawerCloseListener listener) {
        closeListener = listener;
    }

    public void setOnDrawerScrollListener(OnDrawerScrollListener listener) {
        scrollListener = listener;
    }

    private View content() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View content = content();
        // closed until animateOpen: the content waits below the bottom edge
        if (content != null && !opened && !dragging) {
            content.setTranslationY(getHeight());
        }
    }

    public void animateOpen() {
        opened = true;
        slideTo(expandedOffset, false);
    }

    public void animateClose() {
        opened = false;
        slideTo(getHeight(), true);
    }

    private void slideTo(float offset, final boolean closing) {
        final View content = content();
        if (content == null) {
            return;
        }
        // Starts from the current translation, so a release mid-drag animates on from where the
        // child is.
        ValueAnimator animator = ValueAnimator.ofFloat(content.getTranslationY(), offset);
        animator.setDuration(250);
        animator.addUpdateListener(animation -> content.setTranslationY((Float) animation.getAnimatedValue()));
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (closing && closeListener != null) {
                    closeListener.onDrawerClosed();
                }
            }
        });
        animator.start();
    }

    private boolean insideContent(MotionEvent event) {
        View content = content();
        // Compares against the child's visible top (layout top plus translation), so the open area
        // above it counts as outside; e.g. top 0, translation 300: a tap at y 200 is outside.
        return content != null && event.getY() >= content.getTop() + content.getTranslationY();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                // Taking the down event here lets a tap outside the child close the drawer without
                // the children seeing it; taps inside pass through to them.
                return closedOnTouchOutside && !insideContent(event);
            case MotionEvent.ACTION_MOVE:
                // a downward drag on the content pulls the drawer
                return event.getY() - downY > touchSlop;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        View content = content();
        if (content == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Claimed, so the later move and up events of this gesture come here.
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    // The drag's start is reset to this move, not the down event, so the slop
                    // crossed before interception does not make the child jump.
                    dragging = true;
                    downOffset = content.getTranslationY();
                    downY = event.getY();
                    if (scrollListener != null) {
                        scrollListener.onScrollStarted();
                    }
                }
                // Never above the open position, with no lower bound. E.g. expandedOffset 100,
                // downOffset 100: a finger 50 px down gives 150, and 50 px up stays at 100.
                content.setTranslationY(Math.max(expandedOffset, downOffset + event.getY() - downY));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    if (scrollListener != null) {
                        scrollListener.onScrollEnded();
                    }
                    // pulled past a third of its height: close, else back open
                    if (content.getTranslationY() - expandedOffset > content.getHeight() / 3f) {
                        animateClose();
                    } else {
                        animateOpen();
                    }
                } else if (closedOnTouchOutside && !insideContent(event)) {
                    animateClose();
                }
                return true;
            default:
                return false;
        }
    }
}
