/*
 * Robolectric tests of the settings screen as it is reached from the camera home: the setting
 * button opens it, it shows the cache size and clears the cache, it opens the about page, and it
 * asks the local server for an update. The class setup starts FeedTestServer and sets the base-URL
 * property before any activity is built, and the teardown undoes both. Each test builds a fresh
 * MainActivity, clicks its setting button and builds SettingActivity from the intent that click
 * started. Results that arrive asynchronously are polled with FeedTestServer.await. The update
 * tests share the server's answers map, so each one puts its own "/application/update" answer
 * before it clicks.
 */
package com.ss.android.bling.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.ss.android.article.base.feature.FeedTestServer;
import com.ss.android.article.base.feature.app.config.ApiUrls;
import com.ss.android.bling.MainActivity;
import com.ss.android.bling.R;
import com.ss.android.bling.about.AboutUsActivity;
import com.ss.android.bling.ui.widget.dialogs.ConfirmDialog;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    /** Up before the app's start, which builds the camera's API client on the setting "bling.api.base_url". */
    @BeforeClass
    public static void server() throws Exception {
        FeedTestServer.start();
        // The port is the one parsed from ApiUrls.CategoryLightUrl, so the API base URL is the
        // loopback host on that same port.
        System.setProperty("bling.api.base_url", "http://127.0.0.1:" + Uri.parse(ApiUrls.CategoryLightUrl).getPort());
    }

    @AfterClass
    public static void clear() {
        // Blank rather than cleared, since System.setProperty throws on a null value; later test
        // classes in the same JVM read an empty base URL.
        System.setProperty("bling.api.base_url", "");
        // Drops the canned update answer so a later test class doesn't get this class's reply.
        FeedTestServer.answers.remove("/application/update");
        FeedTestServer.stop();
    }

    @Test
    public void theSettingsShowTheCacheClearItAndOpenTheAboutPage() throws Exception {
        // Writes 3 * 1024 * 1024 = 3,145,728 zero bytes into the app's cache directory, so the
        // shown size can't be "0 MB". The try-with-resources closes the file before the screen
        // measures the cache.
        try (FileOutputStream out = new FileOutputStream(new File(RuntimeEnvironment.getApplication().getCacheDir(), "pic.jpg"))) {
            out.write(new byte[3 * 1024 * 1024]);
        }
        // the camera home's setting button
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.setting).performClick();
        // getNextStartedActivity pops the intent off the shadow's queue, so it is read once here
        // and reused to build the settings activity with the same extras.
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), started.getComponent().getClassName());

        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, started).setup().get();
        TextView amount = settings.findViewById(R.id.cache_amount);
        // The shown text is also the assertion message, so a failure reports what was displayed.
        assertTrue(amount.getText().toString(), amount.getText().toString().endsWith(" MB"));
        assertFalse("0 MB".equals(amount.getText().toString()));
        // The view stored as updateText's R.id.badge_tag tag must be GONE while no update check
        // has run.
        assertEquals(View.GONE, ((View) settings.updateText.getTag(R.id.badge_tag)).getVisibility());

        // The click opens an AlertDialog, and pressing its positive button starts the clear.
        settings.findViewById(R.id.clear_cache).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // the result comes back from the io scheduler: wait for it, not a fixed idle
        assertTrue(FeedTestServer.await(() -> "删除缓存完成".equals(ShadowToast.getTextOfLatestToast())));
        // The same TextView instance now reads "0 MB", so the label is refreshed in place after
        // the clear.
        assertEquals("0 MB", amount.getText().toString());

        settings.findViewById(R.id.about_us).performClick();
        Intent about = shadowOf(settings).getNextStartedActivity();
        AboutUsActivity aboutUs = Robolectric.buildActivity(AboutUsActivity.class, about).setup().get();
        // The version name "1.0" must match the ?v=1.0 query on the web page the about screen
        // loads; both come from the app version.
        assertEquals("1.0", ((TextView) aboutUs.findViewById(R.id.version_name)).getText().toString());
        assertTrue(shadowOf((WebView) aboutUs.findViewById(R.id.webview)).getLastLoadedUrl().endsWith("?v=1.0"));
        aboutUs.findViewById(R.id.back).performClick();
        // The back view finishes the about activity rather than starting another one.
        assertTrue(aboutUs.isFinishing());
    }

    @Test
    public void theUpdateCheckAsksTheServerAndOffersANewVersion() throws Exception {
        SettingActivity settings = openSettings();

        // First answer: code 0 with need_update false. The click must show the up-to-date toast
        // and leave hasNewVersion false.
        FeedTestServer.answers.put("/application/update", "{\"code\":0,\"data\":{\"need_update\":false}}");
        settings.findViewById(R.id.update).performClick();
        assertTrue(FeedTestServer.await(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(settings.hasNewVersion);

        // The second answer carries a title, description and app link. The click then shows a
        // ConfirmDialog titled with the answer's title and sets hasNewVersion. The link's port 1
        // is never fetched here, because the dialog isn't accepted.
        FeedTestServer.answers.put("/application/update", "{\"code\":0,\"data\":{\"need_update\":true,"
                + "\"title\":\"Version 1.1\",\"description\":\"faster\",\"app_link\":\"http://127.0.0.1:1/a.apk\"}}");
        settings.findViewById(R.id.update).performClick();
        assertTrue(FeedTestServer.await(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog));
        assertEquals("Version 1.1", ((ConfirmDialog) ShadowDialog.getLatestDialog()).tvTitle.getText().toString());
        assertTrue(settings.hasNewVersion);
    }

    @Test
    public void anAcceptedUpdateIsDownloadedAndItsInstallerStartedOnce() throws Exception {
        SettingActivity settings = openSettings();

        // The four-byte body served here is what the update answer's app_link points at, built
        // from FeedTestServer.host().
        FeedTestServer.files.put("/apps/bling-1.1.apk", new byte[] {'P', 'K', 3, 4});
        FeedTestServer.answers.put("/application/update", "{\"code\":0,\"data\":{\"need_update\":true,"
                + "\"title\":\"Version 1.1\",\"description\":\"faster\",\"app_link\":\"" + FeedTestServer.host()
                + "/apps/bling-1.1.apk\"}}");
        settings.findViewById(R.id.update).performClick();
        assertTrue(FeedTestServer.await(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog));
        ((ConfirmDialog) ShadowDialog.getLatestDialog()).btnPositive.performClick();

        // Waits until any activity start is queued. The download finishes off the main thread, so
        // a fixed idle would not be enough.
        assertTrue(FeedTestServer.await(() -> shadowOf(settings).peekNextStartedActivity() != null));
        int installs = 0;
        // Pops every started intent until the queue is empty and counts those with the APK MIME
        // type. Exactly one proves the installer starts once, whatever else was started.
        for (Intent i; (i = shadowOf(settings).getNextStartedActivity()) != null; ) {
            if ("application/vnd.android.package-archive".equals(i.getType())) {
                installs++;
            }
        }
        assertEquals(1, installs);
    }

    // the settings, opened from the camera page's setting button
    private static SettingActivity openSettings() {
        // Same path as the first test's opening steps, without its checks.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.setting).performClick();
        return Robolectric.buildActivity(SettingActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }
}
