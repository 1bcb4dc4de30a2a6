/*
 * Checks that the about page, opened over another activity, wraps its content in a SlideLayout and
 * follows slide progress. ActivityTracker is registered on the application first, so it records
 * the plain activity started before the page and can report it as the page's previous one. At half
 * a slide a finish request has no effect; at a full slide the page finishes once the main looper
 * runs. Destroying the lower activity clears the tracker's answer.
 */
package com.ss.android.eyeu.setting;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;

import com.ss.android.eyeu.activitystack.ActivityTracker;
import com.ss.android.eyeu.slide.SlideLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AboutPageTest {

    @Test
    public void aPageOverAnotherCanBeSlidAwayButNotFinishedMidDrag() {
        // Registration has to come before either activity is built, or the tracker has nothing to
        // report for the page.
        ActivityTracker.register(RuntimeEnvironment.getApplication());
        ActivityController<Activity> below = Robolectric.buildActivity(Activity.class).setup();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // The same instance, not just an equal one, must be reported as the page below.
        assertSame(below.get(), ActivityTracker.getPreviousActivity(about));
        ViewGroup content = about.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof SlideLayout);

        // Half way through a drag a finish is dropped.
        about.onSlide(0.5f);
        about.finish();
        assertFalse(about.isFinishing());

        // Slid out completely: the page finishes on its own.
        about.onSlide(1.0f);
        // Runs queued main-looper work before checking that the page is finishing.
        ShadowLooper.idleMainLooper();
        assertTrue(about.isFinishing());

        below.destroy();
        // Once the lower activity is destroyed, the tracker no longer returns it.
        assertNull(ActivityTracker.getPreviousActivity(about));
    }
}
