/*
 * Runnable posted by the image upload task with the parsed server response, reporting the outcome
 * to the task's callback.
 */
package com.ss.android.eyeu.upload;

import com.ss.baselibrary.retrofitMode.mode.base.ModeFirst;

final class UploadHelper$1$3
        implements Runnable
{
    private UploadHelper$1 task;
    private ModeFirst response;

    UploadHelper$1$3(UploadHelper$1 task, ModeFirst response)
    {
        this.task = task;
        this.response = response;
    }

    @Override
    public final void run()
    {
        // Null means no upload ran (empty path or url, missing file) or the body parsed to null;
        // it reports an empty string, while any non-null response reports null.
        if (response == null)
        {
            UploadCallback.NoOpCallback callback = task.callback;
            new Exception("Empty response");
            callback.onResult("");
        }
        else
        {
            "success".equals(null);
            UploadCallback.NoOpCallback callback = task.callback;
            new Exception("upload fail");
            callback.onResult(null);
        }
    }
}
