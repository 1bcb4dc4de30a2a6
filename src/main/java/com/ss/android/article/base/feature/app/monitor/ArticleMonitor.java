/*
 * Adds up on-screen time across repeated start and stop spans and keeps the deepest scroll ratio
 * reported. A startTime of zero means no span is running, and both start and stop test for that.
 */
package com.ss.android.article.base.feature.app.monitor;

import android.os.SystemClock;

/**
 * How one detail page is read: from when it is shown (start) to when it is left (stop), for how
 * long, and how far down: the most screens (scroll offset / screen height) the reader scrolled.
 */
public class ArticleMonitor {
    public final String tag;
    private int maxScrollRatio;
    private long startTime;
    private long stayTime;

    public ArticleMonitor(String tag) {
        this.tag = tag;
    }

    /** The reader is scrolled ratio screens down; only the deepest is kept. */
    public void updateScrollRatio(int ratio) {
        // The maximum starts at 0, so a negative ratio never registers.
        this.maxScrollRatio = Math.max(this.maxScrollRatio, ratio);
    }

    public int getMaxScrollRatio() {
        return this.maxScrollRatio;
    }

    /**
     * A second start while a span runs is ignored, so the span keeps its first start time.
     */
    public void start() {
        if (this.startTime == 0L) {
            this.startTime = SystemClock.elapsedRealtime();
        }
    }

    /** Ends the shown span started last; the time it lasted is added to the stay time. */
    public void stop() {
        if (this.startTime > 0L) {
            this.stayTime += SystemClock.elapsedRealtime() - this.startTime;
            this.startTime = 0L;
        }
    }

    /** The time the page was shown, in ms (with the span running now). */
    public long getStayTime() {
        // Example: stopped spans total 3000 ms and a span began at 10000; at 12000 this returns
        // 5000.
        return this.stayTime + (this.startTime > 0L ? SystemClock.elapsedRealtime() - this.startTime : 0L);
    }
}
