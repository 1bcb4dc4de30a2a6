/*
 * Background task that uploads one image file and hands the outcome to post as a runnable that
 * calls the callback. run first posts a start runnable, then passes type 0 images through
 * writeScaledJpeg, reads the image size, uploads the file and parses the JSON reply into ModeFirst
 * with the shared gson. With a null callback nothing is posted, though the upload still runs. Any
 * Throwable is caught and reported as an empty-string result.
 */
package com.ss.android.eyeu.upload;

import android.text.TextUtils;

import com.ss.android.common.util.MiscHelpers;
import com.ss.android.eyeu.task.BaseTask;
import com.ss.android.eyeu.upload.fileupload.ImageUploadRequest;
import com.ss.baselibrary.retrofitMode.mode.base.ModeFirst;

import java.io.File;

final class UploadHelper$1
        extends BaseTask
{
    /**
     * Read by the posted runnables; null means no result is reported.
     */
    final UploadCallback.NoOpCallback callback;
    private File file;
    private int type;

    UploadHelper$1(UploadCallback.NoOpCallback callback, File file, int type)
    {
        super();
        this.callback = callback;
        this.file = file;
        this.type = type;
    }

    @Override
    public final void run()
    {
        ModeFirst result = null;
        if (callback != null) {
            post(new UploadHelper$1$1(this));
        }
        try
        {
            if (callback != null) {
                new UploadHelper$1$2();
            }
            File imageFile = file;
            // Only type 0 passes through MiscHelpers.writeScaledJpeg with the file as both source and target before
            // the size is read.
            if (type == 0) {
                MiscHelpers.writeScaledJpeg(file.getAbsolutePath(), imageFile);
            }
            // Two-slot output array that readImageSize fills.
            int[] imageSize = new int[2];
            MiscHelpers.readImageSize(imageFile.getAbsolutePath(), imageSize);
            ImageUploadRequest request = new ImageUploadRequest(imageFile.getAbsolutePath());
            // Needs a non-empty path and url and an existing file; otherwise result stays null and
            // the posted runnable reports an empty string.
            if (!TextUtils.isEmpty(request.path) && !TextUtils.isEmpty(request.url)) {
                request.file = new File(request.path);
                if (request.file.exists()) {
                    // The shared gson maps lower_case_with_underscores JSON names and skips
                    // private fields of ModeFirst.
                    result = UploadHelper.gson.fromJson(MiscHelpers.uploadFile(request.url, request.file, "UTF-8"), ModeFirst.class);
                }
            }
            if (callback != null) {
                post(new UploadHelper$1$3(this, result));
            }
        }
        catch (Throwable e)
        {
            if (callback != null) {
                post(new UploadHelper$1$4(this));
            }
        }
    }
}
