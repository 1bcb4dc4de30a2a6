/*
 * Drives real activity lifecycles under Robolectric and checks two things that differ: the values
 * ActivityMonitor emits on stateSubject, and the value it holds in state. The subscription is made
 * before any activity is built, so every emitted value lands in the list in order.
 */
package com.ss.android.bling.beans;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ActivityMonitorTest {

    @Test
    public void reportsTheAppGoingToForegroundAndBackground() {
        ActivityMonitor monitor = new ActivityMonitor(RuntimeEnvironment.getApplication());
        List<Integer> states = new ArrayList<>();
        monitor.stateSubject.subscribe(states::add);

        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).create().start();
        // A second screen coming and going leaves the app in the foreground.
        Robolectric.buildActivity(Activity.class).create().start().stop().destroy();
        assertEquals(Arrays.asList(1, 3), states);
        assertEquals(3, monitor.state);

        // state moves from 3 to 4 only when the last started activity stops. Destroying it then
        // emits 2 but leaves state at 1, so the last emitted value and the held value are not the
        // same.
        first.stop();
        assertEquals(4, monitor.state);
        first.destroy();
        assertEquals(Arrays.asList(1, 3, 4, 2), states);
        assertEquals(1, monitor.state);
    }
}
