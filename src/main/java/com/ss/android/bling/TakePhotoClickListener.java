/*
 * Camera button handler: it sets navigation mode 16777217, creates a file for the photo and
 * launches the camera to write into it.
 */
package com.ss.android.bling;

import android.net.Uri;
import android.view.View;

import com.ss.android.common.util.AppHelpers;

import com.ss.android.bling.utils.MediaNavigator;
import com.ss.android.bling.utils.StorageManager;

import java.io.File;

final class TakePhotoClickListener implements View.OnClickListener {
    private final MainActivity activity;

    @Override
    public final void onClick(View v) {
        MainActivity activity = this.activity;
        MediaNavigator.navigationMode = 16777217;
        File cameraFile = StorageManager.createCameraFile();
        // The path is stored on the activity before launch, because onActivityResult later hands
        // mediaPath to capturedMedia to read the picture.
        activity.mediaPath = cameraFile.getAbsolutePath();
        AppHelpers.takePhoto(activity, Uri.fromFile(cameraFile));
    }

    private TakePhotoClickListener(MainActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener createListener(MainActivity activity) {
        return new TakePhotoClickListener(activity);
    }

}
