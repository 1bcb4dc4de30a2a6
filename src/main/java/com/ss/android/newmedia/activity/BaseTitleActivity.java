/*
 * Base activity that inflates the layout from getLayout(), then binds an optional title bar (back
 * button, title, right text and progress), a night-mode overlay view and a swipe overlay. onCreate
 * runs onCreateHook, the superclass setup, setContentView and init in that order. A missing layout
 * resource finishes the activity before init runs. Subclasses change behaviour by overriding
 * getLayout, the background getters, useSwipe, useSwipeRight and onBackBtnClick. The back button
 * and accepted swipes both end in onBackPressed.
 */
package com.ss.android.newmedia.activity;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ss.android.common.R;
import com.ss.android.common.ui.view.SwipeOverlayFrameLayout;
import com.ss.android.dialog.DialogFactory;

public class BaseTitleActivity extends BaseToastActivity {
	/**
	 * ORIENTATION_DEFAULT and ORIENTATION_AUTO share the value 0, as do BACK_ANIMATION_DEFAULT and
	 * BACK_ANIMATION_ACTIVITY below.
	 */
	public static final int ORIENTATION_DEFAULT = 0;
	public static final int ORIENTATION_AUTO = 0;
	public static final int ORIENTATION_PORTRAIT = 1;
	public static final int ORIENTATION_LANDSCAPE = 2;

	public static final int BACK_ANIMATION_DEFAULT = 0;
	public static final int BACK_ANIMATION_ACTIVITY = 0;
	public static final int BACK_ANIMATION_VIEW = 1;

	protected static final int THEME_MODE_DAYNIGHT = 0;
	protected static final int THEME_MODE_NONE = 1;
	protected static final int THEME_MODE_OVERLAY = 2;

	private boolean mFinishAnimating = false;
	public boolean mIsNightMode = false;

	public TextView mBackBtn; // 返回上一页
	public TextView mTitleView; // 标题
	public TextView mRightBtn; // 右边按钮
	public ProgressBar mRightProgress; // 右边进度条
	public ViewGroup mTitleBar; // 中间标题条
	public View mRootView; // 根view
	public View mNightModeOverlay;
	public SwipeOverlayFrameLayout mSwipeOverlay;

	// 如果有overlay，重写这两个
	public int getDayBackgroundRes() {
		return R.color.default_window_bg;
	}

	public int getNightBackgroundRes() {
		return R.color.default_window_bg_night;
	}

	/**
	 * Only the title bar text changes, since super.setTitle is not called; before init, or without
	 * a title view, the call does nothing.
	 */
	@Override
	public void setTitle(CharSequence title) {
		if (mTitleView != null) {
			mTitleView.setText(title);
		}
	}

	public int getLayout() {
		return R.layout.fragment_activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate so the window feature is requested before any content is
		// attached, which Android requires.
		onCreateHook();
		super.onCreate(savedInstanceState);

		// 设置ContentView，如果失败直接退出。
		try {
			// If the layout resource is missing, the activity finishes and returns, so init never
			// looks up views in an empty window.
			this.setContentView(getLayout());
		}
		catch (Resources.NotFoundException e) {
			e.printStackTrace();
			finish();
			return;
		}
		init();
	}

	public void onCreateHook() {
		supportRequestWindowFeature(Window.FEATURE_ACTION_MODE_OVERLAY);
	}

	public void init() {
		mRootView = this.findViewById(R.id.root_view);
		mTitleBar = (ViewGroup) this.findViewById(R.id.title_bar);
		mNightModeOverlay = this.findViewById(R.id.night_mode_overlay);

		// Title bar children are looked up only inside the bar; with no bar all four stay null,
		// and every later use checks for null.
		if (mTitleBar != null) {
			mBackBtn = (TextView) mTitleBar.findViewById(R.id.back);
			mRightBtn = (TextView) mTitleBar.findViewById(R.id.right_text);
			mTitleView = (TextView) mTitleBar.findViewById(R.id.title);
			mRightProgress = (ProgressBar) mTitleBar.findViewById(R.id.right_progress);
		}

		if (mBackBtn != null) {
			mBackBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackBtnClick();
				}
			});
		}

		View swipeOverlay = this.findViewById(R.id.swipe_overlay);
		// The instanceof test also rejects null, so mSwipeOverlay stays null when the view is
		// missing or of another type.
		if (swipeOverlay != null && swipeOverlay instanceof SwipeOverlayFrameLayout) {
			mSwipeOverlay = (SwipeOverlayFrameLayout) swipeOverlay;
		}

		// useSwipe() is read once here, and false means no listener is ever installed; the
		// callbacks re-read both flags on every swipe.
		if (useSwipe() && mSwipeOverlay != null) {
			mSwipeOverlay.setOnSwipeListener(new SwipeOverlayFrameLayout.OnSwipeListener() {

				@Override
				public boolean onSwipeRight() {
					// Returning true marks the swipe as consumed: with useSwipeRight() true a
					// right swipe goes back and a left swipe is ignored, and the reverse when it
					// is false.
					if (useSwipe() && useSwipeRight()) {
						BaseTitleActivity.this.onBackPressed();
						return true;
					}
					else {
						return false;
					}
				}

				@Override
				public boolean onSwipeLeft() {
					if (useSwipe() && !useSwipeRight()) {
						BaseTitleActivity.this.onBackPressed();
						return true;
					}
					else {
						return false;
					}
				}
			});
		}

	}

	// 是否使用右滑返回。  不使用则使用左滑
	public boolean useSwipe() {
		return true;
	}

	public boolean useSwipeRight() {
		return true;
	}

	public void onBackBtnClick() {
		this.onBackPressed();
	}

	@Override
	public void onResume() {
		super.onResume();
		tryRefreshTheme();
	}

	/**
	 * Each resume re-checks the dialog theme mode and clears mIsNightMode, so the flag is false
	 * after every onResume.
	 */
	protected void tryRefreshTheme() {
		DialogFactory.checkThemeMode();
		if (mIsNightMode) {
			mIsNightMode = false;
		}
	}

	public void showTitleBar() {
		if (mTitleBar != null) {
			mTitleBar.setVisibility(View.VISIBLE);
		}
	}

	public void hideTitleBar() {
		if (mTitleBar != null) {
			// GONE rather than INVISIBLE, so the bar stops taking layout space.
			mTitleBar.setVisibility(View.GONE);
		}
	}
}
