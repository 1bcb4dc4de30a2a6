package com.ss.android.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.OpenableColumns;

import com.ss.android.article.base.feature.FeedTestServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class UpdateHelperTest {
    private static final String CHECK = "/check_version/";
    @Rule public final FeedTestServer.Up server = new FeedTestServer.Up();

    @Before
    public void startServer() throws Exception {
        UpdateConfig.checkUrl = FeedTestServer.host() + CHECK;
        UpdateHelper.init(RuntimeEnvironment.getApplication(), null);
    }

    @After
    public void stopServer() {
        UpdateConfig.checkUrl = "";
        UpdateConfig.checkSignature = true;
        UpdateHelper.apply(new JSONObject()); // no update left for a later test
    }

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

        FeedTestServer.answers.put(CHECK, answer("success", 1));
        assertTrue(checker.checkUpdate());
        assertFalse(UpdateHelper.getInstance().hasUpdate());

        FeedTestServer.answers.put(CHECK, answer("error", 5));
        assertFalse(checker.checkUpdate());
        assertFalse(UpdateHelper.getInstance().hasUpdate());
    }

    @Test
    public void okHandsThePreDownloadedPackageToTheInstallerByAReadableContentUri() throws Exception {
        FeedTestServer.answers.put(CHECK, answer("success", 2));
        assertTrue(UpdateChecker.defaultChecker.checkUpdate());
        UpdateConfig.checkSignature = false;
        File apk = new File(RuntimeEnvironment.getApplication().getCacheDir(), "update_2.apk");
        Files.write(apk.toPath(), new byte[]{7, 8});
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        UpdateHelper.getInstance().showUpdateHint(activity);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent install = shadowOf(activity).getNextStartedActivity();
        Uri data = install.getData();
        assertEquals("content", data.getScheme());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        try (Cursor file = activity.getContentResolver().query(data, null, null, null, null)) {
            assertTrue(file.moveToFirst());
            assertEquals("update_2.apk", file.getString(file.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(2, file.getLong(file.getColumnIndex(OpenableColumns.SIZE)));
        }
    }
}
