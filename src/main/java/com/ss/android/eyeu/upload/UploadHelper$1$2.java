/*
 * An empty TaskListener subclass, created by the image upload task before the upload.
 */
package com.ss.android.eyeu.upload;

import com.ss.android.eyeu.task.TaskListener;

final class UploadHelper$1$2 extends TaskListener
{
}
