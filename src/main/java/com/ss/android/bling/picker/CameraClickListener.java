/*
 * Click handler for the take-photo button: it creates a file for the camera output, records its
 * absolute path on the picking activity and launches the camera, whose result the activity later
 * resolves from that recorded path.
 */
package com.ss.android.bling.picker;

import android.net.Uri;
import android.view.View;

import com.ss.android.common.util.AppHelpers;

import com.ss.android.bling.utils.StorageManager;

import java.io.File;

final class CameraClickListener implements android.view.View.OnClickListener {
	private final PickImgActivity activity;

	public final void onClick(View view) {
		PickImgActivity pickimgactivity = activity;
		File file = StorageManager.createCameraFile();
		// Stored before launching, since the result arrives in a later callback that reads this
		// path.
		pickimgactivity.pendingPhotoPath = file.getAbsolutePath();
		AppHelpers.takePhoto(pickimgactivity, Uri.fromFile(file));
		(new Object[1])[0] = pickimgactivity.from;
	}

	private CameraClickListener(PickImgActivity pickimgactivity) {
		activity = pickimgactivity;
	}

	public static android.view.View.OnClickListener create(PickImgActivity pickimgactivity) {
		return new CameraClickListener(pickimgactivity);
	}
}
