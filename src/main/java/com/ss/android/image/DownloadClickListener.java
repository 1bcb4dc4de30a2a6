/*
 * Handles taps on the full-image dialog's save button. On Android M and later it asks for
 * write-storage permission and leaves the save to DownloadPermissionCallback. On earlier versions
 * it saves the current page's image and logs a download event at once.
 */
package com.ss.android.image;

import android.app.Activity;
import android.os.Build;
import android.view.View;

import com.ss.android.common.app.permission.PermissionsManager;

/**
 * Click listener of the save button.
 * Requests the storage permission where needed, then saves the current image.
 */
final class DownloadClickListener implements View.OnClickListener {

	/**
	 * DownloadPermissionCallback reaches the dialog through this field to save after permission is
	 * granted.
	 */
	final FullImageDialog dialog;
	
	DownloadClickListener(FullImageDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View view) {
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
	        if (dialog.context instanceof Activity) {
                PermissionsManager.getInstance().requestPermissions((Activity) dialog.context,
                        new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" },
                        new DownloadPermissionCallback(this));
            }
        } else {
            dialog.saveCurrentImage();
            dialog.sendEvent("download");
        }
	}

}
