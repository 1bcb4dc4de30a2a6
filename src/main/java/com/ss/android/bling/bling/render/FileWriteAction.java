/*
 * Converts a drawable to a bitmap and saves it as a JPEG to the given file. It then emits that
 * file and completes. A drawable that cannot be converted, or a save that fails, ends the stream
 * with an error instead. The work runs synchronously on the subscribing thread.
 */
package com.ss.android.bling.bling.render;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.ss.android.common.util.MiscHelpers;
import rx.Observable.OnSubscribe;

import java.io.File;

import rx.Subscriber;

final class FileWriteAction implements OnSubscribe {
    private final Drawable drawable;
    private final File file;

    FileWriteAction(Drawable drawable, File file) {
        this.drawable = drawable;
        this.file = file;
    }

    @Override
    public final void call(Object object) {
        Drawable drawable = this.drawable;
        File file = this.file;
        Subscriber subscriber = (Subscriber) object;

        Bitmap bitmap = MiscHelpers.toBitmap(drawable);
        if (bitmap == null) {
            subscriber.onError(new IllegalArgumentException("format not supported"));
            return;
        }

        if (!MiscHelpers.saveBitmap(bitmap, file, Bitmap.CompressFormat.JPEG)) {
            subscriber.onError(new RuntimeException("save failed"));
            return;
        }
        subscriber.onNext(file);
        subscriber.onCompleted();

    }
}
