package com.ss.android.bling.picker;

import rx.a.a;

/**
 * First monitor signal marks the folder list as refreshable and tries a refresh at once.
 */
final class FolderReadyAction implements a {
	private final FolderActivity activity;

	@Override public final void call_2(Object obj) {
		FolderActivity folderactivity = activity;
		folderactivity.dataReady = true;
		folderactivity.onRefreshRequested();
	}

	FolderReadyAction(FolderActivity folderactivity) {
		activity = folderactivity;
	}
}
