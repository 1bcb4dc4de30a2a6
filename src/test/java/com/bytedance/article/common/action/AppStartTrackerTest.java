/*
 * Runs under Robolectric and drives AppStartTracker's static state through one sequence, so each
 * step depends on the ones before it.
 */
package com.bytedance.article.common.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start's duration is reported once per start; a changed version code makes it a first start. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTrackerTest {

    @Test
    public void durationReportedOncePerStartAndFirstStartOnVersionChange() {
        // A start time 100 ms ago makes a start pending. Reporting it with equal codes 5 and 5
        // tracks the start without marking a first start, and resets the time to 0.
        AppStartTracker.setStartTime(System.currentTimeMillis() - 100L);
        AppStartTracker.reportStartDuration(5, 5);
        assertTrue(AppStartTracker.isStartTracked());
        assertFalse(AppStartTracker.isFirstStartDone());
        assertEquals(0L, AppStartTracker.getStartTime());

        // no start pending: nothing is reported, so a version change now counts for nothing
        AppStartTracker.reportStartDuration(6, 5);
        assertFalse(AppStartTracker.isFirstStartDone());

        AppStartTracker.setStartTime(System.currentTimeMillis() - 100L);
        // With a start pending again, the codes 6 and 5 differ, so this report marks the first
        // start done and again resets the time.
        AppStartTracker.reportStartDuration(6, 5);
        assertTrue(AppStartTracker.isFirstStartDone());
        assertEquals(0L, AppStartTracker.getStartTime());
    }
}
