/*
 * Shows each download as a notification whose id is the download id, so repeated calls update it
 * in place. typeOf maps a status to running, paused or ended. An ended download with visibility 1
 * has its notification removed; otherwise it shows a done or error icon and text. A running or
 * paused download shows an ongoing progress bar. Tapping the notification opens
 * DownloadDeleteActivity with the download's URI.
 */
package com.ss.android.download;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.ss.android.common.download.DownloadStatus2;

/**
 * Shows each download of the app's engine in a notification under the download's id (the one
 * DownloadInfoStore.hideNotification cancels): its title and progress while it runs, paused or
 * waiting, and its end, which a download asked to hide when complete (visibility 1) does not keep.
 * A tap on it opens DownloadDeleteActivity for the download. Its types are the events the
 * download's listeners are told.
 */
public final class DownloadNotifier {
    public static final int TYPE_ACTIVE = 1;
    public static final int TYPE_WAITING = 2;
    public static final int TYPE_COMPLETE = 3;

    /** The address of a download that DownloadDeleteActivity reads (its id last). */
    static final Uri DOWNLOADS_URI = Uri.parse("content://downloads/my_downloads");

    private static final String CHANNEL = "downloads";
    private static final int VISIBILITY_HIDE_WHEN_COMPLETE = 1;

    private DownloadNotifier() {
    }

    /** The type of a download's status: pending or running, paused, or ended (successful or failed). */
    public static int typeOf(int status) {
        // Paused is checked first; any status at or above STATUS_SUCCESSFUL counts as ended, and
        // anything else counts as active.
        return status == SsDownloadManager.STATUS_PAUSED ? TYPE_WAITING
                : status >= SsDownloadManager.STATUS_SUCCESSFUL ? TYPE_COMPLETE : TYPE_ACTIVE;
    }

    static void show(Context context, DownloadStatus2 download, String title, int visibility) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        int type = typeOf(download.status);
        // Cancels any progress notification still shown, so nothing remains after completion.
        if (type == TYPE_COMPLETE && visibility == VISIBILITY_HIDE_WHEN_COMPLETE) {
            manager.cancel((int) download.id);
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists does not make a second one, so calling this
            // on every update is harmless.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL,
                    context.getString(R.string.notification_download_channel), NotificationManager.IMPORTANCE_LOW));
        }
        Intent delete = new Intent(context, DownloadDeleteActivity.class)
                .setData(ContentUris.withAppendedId(DOWNLOADS_URI, download.id))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // On API 23 and up, the PendingIntent is made immutable.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT
                | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL)
                .setContentTitle(title)
                .setContentIntent(PendingIntent.getActivity(context, (int) download.id, delete, flags))
                .setOnlyAlertOnce(true);
        if (type == TYPE_COMPLETE) {
            boolean done = download.status == SsDownloadManager.STATUS_SUCCESSFUL;
            builder.setSmallIcon(done ? android.R.drawable.stat_sys_download_done : android.R.drawable.stat_notify_error)
                    .setContentText(context.getString(done ? R.string.notification_download_complete
                            : R.string.notification_download_failed))
                    .setAutoCancel(true);
        } else {
            boolean known = download.totalBytes > 0;
            builder.setSmallIcon(android.R.drawable.stat_sys_download)
                    .setOngoing(true)
                    .setProgress(100, known ? (int) (download.currentBytes * 100 / download.totalBytes) : 0,
                            !known && type == TYPE_ACTIVE);
            if (type == TYPE_WAITING) {
                builder.setContentText(context.getString(R.string.notification_download_paused));
            }
        }
        // Posting under the same id replaces the earlier notification for this download.
        manager.notify((int) download.id, builder.build());
    }
}
