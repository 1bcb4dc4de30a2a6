/*
 * Runnable posted when the video upload throws; it reports an empty string to the task's callback.
 */
package com.ss.android.eyeu.upload;

final class UploadHelper$2$5
        implements Runnable
{
    private UploadHelper$2 task;

    UploadHelper$2$5(UploadHelper$2 task)
    {
        this.task = task;
    }

    @Override
    public final void run()
    {
        task.callback.onResult("");
    }
}
