/*
 * Click handler for the folder screen's cancel button: it restarts the main screen with the folder
 * activity as context and then finishes that activity, the same steps its back handling takes.
 */
package com.ss.android.bling.picker;

import android.view.View;

import com.ss.android.bling.MainActivity;

final class FolderCancelListener implements android.view.View.OnClickListener {
	private final FolderActivity activity;

	public final void onClick(View view) {
		FolderActivity folderactivity = activity;
		MainActivity.restart(folderactivity);
		folderactivity.finish();
	}

	private FolderCancelListener(FolderActivity folderactivity) {
		activity = folderactivity;
	}

	public static android.view.View.OnClickListener create(FolderActivity folderactivity) {
		return new FolderCancelListener(folderactivity);
	}
}
