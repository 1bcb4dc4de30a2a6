/*
 * Maps overlay swipes to navigation: a right swipe runs the held activity's back press and reports
 * it consumed, while a left swipe is left unhandled.
 */
package com.ss.android.topic.reason;

import android.app.Activity;

import com.ss.android.common.ui.view.SwipeOverlayFrameLayout;

public final class BackPressOverlayListener implements SwipeOverlayFrameLayout.OnSwipeListener {
	private Activity activity;
	public BackPressOverlayListener(Activity activity){
		this.activity = activity;
	}
	
	@Override
	public final boolean onSwipeLeft() {
		return false;
	}
	
	@Override
	public final boolean onSwipeRight() {
		activity.onBackPressed();
		return true;
	}
}
