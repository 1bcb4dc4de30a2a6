/*
 * Produces a 480p JPEG copy of the media and posts it to the upload API as a multipart form,
 * emitting the single response and then completing. The copy is cached in the local storage dir
 * under the MD5 hex of the media path plus -480p.jpg, so each path is scaled only once. All work
 * runs synchronously inside call, so the thread comes from whoever subscribes;
 * MediaBlingTask.upload puts it on the computation scheduler.
 */
package com.ss.android.bling.bling;

import com.ss.android.common.util.AppHelpers;

import com.ss.android.common.util.MiscHelpers;
import com.bytedance.retrofit2.mime.TypedFile;
import com.ss.android.bling.api.ApiService;
import com.ss.android.bling.api.response.NUploadedMediaResultResponse;
import com.ss.android.bling.utils.IsoDateFormat;
import com.ss.android.bling.utils.StorageManager;

import lorriren.model.util.RetrofitHelper;
import lorriren.presentation.BeanManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

final class MediaUploadAction implements rx.Observable.OnSubscribe {
    private final MediaBlingTask owner;

    MediaUploadAction(MediaBlingTask task) {
        owner = task;
    }

    @Override
    public final void call(Object upload) {
        MediaBlingTask task = this.owner;
        rx.Subscriber subscriber = (rx.Subscriber) upload;

        File file = new File(StorageManager.getInstance().getLocalDir(), AppHelpers.md5Hex(task.mediaInfo.path) + "-480p.jpg");
        // An existing file is reused as is, which skips the scaling step entirely.
        if (!file.exists()) {
            try {
                file.getParentFile().mkdirs();
                // scaleTo480p may return a file that is null or missing; the check below turns
                // that into an IllegalArgumentException.
                file = MiscHelpers.scaleTo480p(task.mediaInfo.path, file.getPath());
            } catch (Throwable e) {
                e.printStackTrace();
                // Returning after onError keeps the code from going on to the upload with no
                // image.
                subscriber.onError(e);
                return;
            }
        }

        if (file != null && file.exists()) {
            Map params = new HashMap<>();
            params.put("image", new TypedFile("image/jpeg", file));
            // Width and height come from mediaInfo, so they describe the original media, not the
            // 480p copy being sent.
            params.put("taken", new com.bytedance.retrofit2.mime.TypedString(IsoDateFormat.formatIso8601(task.mediaInfo.taken)));
            params.put("latitude", new com.bytedance.retrofit2.mime.TypedString(String.valueOf(task.mediaInfo.latitude)));
            params.put("longitude", new com.bytedance.retrofit2.mime.TypedString(String.valueOf(task.mediaInfo.longitude)));
            params.put("width", new com.bytedance.retrofit2.mime.TypedString(String.valueOf(task.mediaInfo.width)));
            params.put("height", new com.bytedance.retrofit2.mime.TypedString(String.valueOf(task.mediaInfo.height)));

            // The blocking request is not caught here, so any failure in it propagates out of call
            // instead of going through the onError calls above.
            NUploadedMediaResultResponse result = (NUploadedMediaResultResponse) RetrofitHelper.execute(((ApiService) BeanManager.getInstance().getBean("api")).uploadMedia(params));

            subscriber.onNext(result);
            subscriber.onCompleted();
        } else {
            subscriber.onError(new IllegalArgumentException("extract 480p file failed"));
        }
    }
}
