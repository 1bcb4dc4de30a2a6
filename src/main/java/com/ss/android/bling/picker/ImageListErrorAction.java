/*
 * Error handler for loading the photo grid: it shows a long toast asking to reopen the page and
 * prints the stack trace. It clears both loadingImages and permissionGranted, so another refresh
 * waits for a new signal.
 */
package com.ss.android.bling.picker;

import android.widget.Toast;

import rx.functions.Action1;

final class ImageListErrorAction implements Action1 {
	private final PickImgActivity activity;

	@Override public final void call(Object obj) {
		PickImgActivity pickimgactivity = activity;
		Throwable throwable = (Throwable)obj;
		Toast.makeText(pickimgactivity, "获取图片列表失败，请再次打开页面尝试获取 ", Toast.LENGTH_LONG).show();
		throwable.printStackTrace();
		pickimgactivity.loadingImages = false;
		pickimgactivity.permissionGranted = false;
	}

	ImageListErrorAction(PickImgActivity pickimgactivity) {
		activity = pickimgactivity;
	}
}
