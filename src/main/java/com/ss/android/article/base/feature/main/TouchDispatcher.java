/*
 * Touch listener that chooses who handles an event on the main screen: the camera fragment, the
 * fragment on top of the back stack, or the motion layout's swipe helper. A target fragment is
 * only picked while activity.feedOpened is set. Events no fragment takes fall through to the
 * helper, and any earlier tracked fragment the gesture has left first gets a cancel. lastFragment
 * carries that tracking from one call to the next.
 */
package com.ss.android.article.base.feature.main;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;

import java.lang.ref.WeakReference;

import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.feature.feed.activity.ArticleRecentFragment;

final class TouchDispatcher implements View.OnTouchListener {
    private MainActivity2 activity;

    TouchDispatcher(MainActivity2 activity) {
        this.activity = activity;
    }

    /**
     * Weak so a removed fragment can still be collected; cleared on up or cancel and after a
     * cancel is sent.
     */
    private WeakReference<Fragment> lastFragment;

    @Override public final boolean onTouch(View v, MotionEvent event) {
        Fragment fragment = null;
        if (activity.feedOpened) {
            int stack = activity.getSupportFragmentManager().getBackStackEntryCount();
            // Back stack entry names double as fragment tags, as showFeed sets them, so the top
            // entry's name finds its fragment; with an empty stack the camera fragment is the
            // target.
            if (stack > 0) {
                FragmentManager.BackStackEntry entry =
                        activity.getSupportFragmentManager()
                                .getBackStackEntryAt(stack - 1);
                fragment = activity.getSupportFragmentManager()
                        .findFragmentByTag(entry.getName());
            } else if (activity.cameraFragment != null) {
                fragment = activity.cameraFragment;
            }
        }
        // The camera fragment's view gets the event, yet false is returned and lastFragment stays
        // as it was.
        if (fragment != null && fragment == activity.cameraFragment && activity.cameraFragment.handlesTouch
                && activity.cameraFragment.getView() != null) {
            activity.cameraFragment.getView().dispatchTouchEvent(event);
            return false;
        } else if (fragment != null && !(fragment instanceof ArticleRecentFragment) && fragment.getView() != null && fragment.getView().dispatchTouchEvent(event)) {
            return true;
        } else {
            // A still-alive fragment that is no longer the target gets a copy of the event turned
            // into ACTION_CANCEL to end its gesture; if its view is gone, lastFragment is kept.
            if (lastFragment != null && lastFragment.get() != fragment && lastFragment.get() != null) {
                if (lastFragment.get().getView() != null) {
                    final MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    lastFragment.get().getView().dispatchTouchEvent(cancel);
                    lastFragment = null;
                }
            }
            if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
                lastFragment = null;
            } else if (lastFragment == null || lastFragment.get() != fragment) {
                if (fragment != null) {
                    lastFragment = new WeakReference<>(fragment);
                }
            }
            // With the hideFeed setting on, or the motion layout not visible, the event is left
            // unconsumed.
            if (AppData.getInstance3().getAbSettings().isHideFeed()) {
                return false;
            } else {
                MotionDirectionFrameLayout layout = activity.motionLayout;
                if (layout.getVisibility() != View.VISIBLE) {
                    return false;
                } else {
                    if (layout.touchHandler != null) {
                        // The helper's result is returned; with no helper attached the event is
                        // claimed anyway.
                        return layout.touchHandler.interceptTouch(event);
                    } else {
                        return true;
                    }
                }
            }
        }
    }
}
