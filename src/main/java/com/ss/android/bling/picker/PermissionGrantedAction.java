/*
 * Receives each debounced image-change signal on the main thread, sets the photo activity's
 * permissionGranted flag and requests a refresh, which reloads the grid if the activity is resumed
 * and idle.
 */
package com.ss.android.bling.picker;

import rx.functions.Action1;

final class PermissionGrantedAction implements Action1 {
	private final PickImgActivity activity;

	@Override public final void call(Object obj) {
		PickImgActivity pickimgactivity = activity;
		pickimgactivity.permissionGranted = true;
		pickimgactivity.onRefreshRequested();
	}

	PermissionGrantedAction(PickImgActivity pickimgactivity) {
		activity = pickimgactivity;
	}
}
