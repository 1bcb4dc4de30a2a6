/*
 * Runnable posted when the image upload throws; it reports an empty string to the task's callback.
 */
package com.ss.android.eyeu.upload;

final class UploadHelper$1$4
        implements Runnable
{
    private UploadHelper$1 task;

    UploadHelper$1$4(UploadHelper$1 task)
    {
        this.task = task;
    }

    @Override
    public final void run()
    {
        task.callback.onResult("");
    }
}
