/*
 * A ViewPager whose page transformer shrinks pages with their distance from the centre, and whose
 * CycleManager reposts itself on the view to advance one page at a time, wrapping to page 0 after
 * the last. All scale settings start at 1.0, so pages keep full size until setMaxPageScale and
 * setMinPageScale are called. The setters only store values for the transformer's next run.
 */
package com.ss.android.bling.ui.widget.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;

/**
 * A pager of banners shown large in the middle and smaller at the sides, that turns to the next
 * page by itself (see {@link CycleManager}) and starts again after the last one.
 */
public class HorizontalInfiniteCycleViewPager extends ViewPager {

    public CycleManager cycleManager;
    private int scrollDuration;
    private Interpolator interpolator;
    private boolean mediumScaled;
    private float maxPageScale = 1.0f;
    private float minPageScale = 1.0f;
    private float centerPageScaleOffset;
    private float minPageScaleOffset;

    public HorizontalInfiniteCycleViewPager(Context context) {
        this(context, null);
    }

    public HorizontalInfiniteCycleViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        cycleManager = new CycleManager();
        setPageTransformer(false, new PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                // Pages more than one page away are treated as exactly one away.
                float distance = Math.min(Math.abs(position), 1.0f);
                if (interpolator != null) {
                    distance = interpolator.getInterpolation(distance);
                }
                // Example: max 1.0, min 0.8 and position 0.75 give 0.85. With mediumScaled, any
                // page partly off centre is raised to at least the midpoint, 0.9.
                float scale = maxPageScale - (maxPageScale - minPageScale) * distance;
                if (mediumScaled && distance > 0.0f && distance < 1.0f) {
                    scale = Math.max(scale, (maxPageScale + minPageScale) / 2.0f);
                }
                page.setScaleX(scale);
                page.setScaleY(scale);
                // Only a page exactly at 0 gets the centre offset; a page even slightly off centre
                // already takes the other one.
                float offset = position == 0.0f ? centerPageScaleOffset : minPageScaleOffset;
                page.setTranslationY(offset);
            }
        });
    }

    /**
     * How long a page stays before the next one comes, in milliseconds.
     */
    public void setScrollDuration(int scrollDuration) {
        this.scrollDuration = scrollDuration;
    }

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    public void setMediumScaled(boolean mediumScaled) {
        this.mediumScaled = mediumScaled;
    }

    public void setMaxPageScale(float maxPageScale) {
        this.maxPageScale = maxPageScale;
    }

    public void setMinPageScale(float minPageScale) {
        this.minPageScale = minPageScale;
    }

    public void setCenterPageScaleOffset(float centerPageScaleOffset) {
        this.centerPageScaleOffset = centerPageScaleOffset;
    }

    public void setMinPageScaleOffset(float minPageScaleOffset) {
        this.minPageScaleOffset = minPageScaleOffset;
    }

    /**
     * Turns the pager to its next page every scroll duration while started.
     */
    public final class CycleManager implements Runnable {
        private boolean running;

        public void startAutoScroll() {
            // Ignored while running or when no positive duration is set, so setScrollDuration must
            // come first. A second start never posts twice.
            if (!running && scrollDuration > 0) {
                running = true;
                postDelayed(this, scrollDuration);
            }
        }

        public void stopAutoScroll() {
            running = false;
            removeCallbacks(this);
        }

        @Override
        public void run() {
            if (!running || getAdapter() == null || getAdapter().getCount() == 0) {
                return;
            }
            int next = getCurrentItem() + 1;
            // Example: with 3 pages and page 2 showing, next is 3, which is past the end, so the
            // pager scrolls smoothly back to 0.
            setCurrentItem(next < getAdapter().getCount() ? next : 0, true);
            postDelayed(this, scrollDuration);
        }
    }
}
