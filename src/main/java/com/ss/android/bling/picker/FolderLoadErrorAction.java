/*
 * Error handler for the folder screen's first load: it clears the loading flag so later change
 * signals can refresh again, shows a long failure toast and prints the stack trace.
 */
package com.ss.android.bling.picker;

import android.widget.Toast;

import rx.functions.Action1;

final class FolderLoadErrorAction implements Action1 {
	private final FolderActivity activity;

	@Override public final void call(Object obj) {
		FolderActivity folderactivity = activity;
		Throwable throwable = (Throwable)obj;
		folderactivity.loading = false;
		Toast.makeText(folderactivity, "获取文件夹失败", Toast.LENGTH_LONG).show();
		throwable.printStackTrace();
	}

	FolderLoadErrorAction(FolderActivity folderactivity) {
		activity = folderactivity;
	}
}
