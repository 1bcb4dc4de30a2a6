package com.ss.android.newmedia.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;
import android.os.IBinder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.ss.android.common.util.LightStatusBarCompat;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 修复InputMethodManager造成Activity内存泄露的问题。
 * 可设置是否fix。
 */
public final class InputMethodLeakFixer
{
	/**
	 * Static, so setEnabled(false) turns the fix off for every activity.
	 */
	private static boolean enabled = true;

	public static void setEnabled(boolean enabled) {
		InputMethodLeakFixer.enabled = enabled;
	}

	/**
	 * Clears the field if it holds a view that belongs to the activity.
	 */
	private static void clearIfMatches(final Field field, final Object instance,
		final Activity activity) throws Throwable
	{
		// A non-View value, a view of another activity, or a null activity leaves the field
		// untouched.
		final Object view = field.get(instance);
		final boolean matches = view instanceof View && activity != null
			&& findActivity((View) view) == activity;
		if (matches) {
			field.set(instance, null);
		}
	}

	private static Activity findActivity(final View view) {
		// Walk down the ContextWrapper chain until the activity is found.
		Context context = view != null ? view.getContext() : null;
		// Unwraps getBaseContext() until an Activity appears; a context that is neither an
		// Activity nor a ContextWrapper, or a null base, gives null.
		while (context != null) {
			if (context instanceof Activity) {
				return (Activity) context;
			} else if (!(context instanceof ContextWrapper)) {
				new StringBuilder("find non-ContextWrapper in view: ").append(context);
				return null;
			} else {
				context = ((ContextWrapper) context).getBaseContext();
			}
		}
		return null;
	}

	/**
	 * fix mem leak.
	 */
	public static void fixMemoryLeak(final Activity activity)
	{
		// Only finishing activities are handled, so views of a live activity are never detached
		// from the manager.
		if (!enabled || activity == null || !activity.isFinishing()) {
			return;
		}
		try {
			final Object inputMethodManager = activity.getSystemService(Activity.INPUT_METHOD_SERVICE);

			final Field sInstanceField = InputMethodManager.class.getDeclaredField("sInstance");
			sInstanceField.setAccessible(true);
			// All later reads and writes target this instance, so it must be the one held in
			// sInstance; otherwise nothing changes.
			if (inputMethodManager != sInstanceField.get(null)) {
				return; // Not the shared instance.
			}

			// mCurRootView is only handled below API 23.
			final boolean fixCurRootView = Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
			if (fixCurRootView) {
				final Field mCurRootViewField = InputMethodManager.class.getDeclaredField("mCurRootView");
				mCurRootViewField.setAccessible(true);
				final Object mCurRootView = mCurRootViewField.get(inputMethodManager);
				final boolean refersCurrentRootView = mCurRootView instanceof View
					&& findActivity((View) mCurRootView) == activity;
				// On these versions, a root view owned by another activity stops the whole fix,
				// including the served-view clearing below.
				if (!refersCurrentRootView) {
					return; // The input manager does not refer to this activity.
				}
				mCurRootViewField.set(inputMethodManager, null);
			}

			// The token is null when the decor view is not attached, and windowDismissed is then
			// skipped.
			final IBinder windowToken = activity.getWindow().getDecorView().getWindowToken();
			if (windowToken != null) {
				final Method windowDismissedMethod = InputMethodManager.class
					.getDeclaredMethod("windowDismissed", IBinder.class);
				windowDismissedMethod.setAccessible(true);
				windowDismissedMethod.invoke(inputMethodManager, windowToken);
			}

			// Runs only below API 23, after mCurRootView was cleared, and passes a null view.
			if (fixCurRootView) {
				final Method startGettingWindowFocusMethod = InputMethodManager.class
					.getDeclaredMethod("startGettingWindowFocus", View.class);
				startGettingWindowFocusMethod.setAccessible(true);
				startGettingWindowFocusMethod.invoke(inputMethodManager, (View) null);
			}

			final Field mServedViewField = InputMethodManager.class.getDeclaredField("mServedView");
			mServedViewField.setAccessible(true);
			clearIfMatches(mServedViewField, inputMethodManager, activity);

			final Field mNextServedViewField = InputMethodManager.class.getDeclaredField("mNextServedView");
			mNextServedViewField.setAccessible(true);
			clearIfMatches(mNextServedViewField, inputMethodManager, activity);

			if (LightStatusBarCompat.isSupported()) {
				// mLastSrvView is handled only when LightStatusBarCompat.isSupported(); its
				// absence is caught here, so the outer handler is not reached and the fix still
				// completes.
				try {
					final Field mLastSrvViewField = InputMethodManager.class.getDeclaredField("mLastSrvView");
					mLastSrvViewField.setAccessible(true);
					clearIfMatches(mLastSrvViewField, inputMethodManager, activity);
				} catch (final NoSuchFieldException ignored) {
				}
			}

			new StringBuilder("fix memeory leak done ").append(activity);
		} catch (final Throwable throwable) {
			new StringBuilder("fix memory leak exception: ").append(throwable);
		}
	}
}
