/*
 * Checks, under Robolectric, how an app ad's click starts its download in SsDownloadManager and
 * how the stay record kept through AppHelpers tracks that download. The feed's AdButtonLayout is
 * checked against a local server that sends the APK. Each test first grants or denies the storage
 * permission, then builds an ad from JSON with ad(), clicks it through handleAdClick or the
 * button, and checks the engine's queue via queued(), the stay record, and any started activity or
 * dialog. setUp saves AppData's readWeixinName and sets it to 0; tearDown restores it, so the
 * tests that set it to 1 do not change the tests after them.
 */
package com.ss.android.article.base.feature.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ss.android.article.base.R;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.feature.FeedTestServer;
import com.ss.android.article.base.feature.feed.ad.DownloadAdInfo;
import com.ss.android.article.base.feature.adstat.AdStayRecord;
import com.ss.android.common.download.DownloadListener;
import com.ss.android.common.download.DownloadStatus2;
import com.ss.android.article.base.ui.AdButtonLayout;
import com.ss.android.download.SsDownloadManager;
import com.ss.android.newmedia.activity.browser.BrowserActivity;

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
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.OutputStream;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import com.ss.android.common.util.AppHelpers;

/**
 * An app ad of the feed: its download button starts the app's download in the app's download
 * engine (after the storage permission) and keeps the download's stay record, in the preferences
 * "ad_stay_records" under the ad's id, where it survives; with the downloads' state followed
 * ("read_weixin_name") the feed's ad button shows the download's progress, then "Install", a pause
 * adds the time spent and a resume restarts the clock; a click on the card opens its page or asks
 * first.
 */
@RunWith(RobolectricTestRunner.class)
public class AppAdDownloadTest {
    /**
     * The rule keeps the local test server up for each test; the progress test registers its APK
     * handler on it.
     */
    @Rule public final FeedTestServer.Up server = new FeedTestServer.Up();
    private Application app;
    private Activity activity;

    /**
     * A listener that ignores every call: handleAdClick takes one, but these tests check the
     * engine and the stay records instead.
     */
    private final DownloadListener listener = new DownloadListener() {
        @Override
        public void setDownloadId(long id) {
        }

        @Override
        public void onStatusChanged(DownloadStatus2 status, int event, long totalBytes, long currentBytes, long speed) {
        }
    };

    /**
     * Holds readWeixinName as it was before the test, so tearDown can put it back.
     */
    private int ownDownloader;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // the downloads' state is not followed (the server's "read_weixin_name" setting): a click
        // only starts the download
        ownDownloader = AppData.getInstance().readWeixinName;
        AppData.getInstance().readWeixinName = 0;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        // Puts back the value saved in setUp, so a test that set the flag to 1 leaves the next
        // test with the value it found.
        AppData.getInstance().readWeixinName = ownDownloader;
    }

    /**
     * Builds an app ad whose id and ad_id are both the given id, with the same download URL every
     * time, so queued() finds whichever ad was clicked. An empty alertText means a card click
     * opens the page instead of asking first.
     */
    private static AppAdTypes ad(long id, String alertText) throws Exception {
        AppAdTypes ad = new AppAdTypes(0);
        ad.parseFromJson(new JSONObject().put("id", id).put("ad_id", id).put("type", "app")
                .put("package", "com.example.game").put("app_name", "Game")
                .put("download_url", "http://127.0.0.1/apps/game.apk")
                .put("alert_text", alertText)
                .put("web_url", "http://127.0.0.1/ads/" + id).put("web_title", "Game")
                .put("log_extra", "{\"rit\":1}"));
        return ad;
    }

    /** The app's download engine's download of the ad's app, or null. */
    private DownloadStatus2 queued() {
        // Looks the download up by the fixed URL that every ad() ad carries; a null result means
        // nothing was queued.
        return SsDownloadManager.getInstance(app).getDownloadInfo("http://127.0.0.1/apps/game.apk");
    }

    @Test
    public void theDownloadButtonStartsTheDownloadAndKeepsItsStayRecord() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppAdTypes ad = ad(3001L, "");
        // Taken before the click, so the startTime the click records must be at least this value.
        long clicked = System.currentTimeMillis();
        // The value 2 acts as the download button's click, which queues the download directly; 1
        // acts as a card click, which opens the page or a dialog.
        ad.handleAdClick(activity, 2, null, listener, 1);

        assertNotNull(queued());

        AdStayRecord record = AppHelpers.getAdStayRecord(3001L);
        assertNotNull(record);
        assertEquals(3001L, record.adId);
        assertTrue(record.startTime >= clicked);
        // A new record has spent no time yet; time is added only when the download is paused.
        assertEquals(0L, record.spendTime);

        // the record is in the preferences, where the download's later states find it
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // The record is stored under the ad id as a decimal string ("3001"), as JSON that
        // AdStayRecord.fromJson reads back.
        String kept = app.getSharedPreferences("ad_stay_records", Context.MODE_PRIVATE).getString("3001", null);
        assertNotNull(kept);
        AdStayRecord read = AdStayRecord.fromJson(new JSONObject(kept));
        assertEquals(record.startTime, read.startTime);
        assertEquals(0L, read.spendTime);
    }

    @Test
    public void withoutTheStoragePermissionNothingIsDownloadedOrRecorded() throws Exception {
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ad(3002L, "").handleAdClick(activity, 2, null, listener, 1);
        // With the permission denied the click stops before queuing and before recording, so both
        // lookups are null.
        assertNull(queued());
        assertNull(AppHelpers.getAdStayRecord(3002L));
    }

    @Test
    public void aClickOnTheCardOpensItsPageOrAsksBeforeDownloading() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // no alert text: the ad's page
        ad(3003L, "").handleAdClick(activity, 1, null, listener, 1);
        // With no alert text, a card click starts BrowserActivity on the ad's web_url, and no stay
        // is recorded.
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://127.0.0.1/ads/3003", page.getDataString());
        assertNull(AppHelpers.getAdStayRecord(3003L));

        // an alert text: asked first; cancelled, nothing starts
        ad(3004L, "Download Game?").handleAdClick(activity, 1, null, listener, 1);
        // With an alert text, the card click shows a dialog carrying that text instead of acting
        // at once.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals("Download Game?", shadowOf(dialog).getMessage().toString());
        // The negative button cancels the dialog.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idles the main looper so the dialog's click handling has run before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(queued());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // confirmed: the download starts and its stay is recorded
        ad(3005L, "Download Game?").handleAdClick(activity, 1, null, listener, 1);
        // A new ad (3005) is used, so the record found afterwards comes only from this
        // confirmation.
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(queued());
        assertNotNull(AppHelpers.getAdStayRecord(3005L));
        // Confirming starts the download but leaves the activity open.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void theFeedAdButtonShowsTheDownloadsProgressThenInstall() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Makes the device report a connected Wi-Fi network before the ad is bound.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
        // The downloads' state is followed here, so the button's label and bar reflect the engine;
        // tearDown restores the flag.
        AppData.getInstance().readWeixinName = 1;
        // the APK comes in two halves, the second when the test lets it
        CountDownLatch secondHalf = new CountDownLatch(1);
        // Declares 1000 bytes but sends 500, then blocks until the latch opens or 5 s pass.
        // Progress therefore holds at 500/1000 = 50 while the test checks the mid-download state.
        FeedTestServer.handlers.put("/apps/game.apk", exchange -> {
            exchange.sendResponseHeaders(200, 1000);
            OutputStream out = exchange.getResponseBody();
            out.write(new byte[500]);
            out.flush();
            try {
                secondHalf.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // Keeps the thread's interrupt flag; the second half is still sent afterwards.
                Thread.currentThread().interrupt();
            }
            out.write(new byte[500]);
            out.close();
        });
        DownloadAdInfo ad = new DownloadAdInfo();
        // Unlike ad(), the download_url points at the test server's own host, so bytes really
        // arrive.
        ad.parseFromJson(new JSONObject().put("id", 3007L).put("ad_id", 3007L).put("type", "app")
                .put("package", "com.example.game").put("app_name", "Game")
                .put("download_url", FeedTestServer.host() + "/apps/game.apk"));
        AdButtonLayout button = new AdButtonLayout(activity);
        activity.setContentView(button);
        TextView text = button.findViewById(R.id.btn_ad_tv);
        ProgressBar progress = button.findViewById(R.id.btn_ad_progress_bar);
        // Binding returns true for this app ad; the label then settles on "Download", which the
        // await waits for.
        assertTrue(button.bindAd(ad));
        assertTrue(FeedTestServer.await(() -> "Download".equals(text.getText().toString())));

        button.performClick();
        // 500 of 1000 bytes gives a progress of 50; while the download runs, the label offers
        // "Pause".
        assertTrue(FeedTestServer.await(() -> progress.getProgress() == 50));
        assertEquals("Pause", text.getText().toString());
        assertEquals(View.VISIBLE, progress.getVisibility());

        // Releases the second half: 1000 of 1000 bytes gives 100, and the finished download shows
        // "Install".
        secondHalf.countDown();
        assertTrue(FeedTestServer.await(() -> "Install".equals(text.getText().toString())));
        assertEquals(100, progress.getProgress());
    }

    @Test
    public void withTheAppsOwnDownloaderAPauseAddsTheTimeSpentAndAResumeRestartsTheClock() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppData.getInstance().readWeixinName = 1;
        AppAdTypes ad = ad(3006L, "");
        // started 5 s ago and running: the button pauses it
        long started = System.currentTimeMillis() - 5000L;
        // Saves a record started 5 s ago, as if the download had been running since then.
        AppHelpers.saveAdStayRecord(new AdStayRecord(3006L, started), false);
        // A status built by hand rather than by the engine: id 77, status 2 (running), 1000 total
        // bytes.
        DownloadStatus2 status = new DownloadStatus2();
        status.id = 77L;
        status.status = 2;
        status.totalBytes = 1000L;
        // A button click on a running download pauses it and adds the time since startTime to
        // spendTime, about 5000 ms here.
        ad.handleAdClick(activity, 2, status, listener, 1);
        AdStayRecord paused = AppHelpers.getAdStayRecord(3006L);
        // Bounds: at least the 5000 ms head start, and at most the whole time since `started`,
        // measured after the click.
        assertTrue(paused.spendTime >= 5000L && paused.spendTime <= System.currentTimeMillis() - started);

        // paused, the button resumes it: the clock restarts, the time spent stays
        long resumed = System.currentTimeMillis();
        // Status 4 is the paused download the button now resumes.
        status.status = 4;
        ad.handleAdClick(activity, 2, status, listener, 1);
        AdStayRecord running = AppHelpers.getAdStayRecord(3006L);
        // The resume keeps the spent time and resets startTime to the click's time.
        assertEquals(paused.spendTime, running.spendTime);
        assertTrue(running.startTime >= resumed);

        // a download that failed starts a new record
        status.status = 16;
        // Status 16 is the failed download.
        ad.handleAdClick(activity, 2, status, listener, 1);
        // The record is replaced by a new one, so the roughly 5000 ms spent before is gone.
        assertEquals(0L, AppHelpers.getAdStayRecord(3006L).spendTime);
    }
}
