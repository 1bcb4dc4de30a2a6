/*
 * Drives SwipeDirectionHelper.interceptTouch with synthetic MotionEvents. Through a recording
 * callback it checks which gestures the helper claims, the per-move deltas it reports, and whether
 * the gesture ends in open or close.
 */
package com.ss.android.article.base.feature.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The main page's pull between the camera and the feed: a vertical swipe is taken over and moves
 * the feed by the finger's travel, its end opens or closes the feed; a sideways swipe is left to the
 * pages.
 */
@RunWith(RobolectricTestRunner.class)
public class MainPageSwipeTest {
    /**
     * Agrees to every start while logging each delta it is offered, and keeps the last end
     * reached; an empty end means no end was reached.
     */
    static final class Recorder extends SwipeDirectionHelper.DirectionCallback {
        final List<Integer> deltas = new ArrayList<>();
        String end = "";

        @Override
        public boolean canStart(int delta) {
            deltas.add(delta);
            return true;
        }

        @Override
        public boolean canScroll(int direction) {
            return direction != 3;
        }

        @Override
        public void onOpen() {
            end = "open";
        }

        @Override
        public void onClose() {
            end = "close";
        }
    }

    /**
     * One down time is shared by every event, and each event's own time adds the offset given to
     * touch.
     */
    private final long down = SystemClock.uptimeMillis();

    private boolean touch(SwipeDirectionHelper helper, int action, float x, float y, long at) {
        // The return of interceptTouch says whether the helper claimed the gesture.
        MotionEvent event = MotionEvent.obtain(down, down + at, action, x, y, 0);
        return helper.interceptTouch(event);
    }

    private SwipeDirectionHelper helper(Recorder recorder) {
        MotionDirectionFrameLayout layout = new MotionDirectionFrameLayout(RuntimeEnvironment.getApplication());
        SwipeDirectionHelper helper = new SwipeDirectionHelper(layout.getContext(), layout,
                new SwipeDirectionHelper.LayoutTouchForwarder(layout));
        // Replacing the helper's callback routes every start and end into the recorder.
        helper.callback = recorder;
        return helper;
    }

    @Test
    public void swipeUpTakesOverMovesByTravelAndOpensTheFeed() {
        Recorder recorder = new Recorder();
        SwipeDirectionHelper helper = helper(recorder);
        touch(helper, MotionEvent.ACTION_DOWN, 100, 400, 0);
        assertTrue(touch(helper, MotionEvent.ACTION_MOVE, 100, 300, 10));
        touch(helper, MotionEvent.ACTION_MOVE, 100, 250, 20);
        touch(helper, MotionEvent.ACTION_MOVE, 100, 180, 30);
        touch(helper, MotionEvent.ACTION_UP, 100, 180, 40);
        // The claiming move reports no delta, and each later move reports its step from the
        // previous one: 250 - 300 = -50, then 180 - 250 = -70.
        assertEquals(List.of(-50, -70), recorder.deltas);
        assertEquals("open", recorder.end);
    }

    @Test
    public void swipeDownClosesTheFeed() {
        Recorder recorder = new Recorder();
        SwipeDirectionHelper helper = helper(recorder);
        touch(helper, MotionEvent.ACTION_DOWN, 100, 100, 0);
        touch(helper, MotionEvent.ACTION_MOVE, 100, 200, 10);
        touch(helper, MotionEvent.ACTION_MOVE, 100, 300, 20);
        touch(helper, MotionEvent.ACTION_UP, 100, 300, 30);
        // Only the second move reports a delta, 300 - 200 = 100, and the downward gesture ends in
        // close.
        assertEquals(List.of(100), recorder.deltas);
        assertEquals("close", recorder.end);
    }

    @Test
    public void sidewaysSwipeIsLeftToThePages() {
        Recorder recorder = new Recorder();
        SwipeDirectionHelper helper = helper(recorder);
        touch(helper, MotionEvent.ACTION_DOWN, 100, 100, 0);
        // A move of 150 px across against 10 px down is not claimed, and neither is the next move.
        assertFalse(touch(helper, MotionEvent.ACTION_MOVE, 250, 110, 10));
        assertFalse(touch(helper, MotionEvent.ACTION_MOVE, 300, 90, 20));
        touch(helper, MotionEvent.ACTION_UP, 300, 90, 30);
        // Nothing is recorded for a gesture the helper never took.
        assertTrue(recorder.deltas.isEmpty());
        assertEquals("", recorder.end);
    }
}
