/*
 * Error handler for a folder refresh, doing the same as the first-load handler: clears loading,
 * shows a long failure toast and prints the stack trace.
 */
package com.ss.android.bling.picker;

import android.widget.Toast;

import rx.functions.Action1;

final class FolderRefreshErrorAction implements Action1 {
	private final FolderActivity activity;

	@Override public final void call(Object obj) {
		FolderActivity folderactivity = activity;
		Throwable throwable = (Throwable)obj;
		folderactivity.loading = false;
		Toast.makeText(folderactivity, "获取文件夹失败", Toast.LENGTH_LONG).show();
		throwable.printStackTrace();
	}

	FolderRefreshErrorAction(FolderActivity folderactivity) {
		activity = folderactivity;
	}
}
