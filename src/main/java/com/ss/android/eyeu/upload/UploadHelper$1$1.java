/*
 * Runnable that the image upload task posts first; its run only reads the task's callback into a
 * local.
 */
package com.ss.android.eyeu.upload;

final class UploadHelper$1$1
        implements Runnable
{
    private UploadHelper$1 task;

    UploadHelper$1$1(UploadHelper$1 task)
    {
        this.task = task;
    }

    @Override
    public final void run()
    {
        UploadCallback.NoOpCallback callback = task.callback;
    }
}
