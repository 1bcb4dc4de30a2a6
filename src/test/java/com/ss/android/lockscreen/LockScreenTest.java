/*
 * Serves the lock screen's endpoints from the test server and checks two things. A server-side
 * setting must turn the lock screen on. LockScreenActivity must then show the title from the news
 * stream answer. enableOnServer is public and static so other lock-screen tests can reuse it: it
 * installs the setting answer, runs the settings refresh task once by hand through reflection, and
 * waits for LockscreenManager to report the lock screen enabled. The activity test then searches
 * the whole view tree for the title while the main looper's clock advances.
 */
package com.ss.android.lockscreen;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ss.android.article.base.feature.FeedTestServer;
import com.ss.android.lockscreen.activity.lock.LockScreenActivity;
import com.ss.android.lockscreen.settings.LockscreenSettings;

import java.lang.reflect.Field;
import java.util.TimerTask;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {
    @Rule public final FeedTestServer.Up server = new FeedTestServer.Up();

    @Before
    public void startServer() throws Exception {
        // The app list, device token and news stream answers are installed in @Before, so they
        // exist before anything in the test sends a request. The stream's one item carries the
        // title searched for below. Other test classes that call enableOnServer get only the
        // setting answer, not these.
        FeedTestServer.answers.put("/data/stream/tt_sl/app_list/v1/", "{\"message\":\"success\"}");
        FeedTestServer.answers.put("/auth/access/device/",
                "{\"message\":\"success\",\"data\":{\"access_token\":\"t1\",\"expires_in\":7200}}");
        FeedTestServer.answers.put("/data/stream/v3/", "{\"message\":\"success\",\"has_more\":false,\"data\":["
                + "{\"title\":\"Rain expected tonight\",\"group_id\":7,\"item_id\":8}]}");
    }

    /** The server's settings turn the lock screen on. */
    public static void enableOnServer() throws Exception {
        // The setting answer must be in place before the refresh task runs below, because that run
        // is what fetches it.
        FeedTestServer.answers.put("/data/stream/tt_sl/app_setting/v1/",
                "{\"message\":\"success\",\"lockscreen_setting\":{\"is_lockscreen_enable\":true}}");
        // The app's start set the lock screen going (its network client, its settings refresh) before
        // this test's server was up: the refresh's next tick asks the server
        Field task = LockscreenSettings.class.getDeclaredField("refreshTask");
        task.setAccessible(true);
        ((TimerTask) task.get(null)).run();
        // The enabled flag may change only after run returns, so it is awaited rather than checked
        // once.
        assertTrue(FeedTestServer.await(LockscreenManager::isLockscreenEnabled));
    }

    @Test
    public void enabledLockScreenShowsTheServersNews() throws Exception {
        enableOnServer();
        assertTrue(LockscreenManager.isLockscreenActive());

        LockScreenActivity activity = Robolectric.buildActivity(LockScreenActivity.class).setup().get();
        // Up to 100 rounds, each moving the main clock 100 ms and sleeping 50 ms of real time, so
        // both timed main-thread work and the background fetch can progress.
        boolean shown = false;
        for (int i = 0; i < 100 && !shown; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            shown = hasText(activity.getWindow().getDecorView(), "Rain expected tonight");
            Thread.sleep(50);
        }
        assertTrue(shown);
    }

    /**
     * Depth-first search of the view tree for a TextView whose text equals the given string
     * exactly, returning on the first match. contentEquals compares against any CharSequence,
     * including spanned text.
     */
    private static boolean hasText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
