package com.ss.android.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentUris;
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

import java.io.File;
import java.nio.file.Files;

/**
 * A download of the app: fetched over HTTP into its file once the network allows it (an APK
 * download waits for Wi-Fi on a metered network), then deleted with its file from the delete
 * confirmation screen.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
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
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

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

    @Test
    public void apkWaitsForWifiThenDownloadsAndIsDeletedFromTheConfirmation() throws Exception {
        network(ConnectivityManager.TYPE_MOBILE);
        String url = FeedTestServer.host() + "/app.apk";
        File file = new File(context.getExternalFilesDir(null), "app.apk");
        SsDownloadManager manager = SsDownloadManager.getInstance(context);
        SsDownloadManager.Request request = new SsDownloadManager.Request(Uri.parse(url));
        request.title = "The app";
        request.destination = Uri.fromFile(file);
        request.allowedOverMetered = false;
        long id = manager.enqueue(request);

        assertEquals(SsDownloadManager.STATUS_PAUSED, await(manager, url, SsDownloadManager.STATUS_PAUSED).status);
        assertFalse(file.exists());

        network(ConnectivityManager.TYPE_WIFI);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        DownloadStatus2 done = await(manager, url, SsDownloadManager.STATUS_SUCCESSFUL);
        assertEquals(SsDownloadManager.STATUS_SUCCESSFUL, done.status);
        assertEquals(CONTENT.length, done.totalBytes);
        assertEquals(new String(CONTENT), new String(Files.readAllBytes(file.toPath())));

        Intent intent = new Intent(context, DownloadDeleteActivity.class)
                .setData(ContentUris.withAppendedId(Uri.parse("content://downloads/my_downloads"), id));
        Robolectric.buildActivity(DownloadDeleteActivity.class, intent).setup();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(manager.getDownloadInfo(url));
        assertFalse(file.exists());
    }
}
