/*
 * Back-press helper for the main screen whose exit clears AppData caches, cancels two download
 * notifications, drops the saved video id and position, runs RefreshClickListener's exit hook and
 * finishes the activity.
 */
package com.ss.android.article.base.feature.main;

import android.app.Activity;
import android.content.Context;

import com.ss.android.article.base.R;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.feature.video.VideoPref;
import com.ss.android.newmedia.jsbridge.BackPressedHelper;

public final class MainExitHelper extends BackPressedHelper {

  public MainExitHelper(Activity activity) {
    super(activity);
  }

	@Override
	protected final void releaseOnExit() {
		super.releaseOnExit();
		// clear cached data
		AppData appData = AppData.getInstance3();
		appData.presenterCache.clear();
		appData.clearCacheEntries();
		// A failure cancelling notifications is ignored so the exit still completes.
		try {
			notificationManager.cancel(R.id.notify_downloading);
			notificationManager.cancel(R.id.notify_download_done);
		} catch (Exception e) {
		}
		VideoPref.removeLastVideoIdAndPos();
	}

	@Override
	public final void onBackPressed() {
		super.onBackPressed();
	}

	/** The second press leaves through exitMainPage (the settings saved too). */
	@Override
	protected final void exit() {
		exitMainPage();
	}

	final void exitMainPage() {
		releaseOnExit();
		RefreshClickListener.onAppExit((Context) activity);
		activity.finish();
		// Cleared after finishing so a later back press starts a fresh sequence.
		lastBackTime = 0L;
		exitPending = false;
	}
}
