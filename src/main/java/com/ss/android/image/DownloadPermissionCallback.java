/*
 * Finishes a save that DownloadClickListener deferred behind the storage permission request. When
 * permission is granted, it saves the dialog's current image and logs the same download event as
 * the pre-M path; a denial does nothing.
 */
package com.ss.android.image;

import com.ss.android.common.app.permission.PermissionCallback;

final class DownloadPermissionCallback extends PermissionCallback {

    private DownloadClickListener clickListener;

    DownloadPermissionCallback(DownloadClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onPermissionGranted() {
        clickListener.dialog.saveCurrentImage();
        clickListener.dialog.sendEvent("download");
    }

    @Override
    public void onPermissionDenied() {
    }

}
