/*
 * Uploads the chosen image as a 1080p JPEG with its metadata and emits the server's parsed reply
 * once. The scaled copy is cached in the local storage dir under a name built from the md5 hex of
 * the source path, so later uploads of the same path skip scaling. The request is a blocking
 * multipart call on the subscribing thread, and the result feeds ParseTemplateAction through the
 * activity's chain.
 */
package com.ss.android.bling.bling;

import com.ss.android.common.util.AppHelpers;

import com.ss.android.common.util.MiscHelpers;
import com.bytedance.retrofit2.mime.TypedFile;
import com.ss.android.bling.api.ApiService;
import com.ss.android.bling.utils.DebugLog;
import com.ss.android.bling.utils.IsoDateFormat;
import com.ss.android.bling.utils.StorageManager;

import lorriren.model.util.RetrofitHelper;
import lorriren.presentation.BeanManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

final class UploadMediaAction implements rx.Observable.OnSubscribe {
    private final MediaBlingTask presenter;

    @Override
    public final void call(Object result) {
        MediaBlingTask mediaBlingTask = this.presenter;
        rx.Subscriber type = (rx.Subscriber) result;

        // The name depends only on the source path: the same path always maps to the same cached
        // file, even if the image at that path has changed.
        File file = new File(StorageManager.getInstance().getLocalDir(),
                AppHelpers.md5Hex(mediaBlingTask.mediaInfo.path) + "-1080p.jpg");
        if (!file.exists()) {
            try {
                // The cache dir may not exist on first use, so it is created before scaling writes
                // into it.
                file.getParentFile().mkdirs();
                File file2 = MiscHelpers.scaleTo1080p(mediaBlingTask.mediaInfo.path, file.getPath());
                file = file2;
            } catch (Throwable throwable) {
                // Scaling errors end the stream; the return stops a second terminal event from
                // being sent.
                throwable.printStackTrace();
                type.onError(throwable);
                return;
            }
        }
        // Covers a null or missing result from scaleTo1080p, which ends in the "extract 1080p file
        // failed" error.
        if (file != null && file.exists()) {

            Map hashMap = new HashMap<>();

            TypedFile typedImage = new TypedFile("image/jpeg", file);
            hashMap.put("image", typedImage);
            hashMap.put("taken", new com.bytedance.retrofit2.mime.TypedString(
                    IsoDateFormat.formatIso8601(mediaBlingTask.mediaInfo.taken)));
            hashMap.put("latitude", new com.bytedance.retrofit2.mime.TypedString(String.valueOf(mediaBlingTask.mediaInfo.latitude)));
            hashMap.put("longitude", new com.bytedance.retrofit2.mime.TypedString(
                    String.valueOf(mediaBlingTask.mediaInfo.longitude)));
            // Sends whatever md5 the presenter holds now; ParseTemplateAction only sets it after
            // an upload has been parsed.
            hashMap.put("md5", new com.bytedance.retrofit2.mime.TypedString(mediaBlingTask.md5));

            ApiService apiService = (ApiService) BeanManager.getInstance().getBean("api");
            DebugLog.logError(mediaBlingTask.mediaInfo);
            DebugLog.logError(mediaBlingTask.md5);
            // Blocks until the server replies; the parsed response is the only item before
            // completion.
            type.onNext(RetrofitHelper.execute(apiService.uploadMedia1080(hashMap)));
            type.onCompleted();
        } else {
            type.onError(new IllegalArgumentException("extract 1080p file failed"));
        }
    }

    UploadMediaAction(MediaBlingTask mediaBlingTask) {
        this.presenter = mediaBlingTask;
    }
}
