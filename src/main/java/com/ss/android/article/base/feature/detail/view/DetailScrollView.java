/*
 * Reports every scroll offset to the callback as soon as it changes, then finds the end of the
 * scroll by polling. The first change of a run posts a check every 100 ms, and each check compares
 * the current offset with the last one seen. When a check finds no change, the run ends and
 * onScrollEnd is called. The scrolling flag and lastScrollY are shared by onScrollChanged, the
 * posted check and resetScrollState, and all of them run on the view's thread.
 */
package com.ss.android.article.base.feature.detail.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The scrolling frame of a detail page (the article's web view above its comments): it tells its
 * ScrollCallback of each scroll and of the scroll's end, and wakes its scroll bars at most once a
 * frame while it moves.
 */
public class DetailScrollView extends ScrollView {

    /** What the page follows of its scrolling. */
    public interface ScrollCallback {
        void onInfoBarVisibilityChanged(boolean visible);

        void onScrollChanged(int scrollY);

        void onScrollEnd();
    }

    private final ScrollBarThrottle scrollBarThrottle = new ScrollBarThrottle(this);
    /**
     * Example: a fling reports 300 first, so lastScrollY is 300. At 100 ms the offset is 420, so
     * lastScrollY becomes 420 and the check posts again. At 200 ms the offset is still 420, so the
     * run ends.
     */
    private final Runnable scrollEndCheck = new Runnable() {
        @Override
        public void run() {
            if (lastScrollY == getScrollY()) {
                scrolling = false;
                if (scrollCallback != null) {
                    scrollCallback.onScrollEnd();
                }
            } else {
                lastScrollY = getScrollY();
                postDelayed(this, 100);
            }
        }
    };
    private ScrollCallback scrollCallback;
    private boolean scrolling;
    private int lastScrollY;

    public DetailScrollView(Context context) {
        super(context);
    }

    public DetailScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollCallback(ScrollCallback scrollCallback) {
        this.scrollCallback = scrollCallback;
    }

    /** Back to the top, with the end of any scroll in progress told (when notify is set). */
    public void resetScrollState(boolean notify) {
        removeCallbacks(scrollEndCheck);
        scrollTo(0, 0);
        lastScrollY = 0;
        boolean wasScrolling = scrolling;
        scrolling = false;
        if (notify && wasScrolling && scrollCallback != null) {
            scrollCallback.onScrollEnd();
        }
    }

    @Override
    protected boolean awakenScrollBars() {
        return super.awakenScrollBars();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        scrollBarThrottle.refreshScrollBars();
        if (scrollCallback != null) {
            scrollCallback.onScrollChanged(t);
        }
        // Only the first change of a run posts a check. A run therefore has one chain of checks
        // however many changes it reports, and later changes only move the offset the next check
        // reads.
        if (!scrolling) {
            scrolling = true;
            lastScrollY = t;
            postDelayed(scrollEndCheck, 100);
        }
    }
}
