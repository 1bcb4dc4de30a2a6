/*
 * Runnable posted when the video upload got a non-null response; it reports null to the task's
 * callback.
 */
package com.ss.android.eyeu.upload;

final class UploadHelper$2$3
        implements Runnable
{
    private UploadHelper$2 task;

    UploadHelper$2$3(UploadHelper$2 task)
    {
        this.task = task;
    }

    @Override
    public final void run()
    {
        UploadCallback.NoOpUploadCallback callback = task.callback;
        new Exception("upload fail");
        callback.onResult(null);
    }
}
