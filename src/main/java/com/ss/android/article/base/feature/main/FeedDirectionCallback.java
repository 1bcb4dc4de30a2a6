/*
 * Drives the vertical drag between the camera area and the feed on MainActivity2, as a
 * SwipeDirectionHelper.DirectionCallback. canStart clamps a drag offset between getMaxScroll and
 * activity.feedOffset and applies it as translationY to the pull refresh container and
 * scrollTopLayout; onOpen and onClose animate those same two views to either end over 500 ms.
 * Reaching getMaxScroll clears activity.feedOffset's partner flag activity.feedOpened and runs
 * showFeed, reaching feedOffset sets it and runs dismissFeed, and checking the flag first makes
 * each run once per crossing. The activity's fields, views, fragment manager and camera fragment
 * are shared state read and written by every method.
 */
package com.ss.android.article.base.feature.main;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.DecelerateInterpolator;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.common.utility.DimensUtils;
import com.ss.android.article.base.feature.feed.activity.ArticleRecentFragment;
import com.ss.android.feed.R;

import org.json.JSONObject;

final class FeedDirectionCallback extends SwipeDirectionHelper.DirectionCallback {
    /**
     * Package-private because HostTaskRunnable reaches the activity through its owner.
     */
    final MainActivity2 activity;

    FeedDirectionCallback(MainActivity2 activity) {
        this.activity = activity;
        // Status bar height in pixels; getMaxScroll adds it, so the farthest offset stops that
        // many pixels short of scrollTopLayout's full height.
        topOffset = DimensUtils.getStatusBarHeight(this.activity);
    }

    private int topOffset;
    /**
     * Last offset applied by canStart or targeted by onOpen or onClose; it starts at 0 rather than
     * at feedOffset until one of those sets it.
     */
    private int currentOffset = 0;

    /**
     * Popping inclusively by name removes the mask entry together with every entry pushed above
     * it; only when that leaves the stack empty is the camera fragment told and the home top
     * offset reset to 0. Without a mask fragment nothing is popped.
     */
    private void dismissFeed() {
        AppHelpers.setFullScreen(activity.getWindow(), true);
        StatusBarMaskFragment fragment =
                (StatusBarMaskFragment) activity.getSupportFragmentManager().findFragmentByTag("fragment_feed_dummy");
        if (fragment != null) {
            activity.getSupportFragmentManager().popBackStackImmediate("fragment_feed_dummy", FragmentManager.POP_BACK_STACK_INCLUSIVE);
            if (activity.getSupportFragmentManager().getBackStackEntryCount() == 0 && activity.cameraFragment != null) {
                activity.cameraFragment.onBackStackCleared();
                activity.setHomeTopOffset(0);
            }
        }
        // Video media is released whether or not a mask fragment was found.
        if (activity.videoController != null)
            activity.videoController.releaseMedia();
        // Like the calls above, this one is skipped when there is no camera fragment.
        if (activity.cameraFragment != null) activity.cameraFragment.onFeedDismissed();
    }

    /**
     * Does nothing while activity.feedEnabled is false, even though the caller has already cleared
     * feedOpened.
     */
    private void showFeed() {
        if (activity.feedEnabled) {
            activity.prepareForFeedShow();
            // The bottom bar starts one full bar height below its place and transparent, then
            // slides up and fades in over 350 ms.
            activity.floatBottomBar.setTranslationY(activity.floatBottomBar.getHeight());
            activity.floatBottomBar.setAlpha(0);
            activity.floatBottomBar.setVisibility(View.VISIBLE);
            activity.floatBottomBar.animate().translationY(0).alpha(1).setDuration(350L).setInterpolator(new
                    DecelerateInterpolator()).start();
            // The fade starts 150 ms in and lasts 200 ms, so it ends together with the bottom bar
            // at 350 ms; HostTaskRunnable makes the layout visible as the fade begins.
            final ViewPropertyAnimator animate = activity.feedBigCategoryLayout.animate().alpha(1).setStartDelay(150L)
                    .setDuration(200L).setInterpolator(new DecelerateInterpolator());
            animate.setListener(new HostTaskRunnable(this));
            animate.start();
            AppHelpers.setFullScreen(activity.getWindow(), false);
            StatusBarMaskFragment fragment =
                    (StatusBarMaskFragment) activity.getSupportFragmentManager().findFragmentByTag("fragment_feed_dummy");
            // The mask fragment goes on the back stack under the same name as its tag, which is
            // how dismissFeed and TouchDispatcher find it again; the null check keeps a repeat
            // call from stacking a second copy, and commitAllowingStateLoss lets this run after
            // state is saved.
            if (fragment == null)
                activity.getSupportFragmentManager().beginTransaction().add(R.id.fragment_container,
                        new StatusBarMaskFragment(), "fragment_feed_dummy")
                        .addToBackStack("fragment_feed_dummy").setCustomAnimations(R.anim.fade_out,
                        R.anim.fade_in).commitAllowingStateLoss();
            if (activity.cameraFragment != null) activity.cameraFragment.onFeedShown();
        }
    }

    /**
     * Applies a drag delta and reports whether the offset moved; a delta of 0 changes nothing and
     * returns true. Example with a 2000 px scrollTopLayout, a 60 px status bar and feedOffset 0:
     * getMaxScroll is -1940, so from 0 a delta of -500 gives -500, while -3000 clamps to -1940 and
     * runs showFeed if feedOpened was set.
     */
    @Override
    public final boolean canStart(int delta) {
        boolean changed = true;
        if (delta != 0) {
            int originalOffset = currentOffset;
            // The max followed by the min keeps the result between getMaxScroll and feedOffset.
            int tobeOffset = Math.max(currentOffset + delta,
                getMaxScroll());
            tobeOffset = Math.min(tobeOffset, activity.feedOffset);
            currentOffset = tobeOffset;
            // The pull refresh container moves before showFeed or dismissFeed run; scrollTopLayout
            // only after them.
            activity.scrollLayout.getPullRefreshContainer().setTranslationY(tobeOffset);
            if (tobeOffset == getMaxScroll()) {
                if (activity.feedOpened) {
                    activity.feedOpened = false;
                    showFeed();
                    AppHelpers.onEvent("pull_to_feed", (JSONObject) null);
                }
            } else if (tobeOffset == activity.feedOffset) {
                if (!activity.feedOpened) {
                    activity.feedOpened = true;
                    dismissFeed();
                }
            }
            activity.scrollTopLayout.setTranslationY(tobeOffset);
            // False once pinned at an end, e.g. a further -100 at -1940 stays -1940.
            return tobeOffset != originalOffset;
        }
        return changed;
    }

    @Override
    public final int getMinScroll() {
        return activity.feedOffset;
    }

    /**
     * Recomputed from scrollTopLayout's current height on every call, so resizing that view moves
     * this limit.
     */
    @Override public final int getMaxScroll() {
        return -1 * activity.scrollTopLayout.getHeight() + topOffset;
    }

    @Override public final int getCurrentScroll() {
        return currentOffset;
    }

    /**
     * Refused whenever the feed is disabled. Direction 3 is then always allowed; direction 2 is
     * refused while scrollTopLayout already sits at feedOffset, direction 1 while it sits at
     * getMaxScroll, and any other value is allowed.
     */
    @Override
    public final boolean canScroll(int direction) {
        if (!activity.feedEnabled) return false;
        // With feedOpened clear and an ArticleRecentFragment current, a drag is refused unless its
        // list is at the top.
        if (!activity.feedOpened && activity.getCurrentFragment() instanceof ArticleRecentFragment &&
                !((ArticleRecentFragment) activity.getCurrentFragment()).isInListViewTop())
            return false;
        if (direction == 3) return true;
        // The ends are judged from scrollTopLayout's actual translation, which differs from
        // currentOffset while an onOpen or onClose animation is running.
        float translationY = activity.scrollTopLayout.getTranslationY();
        return !(translationY == activity.feedOffset && direction == 2
                || translationY == getMaxScroll() && direction == 1);
    }

    /**
     * currentOffset jumps to the target at once while the views get there over 500 ms; showFeed
     * runs only from the end of the pull refresh container's animation, behind the same feedOpened
     * check canStart uses.
     */
    @Override
    public final void onOpen() {
        currentOffset = getMaxScroll();
        View refreshView = activity.scrollLayout.getPullRefreshContainer();
        ObjectAnimator animator = ObjectAnimator.ofFloat(refreshView, "TranslationY", refreshView.getTranslationY(),
            getMaxScroll());
        animator.setDuration(500);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override public final void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (activity.feedOpened) {
                    activity.feedOpened = false;
                    showFeed();
                    AppHelpers.onEvent("pull_to_feed", (JSONObject) null);
                }
            }
        });
        animator.start();
        // A second 500 ms animation, with no listener, moves scrollTopLayout to the same target.
        View scrollTopLayout = activity.scrollTopLayout;
        animator = ObjectAnimator.ofFloat(scrollTopLayout, "TranslationY", scrollTopLayout.getTranslationY(),
            getMaxScroll());
        animator.setDuration(500);
        animator.start();
    }

    /**
     * Mirror of onOpen toward feedOffset: dismissFeed runs when the pull refresh container's
     * animation ends and feedOpened was still clear.
     */
    @Override
    public final void onClose() {
        currentOffset = activity.feedOffset;
        View refreshView = activity.scrollLayout.getPullRefreshContainer();
        ObjectAnimator animator = ObjectAnimator.ofFloat(refreshView, "TranslationY", refreshView.getTranslationY(),
            activity.feedOffset);
        animator.setDuration(500);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override public final void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (!activity.feedOpened) {
                    activity.feedOpened = true;
                    dismissFeed();
                }
            }
        });
        animator.start();
        View scrollTopLayout = activity.scrollTopLayout;
        animator = ObjectAnimator.ofFloat(scrollTopLayout, "TranslationY", scrollTopLayout.getTranslationY(),
            activity.feedOffset);
        animator.setDuration(500);
        animator.start();
    }
}
