/*
 * Receives the cover transformation and, if the subscriber is still subscribed, starts a Glide
 * load of the media uri. The load uses uncached options, ARGB_8888, the loader's target size and
 * that transformation. Results are handled in the request listener, not in the target, whose
 * callbacks are empty. When the drawable is ready, FileWriteAction saves it as a JPEG in the share
 * dir and PairEmitter emits the file and drawable. Load or write failures end the stream through
 * onLoadError. ReleaseRequestListener is combined into the same listener and given the
 * transformation.
 */
package com.ss.android.bling.bling.render;

import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;

import com.ss.android.common.util.MiscHelpers;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.Transformation;
import com.ss.android.bling.image.transform.CompositeRequestListener;
import com.ss.android.bling.image.transform.ReleaseRequestListener;
import com.ss.android.bling.utils.StorageManager;

import java.io.File;

import rx.functions.Action1;

final class ImageLoadStarter implements Action1 {
    private final ImageLoadAction loader;

    ImageLoadStarter(ImageLoadAction loader) {
        this.loader = loader;
    }

    @Override
    public final void call(Object transformation) {
        final Transformation transformation2 = (Transformation) transformation;
        final ImageLoadAction imageLoadAction = this.loader;
        // If the subscriber has already left, no Glide request starts and both timers are left
        // untouched.
        if (!imageLoadAction.subscriber.isUnsubscribed()) {
            // Turns the start timestamp into elapsed time: a start of 1000 and a current time of
            // 1250 leave 250.
            imageLoadAction.downloadMillis = System.currentTimeMillis() - imageLoadAction.downloadMillis;
            CompositeRequestListener requestListener = new CompositeRequestListener(new com.bumptech.glide.request.RequestListener<Drawable>() {
                @Override
                public final boolean onResourceReady(Drawable resource, Object model, com.bumptech.glide.request.target.Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    Drawable drawable = resource;
                    new StringBuilder("before write file = ").append(System.currentTimeMillis() - imageLoadAction.writeMillis);
                    final ImageLoadAction loader = imageLoadAction;

                    // Checked again because the subscriber may unsubscribe while Glide is still
                    // loading; if it has, the file is not written.
                    if (!loader.subscriber.isUnsubscribed()) {

                        StorageManager storageManager = StorageManager.getInstance();

                        storageManager.ensureDirs();

                        // The file name is the current time in milliseconds plus .jpg, inside the
                        // directory that ensureDirs has just prepared.
                        final File file = new File(storageManager.shareDir, System.currentTimeMillis() + ".jpg");
                        // With no subscribeOn, FileWriteAction runs here synchronously, so the
                        // JPEG is fully written before the timing below. Only the emission is
                        // moved to the main thread.
                        rx.Observable.create(new FileWriteAction(drawable, file))
                                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                                .subscribe(new PairEmitter(loader, drawable), throwable -> loader.onLoadError((Throwable) throwable));
                    }

                    new StringBuilder("after write file = ").append(System.currentTimeMillis() - imageLoadAction.writeMillis);
                    new StringBuilder("download = ").append(imageLoadAction.downloadMillis);
                    // writeMillis was set when the request started, so this becomes the time from
                    // the request start through decoding and the file write.
                    imageLoadAction.writeMillis = System.currentTimeMillis() - imageLoadAction.writeMillis;
                    // Returning false leaves Glide to deliver the drawable to the target as usual;
                    // that target ignores it.
                    return false;
                }

                @Override
                public final boolean onLoadFailed(@Nullable GlideException e, Object model, com.bumptech.glide.request.target.Target<Drawable> target, boolean isFirstResource) {
                    imageLoadAction.onLoadError(e);
                    return false;
                }
            }, new ReleaseRequestListener<>(transformation2));
            Glide.with(imageLoadAction.context)
                    .load(imageLoadAction.uri)
                    .apply(MiscHelpers.uncachedOptions().clone()
                            .format(DecodeFormat.PREFER_ARGB_8888)
                            .override(imageLoadAction.targetWidth, imageLoadAction.targetHeight)
                            .transform(transformation2))
                    .listener(requestListener)
                    .into(new com.bumptech.glide.request.target.SimpleTarget<Drawable>(imageLoadAction.targetWidth, imageLoadAction.targetHeight) {
                        @Override
                        public final void onResourceReady(Drawable resource, com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {
                        }

                        @Override
                        public final void onLoadCleared(Drawable placeholder) {
                        }
                    });
            // Set after into returns, marking the request start that the listener later subtracts.
            imageLoadAction.writeMillis = System.currentTimeMillis();
        }
    }

}
