/*
 * Runnable posted when no upload address could be obtained from the server; it builds a
 * NetworkError and reports an empty string to the callback.
 */
package com.ss.android.eyeu.upload;

import com.ss.android.eyeu.upload.api.NetworkError;

final class UploadHelper$2$4
        implements Runnable
{
    private UploadHelper$2 task;

    UploadHelper$2$4(UploadHelper$2 task)
    {
        this.task = task;
    }

    @Override
    public final void run()
    {
        UploadCallback.NoOpUploadCallback callback = task.callback;
        new NetworkError("Get video upload address error");
        callback.onResult("");
    }
}
