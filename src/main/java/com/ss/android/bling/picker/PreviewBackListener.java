/*
 * Click handler for the preview's back button, which closes the preview through the base class's
 * finishWithTransition rather than a plain finish.
 */
package com.ss.android.bling.picker;

import android.view.View;

final class PreviewBackListener implements android.view.View.OnClickListener {
	private final PreviewActivity activity;

	public final void onClick(View view) {
		activity.finishWithTransition();
	}

	private PreviewBackListener(PreviewActivity previewactivity) {
		activity = previewactivity;
	}

	public static android.view.View.OnClickListener create(PreviewActivity previewactivity) {
		return new PreviewBackListener(previewactivity);
	}
}
