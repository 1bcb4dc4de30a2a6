/*
 * Points UpdateConfig.checkUrl at the local test server's /check_version/ path, initialises
 * UpdateHelper on the Robolectric app, and feeds the default checker three canned answers in turn.
 * The request sends the installed version as version_code=1. A "success" answer with
 * update_version_code 2 is an update, with pre-download allowed. With 1 it is a successful check
 * but no update. An "error" message fails the check.
 */
package com.ss.android.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ss.android.article.base.feature.FeedTestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UpdateHelperTest {
    private static final String CHECK = "/check_version/";
    @Rule public final FeedTestServer.Up server = new FeedTestServer.Up();

    @Before
    public void startServer() throws Exception {
        // checkUrl is static, so the @After method resets it to the empty string.
        UpdateConfig.checkUrl = FeedTestServer.host() + CHECK;
        UpdateHelper.init(RuntimeEnvironment.getApplication(), null);
    }

    @After
    public void stopServer() {
        UpdateConfig.checkUrl = "";
    }

    /**
     * pre_download 1 is the field isPreDownloadAllowed reports as true; only the message and the
     * version code vary between answers.
     */
    private static String answer(String message, int versionCode) {
        return "{\"message\":\"" + message + "\",\"data\":{\"update_version_code\":" + versionCode
                + ",\"version\":\"2.0\",\"download_url\":\"http://127.0.0.1/app.apk\",\"pre_download\":1}}";
    }

    @Test
    public void anUpdateIsOnlyANewerVersionThanTheInstalledOne() {
        UpdateHelper checker = UpdateChecker.defaultChecker;
        FeedTestServer.answers.put(CHECK, answer("success", 2));
        assertTrue(checker.checkUpdate());
        assertEquals("version_code=1", FeedTestServer.queries.get(CHECK).getEncodedQuery());
        assertTrue(UpdateManager.getInstance().hasUpdate());
        assertEquals(2, UpdateManager.getInstance().getVersionCode());
        assertTrue(UpdateManager.getInstance().isPreDownloadAllowed());

        // Same version as installed: checkUpdate still returns true because the check itself
        // succeeded, yet hasUpdate turns false.
        FeedTestServer.answers.put(CHECK, answer("success", 1));
        assertTrue(checker.checkUpdate());
        assertFalse(UpdateHelper.getInstance().hasUpdate());

        // A message other than "success" makes checkUpdate return false and leaves no update, even
        // with a newer code 5.
        FeedTestServer.answers.put(CHECK, answer("error", 5));
        assertFalse(checker.checkUpdate());
        assertFalse(UpdateHelper.getInstance().hasUpdate());
    }
}
