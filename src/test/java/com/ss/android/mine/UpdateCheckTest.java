/*
 * Starts the shared test server once for the class and points the "update_check_url" system
 * property at its check path. Each check then goes through tapUpdate. tapUpdate stores the canned
 * answer for the path, builds a fresh settings screen, clicks the update row, and polls the latest
 * dialog until the expected text appears. The same helper therefore reads both the offered-update
 * dialog and the error dialog. After all tests the property is blanked and the server stopped.
 */
package com.ss.android.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.ss.android.article.base.R;
import com.ss.android.article.base.feature.FeedTestServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * The settings screen's update check asks the address of the build's setting "update_check_url"
 * (here a test server's, given as the setting's system property before the app's start): the
 * version the server offers shows in the update dialog; a check the server refuses shows the
 * network error, not "latest version".
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
    private static final String CHECK = "/check_version/v6/";

    @BeforeClass
    public static void server() throws Exception {
        FeedTestServer.start();
        // Set before any settings screen is built, so the first check already goes to the test
        // server.
        System.setProperty("update_check_url", FeedTestServer.host() + CHECK);
    }

    @AfterClass
    public static void clear() {
        // Leaves the property as an empty string rather than removing it.
        System.setProperty("update_check_url", "");
        FeedTestServer.stop();
    }

    /** The texts of the dialog the update row's tap ends with, once it holds the expected text. */
    private static List<String> tapUpdate(String answer, String expected) throws Exception {
        // Answers are keyed by path, so this replaces what the earlier tap got: the second call's
        // refusal overrides the first call's success.
        FeedTestServer.answers.put(CHECK, answer);
        BaseSettingActivity screen = Robolectric.buildActivity(BaseSettingActivity.class).setup().get();
        screen.findViewById(R.id.update).performClick();
        // await's result is ignored; if the text never shows, the caller's assertion fails and
        // prints the texts that were shown.
        FeedTestServer.await(() -> shown().contains(expected));
        return shown();
    }

    private static List<String> shown() {
        // Takes the most recent dialog, so after the second tap this reads the error dialog and
        // not the update dialog from the first.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return FeedTestServer.texts(dialog.getWindow().getDecorView());
    }

    @Test
    public void theCheckAsksTheSettingsAddressAndAFailureIsNoLatestVersion() throws Exception {
        List<String> offered = tapUpdate("{\"message\":\"success\",\"data\":{\"update_version_code\":2,\"version\":\"1.1\","
                + "\"whats_new\":\"Faster feed\",\"download_url\":\"http://127.0.0.1/a.apk\"}}", "1.1");
        assertTrue(offered.toString(), offered.contains("1.1") && offered.contains("Faster feed"));
        // Exactly one query parameter, version_code=1, reached the server; the offered
        // update_version_code 2 is above it.
        assertEquals("version_code=1", FeedTestServer.queries.get(CHECK).getEncodedQuery());

        String error = org.robolectric.RuntimeEnvironment.getApplication().getString(R.string.network_error);
        // A message other than "success" counts as a failed check, so the poll waits for the
        // network error string.
        List<String> refused = tapUpdate("{\"message\":\"error\"}", error);
        assertTrue(refused.toString(), refused.contains(error));
    }
}
