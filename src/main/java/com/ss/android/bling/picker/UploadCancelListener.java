/*
 * Click handler for the photo picker's cancel button: it reports an upload_photo_cancel event
 * through AppHelpers.onEvent with no extra data and finishes the activity. Unlike the folder
 * screen's cancel, it does not restart the main screen.
 */
package com.ss.android.bling.picker;

import android.view.View;

import com.ss.android.common.util.AppHelpers;

import org.json.JSONObject;

final class UploadCancelListener implements android.view.View.OnClickListener {
	private final PickImgActivity activity;

	public final void onClick(View view) {
		PickImgActivity pickimgactivity = activity;
		AppHelpers.onEvent("upload_photo_cancel", (JSONObject)null);
		pickimgactivity.finish();
	}

	private UploadCancelListener(PickImgActivity pickimgactivity) {
		activity = pickimgactivity;
	}

	public static android.view.View.OnClickListener create(PickImgActivity pickimgactivity) {
		return new UploadCancelListener(pickimgactivity);
	}
}
