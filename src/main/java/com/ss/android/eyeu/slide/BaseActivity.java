/*
 * Lets any subclass screen be swiped away. Every setContentView call wraps the content in a
 * SlideLayout and registers the activity as its listener. While the user drags, the previous
 * activity's window background is drawn behind the content and shifted. When the offset reaches 1,
 * extra children are removed and a posted runnable finishes the screen through handleBack.
 * findPreviousActivity caches the activity below in the stack and stops asking after a lookup
 * finds none; wrapping then turns sliding off.
 */
package com.ss.android.eyeu.slide;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.annotation.LayoutRes;
import android.support.v4.app.FragmentManager;
import android.support.v4.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import com.ss.android.eyeu.activitystack.ActivityHolder;
import com.ss.android.eyeu.activitystack.ActivityTracker;
import com.ss.android.eyeu.base.BackActivity;

import java.lang.ref.WeakReference;

public class BaseActivity extends BackActivity implements SlideLayout.SlideListener {

    /**
     * Skips handleBack when the activity is already finishing, so a second post of this runnable
     * does nothing.
     */
    private Runnable finishRunnable = new Runnable() {
        @Override
        public void run() {
            slideComplete = false;
            if (!isFinishing()) {
                handleBack();
            }
        }
    };
    /**
     * Background shift at the start of a drag, set to minus one third of the screen width; on a
     * 1080 px wide screen this is -360.
     */
    private float slideOffset;

    private SlideLayout slideLayout;
    private Activity previousActivity;
    /**
     * Cleared for good once no previous activity can be found; after that, content is installed
     * without wrapping.
     */
    private boolean slideable = true;
    private boolean dimEnabled = true;
    /**
     * True only while the offset is strictly between 0 and 1; finish() is ignored during that
     * time.
     */
    private boolean sliding = false;
    private boolean canFindPrevious = true;
    // set once the page has slid out completely, cleared when the finish runnable runs
    private boolean slideComplete = false;

    public BaseActivity() {
        new ActivityHolder() {
        };
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        // Inflated with a null parent so the view can be wrapped before it is attached.
        setContentView(getLayoutInflater().inflate(layoutResID, null));
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(wrapWithSlideLayout(view));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(wrapWithSlideLayout(view), params);
    }

    /**
     * Returns the view unchanged when sliding is off. Otherwise it unregisters this listener from
     * any earlier SlideLayout, reuses the view if it already is a SlideLayout, and returns the
     * layout to install.
     */
    private View wrapWithSlideLayout(View view) {
        if (slideable) {
            if (findPreviousActivity() == null) {
                slideable = false;
            }
        }
        if (slideable) {
            slideOffset = -0.33333334f * getResources().getDisplayMetrics().widthPixels;
            if (slideLayout != null) {
                if (slideLayout.listeners != null) {
                    slideLayout.listeners.remove(this);
                }
                slideLayout = null;
            }
            if (view instanceof SlideLayout) {
                slideLayout = (SlideLayout) view;
            } else {
                slideLayout = new SlideLayout(this);
                SlideLayout.LayoutParams params = new SlideLayout.LayoutParams((byte) 0);
                slideLayout.addView(view, params);
            }
            slideLayout.setSlideable(true);
            // register for slide callbacks
            if (slideLayout.listeners == null) {
                slideLayout.listeners = new com.bytedance.common.utility.collection.ListenerList<>();
            }
            slideLayout.listeners.add(this);
            view = slideLayout;
        }

        return view;
    }

    @Override
    public final void onSlide(float slideOffset) {
        // Follows the latest offset, so sliding back below 1 clears it again.
        slideComplete = slideOffset >= 1.0f;
        if (slideOffset <= 0.0f) {
            sliding = false;
            updateBackground(null, 0.0f);
        } else if (slideOffset < 1.0f) {
            sliding = true;
            Pair<View, Activity> pair = findPreviousActivity();
            // The background moves from the full shift toward zero as the drag advances; with -360
            // and an offset of 0.25 it sits at -270.
            float dim = this.slideOffset * (1.0f - slideOffset);
            updateBackground(pair, dim);
        } else {
            sliding = false;
            Pair<View, Activity> pair = findPreviousActivity();
            updateBackground(pair, 0.0f);
            // Keeps only the child at index 0 before the screen is finished.
            int childCount = slideLayout.getChildCount();
            if (childCount >= 2) {
                slideLayout.removeViews(1, childCount - 1);
            }

            // Posted rather than run directly, so finishing happens after the current slide
            // callback returns.
            slideLayout.post(finishRunnable);
        }
    }

    @Override
    public final void onSlideEnd(boolean atEdge) {
        // When the slide had completed and the gesture ends away from the edge, any pending finish
        // post is replaced with a fresh one.
        if (slideComplete) {
            if (!atEdge) {
                slideComplete = false;

                slideLayout.removeCallbacks(finishRunnable);
                slideLayout.post(finishRunnable);
            }
        }
    }

    @Override
    public void finish() {
        // Finishing is suppressed mid-drag; a completed slide finishes through handleBack, when
        // sliding is already false.
        if (!sliding) {
            super.finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the reference to the activity below so it is not held after this one is destroyed.
        previousActivity = null;
    }

    /**
     * With fragments on the back stack the activity finishes; otherwise normal Back handling runs.
     * Either way, the transition animation is disabled.
     */
    protected final void handleBack() {
        FragmentManager manager = getSupportFragmentManager();
        if (manager != null && manager.getBackStackEntryCount() > 0) {
            finish();
        } else {
            onBackPressed();
        }
        super.overridePendingTransition(0, 0);
    }

    private Pair<View, Activity> findPreviousActivity() {
        Pair<View, Activity> pair = null;
        // A cached activity that is finishing is discarded, so the tracker is asked again for the
        // one below.
        if (previousActivity != null && previousActivity.isFinishing()) {
            previousActivity = null;
        }

        // Once a lookup returns null, canFindPrevious stays false and later calls return null
        // without asking the tracker.
        if (previousActivity == null && canFindPrevious) {
            Activity activity = ActivityTracker.getPreviousActivity(this);

            previousActivity = activity;
            if (activity == null) {
                canFindPrevious = false;
            }
        }

        final Activity activity = previousActivity;
        if (activity != null) {
            // Pairs the previous activity's content view with the activity itself; the view may be
            // null.
            pair = Pair.create(activity.findViewById(android.R.id.content), activity);
        }

        return pair;
    }
    /**
     * Copies the previous window's decor background into the background view, building a new
     * drawable from its constant state when one exists. With a null pair both the view and the
     * background are null, so a background set earlier is removed.
     */
    private void updateBackground(Pair<View, Activity> pair, float dim) {
        if (slideLayout != null) {
            if (!dimEnabled) {
                dim = 0.0f;
            }
            View view = pair != null ? pair.first : null;
            Drawable background = null;
            Activity activity = pair != null ? pair.second : null;
            if (activity != null) {
                background = activity.getWindow().getDecorView().getBackground();
            }

            SlideLayout.BackgroundView backgroundView = slideLayout.backgroundView;
            // The drawable is replaced only when the tracked view changes, so repeated slide
            // events for the same previous activity reuse it.
            if (backgroundView.viewRef.get() != view) {
                Drawable.ConstantState state = background != null ? background.getConstantState() : null;
                Drawable drawable = state != null
                        ? state.newDrawable(view != null ? view.getResources() : slideLayout.getResources()) : background;
                backgroundView.setBackgroundDrawable(drawable);
            }
            // The weak reference keeps this layout from holding the previous activity's view
            // alive.
            if (backgroundView.viewRef.get() != view) {
                backgroundView.viewRef.clear();
                backgroundView.viewRef = new WeakReference<>(view);
            }
            backgroundView.invalidate();
            // The shift is applied as a translation and is zero at rest and at full slide.
            backgroundView.setTranslationX(dim);
        }
    }
}
