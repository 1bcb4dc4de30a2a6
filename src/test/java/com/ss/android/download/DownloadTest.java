/*
 * Tests SsDownloadManager end to end with FeedTestServer serving the file at "/app.apk". network
 * sets the active connection type on the ConnectivityManager shadow. await polls the download's
 * status, and shown reads the content text of the notification whose id is the download id. The
 * test runs the flow in order: enqueue on mobile, wait for PAUSED, switch to Wi-Fi and broadcast
 * the change, wait for SUCCESSFUL, then open the notification's intent and confirm the delete.
 */
package com.ss.android.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;

import com.ss.android.article.base.feature.FeedTestServer;
import com.ss.android.common.download.DownloadStatus2;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.nio.file.Files;

/**
 * A download of the app: fetched over HTTP into its file once the network allows it (an APK
 * download waits for Wi-Fi on a metered network), shown in its notification meanwhile and once
 * done; a tap on the notification opens the delete confirmation, whose OK deletes it with its file
 * and its notification.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    /**
     * Nine bytes, later compared with totalBytes and with the file's content.
     */
    private static final byte[] CONTENT = "apk bytes".getBytes();
    @Rule public final FeedTestServer.Up server = new FeedTestServer.Up();
    private Context context;

    @Before
    public void setUp() throws Exception {
        FeedTestServer.files.put("/app.apk", CONTENT);
        context = RuntimeEnvironment.getApplication();
    }

    private void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected, available network of the given type with subtype 0 becomes the active one.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * Polls up to 100 times, 50 ms apart (about 5 s). It returns the last info read, which may be
     * null or have another status, so the caller's assertion shows what was reached.
     */
    private DownloadStatus2 await(SsDownloadManager manager, String url, int status) throws Exception {
        DownloadStatus2 info = null;
        for (int i = 0; i < 100; i++) {
            info = manager.getDownloadInfo(url);
            if (info != null && info.status == status) {
                break;
            }
            Thread.sleep(50);
        }
        return info;
    }

    private static String shown(ShadowNotificationManager notifications, long id) {
        // The notification id is the download id narrowed to int.
        Notification notification = notifications.getNotification((int) id);
        // Null when no notification exists, so await keeps polling instead of failing.
        return notification == null ? null : String.valueOf(shadowOf(notification).getContentText());
    }

    @Test
    public void apkWaitsForWifiThenDownloadsAndIsDeletedFromTheConfirmation() throws Exception {
        network(ConnectivityManager.TYPE_MOBILE);
        String url = FeedTestServer.host() + "/app.apk";
        File file = new File(context.getExternalFilesDir(null), "app.apk");
        SsDownloadManager manager = SsDownloadManager.getInstance(context);
        SsDownloadManager.Request request = new SsDownloadManager.Request(Uri.parse(url));
        request.title = "The app";
        request.destination = Uri.fromFile(file);
        // Disallowing metered networks keeps the download paused while the mobile network is
        // active.
        request.allowedOverMetered = false;
        long id = manager.enqueue(request);

        assertEquals(SsDownloadManager.STATUS_PAUSED, await(manager, url, SsDownloadManager.STATUS_PAUSED).status);
        // Nothing is written to the destination while the download is paused.
        assertFalse(file.exists());
        ShadowNotificationManager notifications = shadowOf((NotificationManager) context.getSystemService(
                Context.NOTIFICATION_SERVICE));
        assertTrue(FeedTestServer.await(() -> "Paused".equals(shown(notifications, id))));
        assertEquals("The app", shadowOf(notifications.getNotification((int) id)).getContentTitle().toString());

        network(ConnectivityManager.TYPE_WIFI);
        // The broadcast tells the manager that the connection changed. Idling the main looper
        // delivers it before polling starts.
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        DownloadStatus2 done = await(manager, url, SsDownloadManager.STATUS_SUCCESSFUL);
        assertEquals(SsDownloadManager.STATUS_SUCCESSFUL, done.status);
        // totalBytes equals the 9 served bytes, and the file holds exactly them.
        assertEquals(CONTENT.length, done.totalBytes);
        assertEquals(new String(CONTENT), new String(Files.readAllBytes(file.toPath())));
        assertTrue(FeedTestServer.await(() -> "Download complete".equals(shown(notifications, id))));

        // The intent saved in the notification's PendingIntent names the delete activity.
        Intent intent = shadowOf(notifications.getNotification((int) id).contentIntent).getSavedIntent();
        assertEquals(DownloadDeleteActivity.class.getName(), intent.getComponent().getClassName());
        // Setting up the activity shows its confirmation dialog, which is read as the latest
        // AlertDialog.
        Robolectric.buildActivity(DownloadDeleteActivity.class, intent).setup();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Delete the download of The app?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the main-looper work the OK button posted, so the delete is done before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        // After the delete, the manager has no info for the URL, the file is gone and the
        // notification is cancelled.
        assertNull(manager.getDownloadInfo(url));
        assertFalse(file.exists());
        assertNull(notifications.getNotification((int) id));
    }
}
