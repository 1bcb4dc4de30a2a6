/*
 * Reaches the settings screen as a user would. The lock screen is enabled on the server,
 * LockScreenActivity's settings button is clicked, and the intent that click starts builds
 * LockScreenSettingActivity. The switch is taken as the first child of the content view. It is
 * forced on if needed, then clicked off and on, each time waiting for the state in the shared
 * provider that TmpActivityTest.sharedState reads. Turning it on must finally start
 * LockScreenActivity again, once the main clock has moved past the setting delay.
 */
package com.ss.android.lockscreen.wrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.CheckBox;

import java.time.Duration;

import com.ss.android.article.base.feature.FeedTestServer;
import com.ss.android.lockscreen.LockScreenTest;
import com.ss.android.lockscreen.LockscreenManager;
import com.ss.android.lockscreen.R;
import com.ss.android.lockscreen.activity.lock.LockScreenActivity;
import com.ss.android.lockscreen.component.TmpActivityTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The lock screen's settings button opens its settings: the switch shows the lock screen on, turns
 * it off for every lock-screen app (stored where they read it) and on again, which shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class LockScreenSettingActivityTest {
    @Rule public final FeedTestServer.Up server = new FeedTestServer.Up();

    @Test
    public void theSwitchTurnsTheLockScreenOffAndOn() throws Exception {
        LockScreenTest.enableOnServer();
        Context app = RuntimeEnvironment.getApplication();
        LockScreenActivity lock = Robolectric.buildActivity(LockScreenActivity.class).setup().get();
        lock.findViewById(R.id.img_locker_setting).performClick();
        Intent intent = shadowOf(lock).getNextStartedActivity();
        assertEquals(LockScreenSettingActivity.class.getName(), intent.getComponent().getClassName());
        LockScreenSettingActivity settings = Robolectric.buildActivity(LockScreenSettingActivity.class, intent)
                .setup().get();
        // The switch is found by position, not by id: the first child of the content frame. A
        // layout that puts another view first would break this cast.
        CheckBox switcher = (CheckBox) ((ViewGroup) settings.findViewById(android.R.id.content)).getChildAt(0);

        // Normalises the start state: a switch that is off is turned on and its stored 1 awaited,
        // so the next click always turns it off.
        if (!switcher.isChecked()) {
            switcher.performClick();
            assertTrue(FeedTestServer.await(() -> TmpActivityTest.sharedState(app) == 1));
        }
        switcher.performClick();
        // A 0 in the shared provider means the off setting reached the place other lock-screen
        // apps read. The manager must then report the lock screen inactive, and the switch must be
        // unchecked.
        assertTrue(FeedTestServer.await(() -> TmpActivityTest.sharedState(app) == 0));
        assertFalse(LockscreenManager.isLockscreenActive());
        assertFalse(switcher.isChecked());

        switcher.performClick();
        assertTrue(FeedTestServer.await(() -> TmpActivityTest.sharedState(app) == 1));
        // the settings show the lock screen once their 8 s of setting are over, or when the setting
        // thread's answer (posted after the write the await saw) reaches the main thread
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        // peekNextStartedActivity leaves the intent in the queue, so the getNextStartedActivity
        // call below still finds it.
        assertTrue(FeedTestServer.await(() -> shadowOf(settings).peekNextStartedActivity() != null));
        assertTrue(switcher.isChecked());
        assertEquals(LockScreenActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }
}
