/*
 * Builds PlayerService, takes its binder and registers it with the application's shadow, so
 * RemotePlayer.create binds to it in process. Two players are made, the first is released, and the
 * test checks that only the released one stops answering. The default crash handler is put back
 * after the service's create, since the service replaces it.
 */
package com.ss.ttm.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


/** The players whose engines run in the player service: a released handle reaches no engine, the others keep theirs. */
@RunWith(RobolectricTestRunner.class)
public class PlayerServiceTest {

    /**
     * A client whose callbacks do nothing; the test checks only what the players return.
     */
    private static final TTPlayerClient CLIENT = new TTPlayerClient() {
        @Override
        public void onPlayerNotify(int what, int arg1, int arg2, String notifyStr) {
        }

        @Override
        public void onPlayLogInfo(int logLevel, int errcode, String log) {
        }

        @Override
        public void onCrashedInfo(String info) {
        }
    };

    @Test
    public void aReleasedPlayerIsRefusedAndTheOthersKeepTheirEngines() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Saved before create, since the service sets its own default handler for uncaught
        // exceptions.
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        IBinder binder;
        try {
            Intent intent = new Intent(app, PlayerService.class);
            // create runs the service's onCreate, and onBind gives the binder that bindService
            // will hand back.
            binder = Robolectric.buildService(PlayerService.class, intent).create().get().onBind(intent);
        } finally {
            // the service takes the process's crashes over; the test JVM keeps its own handler
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        // With this mapping, a bindService for PlayerService connects to this binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlayerService.class), binder);

        // the first player binds the service and comes once it is connected
        assertNull(RemotePlayer.create(CLIENT, app));
        // Running the main looper delivers the connection, so the next create returns a player.
        shadowOf(Looper.getMainLooper()).idle();
        RemotePlayer first = RemotePlayer.create(CLIENT, app);
        // a player's handle is the millisecond it is made in
        Thread.sleep(2);
        // The sleep gives the second player a different handle from the first, so the release of
        // one cannot reach the other's engine.
        RemotePlayer second = RemotePlayer.create(CLIENT, app);
        assertNotNull(first);
        assertNotNull(second);

        first.release();
        assertFalse(first.isReady());
        // A released player answers -1, not the default of 5 it was given.
        assertEquals(-1, first.getIntOption(35, 5));
        assertTrue(second.isReady());
    }
}
