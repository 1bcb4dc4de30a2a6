/*
 * An empty TaskListener subclass, created by the video upload task once an upload address is
 * known.
 */
package com.ss.android.eyeu.upload;

import com.ss.android.eyeu.task.TaskListener;

final class UploadHelper$2$2 extends TaskListener
{
}
