/*
 * Success handler for a resolved captured photo: it logs the media info, sets the activity's
 * permissionGranted flag so the next refresh can reload the grid, and opens the media with the
 * activity's from value and no shared view.
 */
package com.ss.android.bling.picker;

import com.ss.android.bling.utils.DebugLog;
import com.ss.android.bling.utils.MediaInfo;
import com.ss.android.bling.utils.MediaNavigator;

import rx.functions.Action1;

final class CameraResultAction implements Action1 {
	private final PickImgActivity activity;

	@Override public final void call(Object obj) {
		PickImgActivity pickimgactivity = activity;
		MediaInfo mediainfo = (MediaInfo)obj;
		DebugLog.logError((new StringBuilder("mediaInfo为:")).append(mediainfo).toString());
		pickimgactivity.permissionGranted = true;
		MediaNavigator.openMedia(pickimgactivity, mediainfo, pickimgactivity.from, null);
	}

	CameraResultAction(PickImgActivity pickimgactivity) {
		activity = pickimgactivity;
	}
}
