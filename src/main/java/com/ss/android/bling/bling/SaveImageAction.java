/*
 * Saves the current result image into the DCIM folder and hands the new file to the subscriber. It
 * either re-encodes the displayed drawable as a timestamp-named JPEG or copies the presenter's
 * stored file under its own name. It then starts a gallery scan whose result is only logged, so
 * the subscriber does not wait for the scan. Any failure, including a missing DCIM path or a
 * failed write, is reported through onError.
 */
package com.ss.android.bling.bling;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.ss.android.common.util.AppHelpers;

import com.ss.android.common.util.MiscHelpers;
import com.ss.android.bling.api.response.NTemplateResponse;
import com.ss.android.bling.utils.StorageManager;

import java.io.File;

import rx.Observable;

import solid.rx.LoggingSubscriber;

final class SaveImageAction implements rx.Observable.OnSubscribe {
    private final MediaBlingTask presenter;
    private final NTemplateResponse.Template template;
    private final Drawable drawable;

    @Override
    public final void call(Object result) {
        MediaBlingTask mediaBlingTask = this.presenter;
        NTemplateResponse.Template template = this.template;
        Drawable drawable = this.drawable;
        rx.Subscriber type = (rx.Subscriber) result;
        try {
            String path = StorageManager.getDcimPath();

            File file;
            // Because && binds tighter than ||, the drawable is re-encoded when the template needs
            // 1080p and is a media template, or when there is no stored file at all. For example,
            // a null template with a null file still takes this branch.
            if (template != null && template.need_1080p && template.isMedia()
                    || mediaBlingTask.file == null) {
                file = new File(path, System.currentTimeMillis() + ".jpg");
                Bitmap bitmap = MiscHelpers.drawToBitmap(drawable);
                MiscHelpers.saveBitmap(bitmap, file, Bitmap.CompressFormat.JPEG);
            } else {
                // Copying keeps the stored file's name, so saving the same result twice writes to
                // the same DCIM path.
                file = new File(path, mediaBlingTask.file.getName());
                solid.util.FileUtils2.copyFile(mediaBlingTask.file, file);
            }

            Observable observable = AppHelpers.scanIntoGallery(mediaBlingTask.context, file.getPath(), mediaBlingTask.mediaInfo);

            // The scan is subscribed with a logging subscriber and not awaited; the file is
            // emitted right away.
            observable.subscribe(new LoggingSubscriber());
            type.onNext(file);
            type.onCompleted();
        } catch (Throwable throwable) {
            type.onError(throwable);
        }
    }

    SaveImageAction(MediaBlingTask mediaBlingTask, NTemplateResponse.Template template, Drawable drawable) {
        this.presenter = mediaBlingTask;
        this.template = template;
        this.drawable = drawable;
    }
}
