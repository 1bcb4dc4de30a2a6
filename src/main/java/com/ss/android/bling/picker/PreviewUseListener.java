/*
 * Click handler for the preview's use button. With an empty media list it only finishes the
 * preview. Otherwise it logs the item at the pager's current position, opens it through
 * MediaNavigator with the from value and the pager shared under the name image, then finishes.
 */
package com.ss.android.bling.picker;

import android.support.v4.util.Pair;
import android.view.View;

import com.ss.android.common.util.MiscHelpers;
import com.ss.android.bling.utils.DebugLog;
import com.ss.android.bling.utils.MediaNavigator;

final class PreviewUseListener implements android.view.View.OnClickListener {
	private final PreviewActivity activity;

	public final void onClick(View view) {
		PreviewActivity previewactivity = activity;
		if (MiscHelpers.isEmpty(previewactivity.mediaList)) {
			previewactivity.finish();
			return;
		} else {
			DebugLog.logError(previewactivity.mediaList.get(previewactivity.viewPager.getCurrentItem()));
			(new Object[1])[0] = previewactivity.from;
			MediaNavigator.openMedia(previewactivity,
				previewactivity.mediaList.get(previewactivity.viewPager.getCurrentItem()),
				previewactivity.from,
				Pair.create(previewactivity.viewPager, "image"));
			previewactivity.finish();
			return;
		}
	}

	private PreviewUseListener(PreviewActivity previewactivity) {
		activity = previewactivity;
	}

	public static android.view.View.OnClickListener create(PreviewActivity previewactivity) {
		return new PreviewUseListener(previewactivity);
	}
}
