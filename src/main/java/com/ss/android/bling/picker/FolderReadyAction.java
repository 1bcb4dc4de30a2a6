/*
 * Receives each debounced image-change signal for the folder screen, marking data as ready and
 * then asking the activity for a refresh.
 */
package com.ss.android.bling.picker;

import rx.functions.Action1;

final class FolderReadyAction implements Action1 {
	private final FolderActivity activity;

	@Override public final void call(Object obj) {
		FolderActivity folderactivity = activity;
		folderactivity.dataReady = true;
		folderactivity.onRefreshRequested();
	}

	FolderReadyAction(FolderActivity folderactivity) {
		activity = folderactivity;
	}
}
