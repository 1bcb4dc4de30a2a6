package com.ss.android.bling.picker;

import rx.a.a;

/**
 * Each monitor signal arms one refresh; it reloads at once only if resumed and idle.
 */
final class PermissionGrantedAction implements a {
	private final PickImgActivity activity;

	@Override public final void call_2(Object obj) {
		PickImgActivity pickimgactivity = activity;
		pickimgactivity.permissionGranted = true;
		pickimgactivity.onRefreshRequested();
	}

	PermissionGrantedAction(PickImgActivity pickimgactivity) {
		activity = pickimgactivity;
	}
}
