/*
 * Builds and posts system notifications for push messages. showNotification puts the stat key and
 * notification id on the tap intent, wraps the tap and dismiss actions in PendingIntents with
 * fresh request codes, uses either the given bitmap or a downsampled app drawable as the large
 * icon, adds a big-picture style when one is given, and posts under the caller's id.
 * loadImageThenNotify first loads an image URL through the Glide helpers and falls back to a plain
 * notification if the load fails. PushManager's handler takes ids from notificationIds and records
 * entries in notifications before calling either method.
 */
package com.ss.android.bling.beans.push;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.util.SparseArray;

import com.ss.android.common.util.MiscHelpers;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.ss.android.bling.R;
import com.ss.android.bling.beans.ActivityMonitor;
import com.ss.android.bling.utils.AppConfig;

import java.util.concurrent.atomic.AtomicInteger;

import rx.subscriptions.CompositeSubscription;

import solid.bean.BaseBean;

public final class PushNotifier extends BaseBean {

    private final CompositeSubscription subscriptions = new CompositeSubscription();
    private final NotificationManager notificationManager;
    /**
     * Maps a notification id to its entry; PushManager fills it before posting.
     */
    SparseArray<NotificationEntry> notifications = new SparseArray<NotificationEntry>();

    /**
     * Starts at 10000. Posting twice with the same id replaces the earlier notification.
     */
    AtomicInteger notificationIds = new AtomicInteger(10000);

    /**
     * Every PendingIntent gets its own request code, so FLAG_UPDATE_CURRENT cannot overwrite the
     * extras of a notification that is still showing. The first notification uses codes 0 and 1,
     * the second uses 2 and 3.
     */
    private AtomicInteger requestCodes = new AtomicInteger(0);

    public static final class NotificationEntry {
        public int id;
    }

    final ActivityMonitor beans;

    public PushNotifier(Context context, ActivityMonitor beans) {
        this.beans = beans;
        // Looked up once from the context passed in and reused for every post.
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Override
    public void onCreate() {
        // nothing to do
    }

    @Override
    public void onDestroy() {
        subscriptions.unsubscribe();
        subscriptions.clear();
    }

    final void showNotification(final Context context, int notification_id, final Intent i,
                                final String title, final String text,
                                final Bitmap image, final @Nullable Bitmap bigPic, long timestamp,
                                String statKey) {
        // The tap intent is changed in place, so the caller's Intent object keeps these extras.
        i.putExtra("stat_key", statKey);
        i.putExtra("notification_id", notification_id);

        int requestCode = requestCodes.getAndIncrement();

        PendingIntent pi = PendingIntent.getActivity(context, requestCode, i,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // Broadcast when the user dismisses the notification; it carries the same id so the
        // receiver can match it.
        Intent deleteIntent = new Intent(
                "lorriren.intent.action.ACTION_NOTIFICATION_DELETE");
        deleteIntent.putExtra("notification_id", notification_id);

        PendingIntent deletePendingIntent = PendingIntent.getBroadcast(
                context, requestCodes.getAndIncrement(), deleteIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(AppConfig.placeholderIcon)
                .setContentTitle(title)
                .setContentText(text)
                .setWhen(timestamp);

        if (image == null) {
            // 64 dp in pixels: at density 2 this is 128, so computeSampleSize is given 128 * 128 =
            // 16384 pixels.
            int size = com.ss.android.common.util.CommonHelpers.dipToPx(context, 64.0F);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // first pass only reads the bounds to pick a sample size
            options.inJustDecodeBounds = true;
            // With inJustDecodeBounds set, this pass fills only the width and height in options
            // and allocates no bitmap.
            BitmapFactory.decodeResource(context.getResources(), R.drawable.lorriren, options);

            options.inSampleSize = MiscHelpers.computeSampleSize(options, size * size);
            options.inJustDecodeBounds = false;
            // The second pass decodes the real bitmap at the chosen sample size.
            Bitmap sampleBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.lorriren, options);

            builder.setLargeIcon(sampleBitmap);

        } else {
            builder.setLargeIcon(image);
        }

        builder.setContentIntent(pi);
        builder.setDeleteIntent(deletePendingIntent);
        // Tapping dismisses the notification.
        builder.setAutoCancel(true);
        // The expanded style is used only when a big picture was passed; thumbnail pushes get the
        // normal layout.
        if (bigPic != null) {
            builder.setStyle(new NotificationCompat.BigPictureStyle()
                    .bigPicture(bigPic)
                    .setBigContentTitle(title)
                    .setSummaryText(text));
        }
        android.app.Notification notification = builder.build();

        notificationManager.notify(notification_id, notification);

        notifications.get(notification_id);
    }

    final void loadImageThenNotify(final boolean bigPicture, String url, final Context context,
                                   final int notification_id, final Intent i,
                                   final String title, final String text, final long timestamp,
                                   final String statKey) {

        MiscHelpers.loadImage(context, url, MiscHelpers.thumbnailOptions(), new SimpleTarget<Drawable>(){
            @Override
            public void onResourceReady(Drawable drawable, Transition<? super Drawable> transition) {
                Bitmap image = MiscHelpers.toBitmap(drawable);
                // In big-picture mode the same bitmap is both the large icon and the expanded
                // image.
                showNotification(context, notification_id, i, title, text, image, bigPicture ? image : null,
                        timestamp, statKey);

            }
        }, new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target,
                                          boolean isFirstResource) {
                // On a failed load the notification is still posted, with the default icon and no
                // big picture.
                showNotification(context, notification_id, i, title, text, null, null, timestamp,
                        statKey);
                // Returning false lets Glide go on to notify the target of the failure as usual.
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                             DataSource dataSource, boolean isFirstResource) {
                // Returning false lets Glide deliver the drawable to the SimpleTarget above, which
                // posts the notification.
                return false;
            }
        });
    }


}
