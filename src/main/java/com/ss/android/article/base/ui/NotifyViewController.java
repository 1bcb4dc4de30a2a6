/*
 * Manages a list header view that starts at height 0 and GONE, opens to the notify_view_height
 * dimension, and collapses again. getNotifyView creates the view lazily, and showNotifyView opens
 * it, either directly or through scaleInView. dismissViewAboveNotify slides a given view up and
 * out while the header animates down to 0; it hides both at once when either is not visible.
 * onPullRefreshScroll passes the header's height to the pull-to-refresh scroll when the list
 * returns to its top, and cancelAnimations detaches the shared height animator.
 */
package com.ss.android.article.base.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;

import com.bytedance.common.utility.DimensUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.ss.android.article.base.R;
import com.ss.android.common.bus.EventBus;
import com.ss.android.newmedia.AbstractAppData;

/**
 * Wrap logic about notify view header.
 */
public final class NotifyViewController {
    private Context context;
    /**
     * Open height in pixels; getDimensionPixelOffset truncates the dimension rather than rounding
     * it.
     */
    int notifyViewHeight;
    /**
     * Created lazily by getNotifyView; each method here that reads it checks for null first.
     */
    View notifyView;
    // Animates the notify view's height down to zero.
    ValueAnimator heightAnimator;

    public NotifyViewController(Context context) {
        this.context = context;
        notifyViewHeight = this.context.getResources().getDimensionPixelOffset(R.dimen.notify_view_height);
    }

    /**
     * Created with height 0 and GONE, so as a list header it takes no space until showNotifyView
     * opens it; AbsListView.LayoutParams are what a list expects of its child views.
     */
    public final View getNotifyView() {
        if (notifyView == null) {
            notifyView = new View(context);
            notifyView.setLayoutParams(
                    new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
            notifyView.setVisibility(View.GONE);
        }
        return notifyView;
    }

    /**
     * Play an animation to dismiss the specific view on top.
     */
    public final void dismissViewAboveNotify(final View view) {
        // True only when the target view and an attached, visible notify view are both present;
        // this one flag then chooses animated or instant removal for both views.
        final boolean show = view != null && view.getVisibility() == View.VISIBLE
                && notifyView != null && notifyView.getVisibility() == View.VISIBLE
                && notifyView.getParent() != null;
        toggleNotifyView(show);

        if (view != null && view.getVisibility() == View.VISIBLE) {
            if (!show) {
                // With no header to animate alongside, the view is hidden at once.
                DimensUtils.setViewVisibility(view, View.GONE);
            } else {
                // Slides the view up by its own full height (toY -1.0 relative to self) over 200
                // ms, in step with the header's 200 ms height collapse.
                TranslateAnimation fadeAnimation = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, -1.0f);
                fadeAnimation.setDuration(200L);
                fadeAnimation.setInterpolator(new LinearInterpolator());
                fadeAnimation.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The view stays VISIBLE until the slide ends, so the event is posted only
                        // after the view is gone.
                        DimensUtils.setViewVisibility(view, View.GONE);
                        EventBus.post(AbstractAppData.typeRefreshGuideTopShow, "");
                    }
                });
                // Clears any animation still running on the view so the new slide starts from its
                // resting position.
                view.clearAnimation();
                view.startAnimation(fadeAnimation);
            }
        }
    }

    /**
     * Acts only on a visible notify view. With show false, it sets the height to 0 and hides the
     * view at once. With show true, it builds the notifyViewHeight-to-0 animator once and reuses
     * it. The collapse callback hides the view only on an uncancelled run, so a cancel, such as
     * the one in showNotifyView, leaves the view visible.
     */
    private void toggleNotifyView(boolean show) {
        if (notifyView != null && notifyView.getVisibility() == View.VISIBLE) {
            if (!show) {
                DimensUtils.updateLayout(notifyView, -3, 0);
                DimensUtils.setViewVisibility(notifyView, View.GONE);
            } else {
                if (heightAnimator == null) {
                    heightAnimator = ValueAnimator.ofInt(notifyViewHeight, 0).setDuration(200);
                    heightAnimator.addListener(new CollapseAnimatorListener(notifyView, new CollapseListener() {
                        @Override
                        public void onCollapseFinished(View collapsedView, boolean isCancel) {
                            if (!isCancel) {
                                DimensUtils.setViewVisibility(notifyView, View.GONE);
                            }
                        }
                    }));
                    heightAnimator.addUpdateListener(new HeightUpdateListener(notifyView));
                    heightAnimator.setInterpolator(new LinearInterpolator());
                } else {
                    // The cancel goes through the CollapseAnimatorListener's cancel path, so
                    // restarting does not hide the view partway through.
                    heightAnimator.cancel();
                }
                heightAnimator.start();
            }
        }
    }

    public final void showNotifyView() {
        if (notifyView != null) {
            // Posted to the view's message queue. Cancelling the animator first stops a collapse
            // that is still running from shrinking or hiding the view after it is reopened.
            notifyView.post(new Runnable() {
                @Override
                public void run() {
                    if (heightAnimator != null) {
                        heightAnimator.cancel();
                    }
                    DimensUtils.updateLayout(notifyView, -3, notifyViewHeight);
                    DimensUtils.setViewVisibility(notifyView, View.VISIBLE);
                }
            });
        }
    }

    /**
     * Pops the view from 80% to full size around its centre over 300 ms. PopInterpolator
     * overshoots to 1.2 at 60% of the time, which is a scale of 0.8 + 0.2 × 1.2 = 1.04, and then
     * settles at 1.0. The notify header opens afterwards.
     */
    public final void scaleInView(View view) {
        if (view != null) {
            DimensUtils.setViewVisibility(view, View.VISIBLE);

            ScaleAnimation scaleAnim = new ScaleAnimation(
                    0.8f, 1.0f, 0.8f, 1.0f,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            scaleAnim.setDuration(300L);
            scaleAnim.setInterpolator(new PopInterpolator());
            view.clearAnimation();
            view.startAnimation(scaleAnim);

            showNotifyView();
        }
    }

    /**
     * Height actually laid out right now, or 0 when the view is absent or not VISIBLE; during a
     * collapse this value shrinks.
     */
    public final int getVisibleHeight() {
        return notifyView != null && notifyView.getVisibility() == View.VISIBLE ? notifyView.getHeight() : 0;
    }

    /**
     * Acts only on the scroll that brings the refresh header back to 0 from another position. If
     * the notify view still takes space, the header scroll is set to minus that height unless a
     * manual refresh is running, and the notify view is hidden at once.
     */
    public final void onPullRefreshScroll(PullToRefreshBase<?> refreshBase, int oldScrollY, int newScrollY) {
        if (refreshBase != null && newScrollY == 0 && oldScrollY != 0) {
            int visibleHeight = getVisibleHeight();
            if (visibleHeight > 0) {
                if (refreshBase.getState() != PullToRefreshBase.State.MANUAL_REFRESHING) {
                    refreshBase.setHeaderScroll(-visibleHeight);
                }
                toggleNotifyView(false);
            }
        }
    }

    /**
     * Detaches both listeners before cancelling, so the cancel triggers no collapse callback on
     * the notify view.
     */
    public final void cancelAnimations() {
        if (heightAnimator != null) {
            heightAnimator.removeAllUpdateListeners();
            heightAnimator.removeAllListeners();
            heightAnimator.cancel();
        }
    }
}
