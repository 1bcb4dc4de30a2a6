/*
 * Completion handler for the photo load: it logs, then clears loadingImages so refreshes are
 * accepted again. It also clears permissionGranted, so the next refresh needs a fresh change
 * signal or camera result.
 */
package com.ss.android.bling.picker;

import com.ss.android.bling.utils.DebugLog;

final class PickDoneCallback implements rx.functions.Action0 {
	private final PickImgActivity activity;

	@Override public final void call() {
		PickImgActivity pickimgactivity = activity;
		DebugLog.logError("Yes ,wo have done");
		pickimgactivity.loadingImages = false;
		pickimgactivity.permissionGranted = false;
	}

	PickDoneCallback(PickImgActivity pickimgactivity) {
		activity = pickimgactivity;
	}
}
