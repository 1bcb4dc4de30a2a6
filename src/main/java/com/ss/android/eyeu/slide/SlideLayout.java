/*
 * A FrameLayout that uses ViewDragHelper to let its topmost child be dragged right from the left
 * edge while slideable is set. The background view is added first, so it stays at the back and any
 * later child becomes the dragged page. Drags start only from an edge touch, never from a touch on
 * a child. Each move reports left divided by width to the listeners. On release the page settles
 * fully out or back to 0, and the listeners hear which.
 */
package com.ss.android.eyeu.slide;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.bytedance.common.utility.collection.ListenerList;

import java.lang.ref.WeakReference;

/**
 * Lets the page be dragged to the right from its left edge. Behind the page sits a view that shows
 * the previous screen's background; the listeners hear the slide progress (0 at rest, 1 fully out)
 * and when the drag is let go.
 */
public class SlideLayout extends FrameLayout {

    public interface SlideListener {
        void onSlide(float slideOffset);

        void onSlideEnd(boolean atEdge);
    }

    /** Shows the previous screen's background behind the page being slid away. */
    public static class BackgroundView extends View {
        /**
         * Weak, so holding a view here does not keep it alive; it refers to nothing until set.
         */
        public WeakReference<View> viewRef = new WeakReference<>(null);

        public BackgroundView(Context context) {
            super(context);
        }
    }

    public static class LayoutParams extends FrameLayout.LayoutParams {
        public LayoutParams(byte unused) {
            super(MATCH_PARENT, MATCH_PARENT);
        }
    }

    /**
     * Null until assigned; both notify methods skip a null list.
     */
    public ListenerList<SlideListener> listeners;
    public final BackgroundView backgroundView;
    private final ViewDragHelper dragHelper;
    private boolean slideable;
    private View draggedView;

    public SlideLayout(Context context) {
        super(context);
        backgroundView = new BackgroundView(context);
        // Added first at index 0, so onEdgeDragStarted never picks it while another child exists.
        addView(backgroundView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        dragHelper = ViewDragHelper.create(this, new DragCallback());
        // Only the left edge starts a drag.
        dragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_LEFT);
    }

    public void setSlideable(boolean slideable) {
        this.slideable = slideable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When not slideable, touches are never intercepted and go on to the children.
        return slideable && dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!slideable) {
            return super.onTouchEvent(event);
        }
        dragHelper.processTouchEvent(event);
        // Consuming every event while slideable keeps the helper fed with the whole gesture.
        return true;
    }

    @Override
    public void computeScroll() {
        // Runs each frame after settleCapturedViewAt; invalidation keeps frames coming until
        // settling ends.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private void notifySlide(float offset) {
        if (listeners != null) {
            for (SlideListener listener : listeners) {
                listener.onSlide(offset);
            }
        }
    }

    private void notifySlideEnd(boolean atEdge) {
        if (listeners != null) {
            for (SlideListener listener : listeners) {
                listener.onSlideEnd(atEdge);
            }
        }
    }

    private final class DragCallback extends ViewDragHelper.Callback {
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Refusing direct capture means a touch on the page itself never drags it; only the
            // edge path below captures.
            return false;
        }

        @Override
        public void onEdgeDragStarted(int edgeFlags, int pointerId) {
            int count = getChildCount();
            // With only the background view present there is nothing to drag, so the edge gesture
            // is ignored.
            if (count > 1) {
                draggedView = getChildAt(count - 1);
                dragHelper.captureChildView(draggedView, pointerId);
            }
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // Example: with width 1080, a proposed left of -20 gives 0 and 1200 gives 1080, so the
            // page moves between its resting spot and just off the right side.
            return Math.max(0, Math.min(left, getWidth()));
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            // A nonzero range lets the helper treat horizontal motion as a drag.
            return getWidth();
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            int width = getWidth();
            // The cast makes the division fractional: left 540 of width 1080 reports 0.5, and a
            // zero width, before layout, reports 0.
            notifySlide(width > 0 ? (float) left / width : 0.0f);
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            int width = getWidth();
            // Any rightward fling counts as out, however short; otherwise the page must be past
            // half. Example with width 1080: left 600 settles out, while left 500 with zero or
            // leftward velocity goes back to 0.
            boolean out = xvel > 0 || releasedChild.getLeft() > width / 2;
            dragHelper.settleCapturedViewAt(out ? width : 0, 0);
            // Leads to computeScroll, which drives the settle animation.
            invalidate();
            // Reported at release time, before settling finishes.
            notifySlideEnd(out);
        }
    }
}
