/*
 * Error handler for resolving a captured photo: it logs the pending photo path, shows a long toast
 * reporting the failure and prints the stack trace, leaving the activity's flags unchanged.
 */
package com.ss.android.bling.picker;

import android.widget.Toast;

import com.ss.android.bling.utils.DebugLog;

import rx.functions.Action1;

final class CameraErrorAction implements Action1 {
	private final PickImgActivity activity;

	@Override public final void call(Object obj) {
		PickImgActivity pickimgactivity = activity;
		Throwable throwable = (Throwable)obj;
		DebugLog.logError((new StringBuilder("mediaInfo为空:")).append(pickimgactivity.pendingPhotoPath).toString());
		Toast.makeText(pickimgactivity, "获取拍照失败", Toast.LENGTH_LONG).show();
		throwable.printStackTrace();
	}

	CameraErrorAction(PickImgActivity pickimgactivity) {
		activity = pickimgactivity;
	}
}
