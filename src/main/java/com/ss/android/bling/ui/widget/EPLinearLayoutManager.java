/*
 * Makes RecyclerView smooth scrolls run at a fixed pace scaled by screen density.
 * smoothScrollToPosition builds a PositionSmoothScroller for the target, which asks the enclosing
 * manager for the scroll direction and derives its per-pixel speed from densityDpi, then passes it
 * to startSmoothScroll to run.
 */
package com.ss.android.bling.ui.widget;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

public class EPLinearLayoutManager extends LinearLayoutManager {
    public EPLinearLayoutManager(Context context) {
        super(context);
    }

    public EPLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public EPLinearLayoutManager(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        // A new scroller is built on every call, so each scroll request starts fresh with its own
        // target.
        LinearSmoothScroller smoothScroller = new PositionSmoothScroller(recyclerView.getContext());
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }

    final class PositionSmoothScroller extends LinearSmoothScroller {

        /**
         * Holds the enclosing manager so direction lookups follow its orientation and
         * reverse-layout settings.
         */
        private EPLinearLayoutManager layoutManager;

        public PositionSmoothScroller(Context context) {
            super(context);
            this.layoutManager = EPLinearLayoutManager.this;
        }

        @Override
        public final PointF computeScrollVectorForPosition(int targetPosition) {
            // Delegates to LinearLayoutManager, so the vector points along this manager's axis
            // toward the target, respecting reverse layout.
            return layoutManager.computeScrollVectorForPosition(targetPosition);
        }

        @Override
        protected final float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
            // Returns milliseconds per pixel: 250 ms per inch divided by dots per inch; at 480 dpi
            // that is about 0.52 ms per pixel, so 1000 pixels take roughly 520 ms.
            return 250.0f / displayMetrics.densityDpi;
        }
    }
}
