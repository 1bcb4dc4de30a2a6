/*
 * Turns the lock screen on through LockScreenTest.enableOnServer and waits until the application
 * held by LockscreenManager has started DaemonService. It then drives that service by hand through
 * a ServiceController. While the service lives, AppHelpers' keyguard lock must be disabled, and a
 * screen-off broadcast must start LockScreenActivity. After destroy, the lock must be enabled
 * again, and the same broadcast must start nothing.
 */
package com.ss.android.lockscreen.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.ss.android.common.util.AppHelpers;

import com.ss.android.article.base.feature.FeedTestServer;
import com.ss.android.lockscreen.LockScreenTest;
import com.ss.android.lockscreen.LockscreenManager;
import com.ss.android.lockscreen.activity.lock.LockScreenActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * The server's settings turn the lock screen on: its service starts, keeps the system's keyguard
 * off and shows the lock screen when the screen goes off; stopped, it gives the keyguard back and
 * no longer listens.
 */
@RunWith(RobolectricTestRunner.class)
public class DaemonServiceTest {
    @Rule public final FeedTestServer.Up server = new FeedTestServer.Up();

    @Test
    public void theEnabledLockScreenShowsWhenTheScreenGoesOff() throws Exception {
        LockScreenTest.enableOnServer();
        // The cast holds only if the manager keeps the Application as its context; the
        // started-service list is read from that application's shadow.
        Application started = (Application) LockscreenManager.getInstance().appContext;
        Intent service = new Intent(started, DaemonService.class);
        // filterEquals compares action, data, type, class and categories but ignores extras, so
        // any start of DaemonService matches.
        assertTrue(FeedTestServer.await(() -> shadowOf(started).getAllStartedServices().stream()
                .anyMatch(service::filterEquals)));

        // Robolectric records a service start without running the service, so it is created and
        // started here; startCommand(0, 1) passes flags 0 and start id 1.
        ServiceController<DaemonService> daemon = Robolectric.buildService(DaemonService.class, service)
                .create().startCommand(0, 1);
        assertFalse(shadowOf(AppHelpers.keyguardLock).isEnabled());
        Application app = RuntimeEnvironment.getApplication();
        // The broadcast's receivers run on the main looper, so idle must come before the started
        // activity is read.
        app.sendOrderedBroadcast(new Intent(Intent.ACTION_SCREEN_OFF), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LockScreenActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // After destroy, a null from getNextStartedActivity shows the screen-off broadcast no
        // longer starts the lock screen, so the service's receiver is gone.
        daemon.destroy();
        assertTrue(shadowOf(AppHelpers.keyguardLock).isEnabled());
        app.sendOrderedBroadcast(new Intent(Intent.ACTION_SCREEN_OFF), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
