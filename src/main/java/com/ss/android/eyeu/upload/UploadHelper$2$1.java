/*
 * Runnable the video upload task posts first; its run only reads the task's callback into a local.
 */
package com.ss.android.eyeu.upload;

final class UploadHelper$2$1
        implements Runnable
{
    private UploadHelper$2 task;

    UploadHelper$2$1(UploadHelper$2 task)
    {
        this.task = task;
    }

    @Override
    public final void run()
    {
        UploadCallback.NoOpUploadCallback callback = task.callback;
    }
}
