/*
 * Shows a push message as a panel in its own window at the top of an activity, slides it in,
 * follows drags and removes it by swipe, button, bus event or timer. show adds the ScrollLayout
 * window, posts ShowRunnable for the entry animation, registers on the EventBus and starts the
 * auto dismiss timer; ScrollLayout.ScrollListener then moves and scales contentView through the
 * shared layoutParams, translation and scrolling fields. The exit paths end in finishDismiss,
 * which removes the window, cancels the timer, reports auto or pan dismissals when target is set
 * and unregisters from the bus.
 */
package com.ss.android.newmedia.message.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.BaseInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;

import com.ss.android.common.util.AppHelpers;

import com.ss.android.messagebus.EventBus;
import com.ss.android.messagebus.Subscriber;
import com.ss.android.newmedia.AbstractAppData;
import com.ss.android.newmedia.R;
import com.ss.android.newmedia.message.PushMessage;
import com.ss.android.newmedia.message.PushStatsReporter;

public final class FloatDialog {
    /**
     * Process-wide flag read through isShowing; set by show and cleared by finishDismiss of any
     * instance, unlike the per-instance shown.
     */
    private static boolean showing = false;
    private Activity activity;
    /**
     * Message context read only by finishDismiss for statistics; when null, no auto or pan
     * dismissal is reported.
     */
    public ActionTarget target;
    /**
     * Kept so ScrollListener can ignore gestures while either the entry or the exit animator is
     * running.
     */
    ValueAnimator enterAnimator;
    ValueAnimator exitAnimator;
    Handler handler = new Handler(Looper.getMainLooper());
    boolean horizontalSwipeEnabled = true;
    boolean verticalSwipeEnabled = true;
    /**
     * Set by ScrollListener.onScroll during a drag and cleared when the gesture is resolved;
     * autoDismissRunnable reads it to decide whether to wait.
     */
    boolean scrolling = false;
    boolean deferAutoDismiss = false;
    private boolean shown = false;
    Config config;
    View contentView;
    /**
     * Horizontal offset of contentView in px, the negative of the drag's total X delta; slide
     * animations start from it.
     */
    int translation;
    /**
     * Window y offsets of the rest and fully hidden positions; vertical drags are clamped between
     * them.
     */
    int shownY;
    int hiddenY;
    // While the user drags, the auto dismiss is deferred until the gesture ends.
    Runnable autoDismissRunnable = new Runnable() {
        @Override
        public final void run() {
            try {
                if (!scrolling) {
                    if (shown) {
                        animateDismiss(true, false);
                    }
                    return;
                }
                deferAutoDismiss = true;
            } catch (Exception e) {
            }
        }
    };
    ScrollLayout scrollLayout;
    WindowManager.LayoutParams layoutParams;
    WindowManager windowManager;

    public static final class ActionTarget {
        Activity activity;
        Context context;
        PushMessage message;

        public ActionTarget(Context context, PushMessage message, Activity activity) {
            this.context = context;
            this.message = message;
            this.activity = activity;
        }
    }

    public static final class Config {
        /**
         * Delay in ms before the panel leaves by itself; show skips the timer when it is 0 or
         * less.
         */
        public int autoDismissDelay = 6000;
        public int horizontalDismissDistance;
        public float minScale;
        public int scaleDistance;
        public int topMargin;
        public int verticalDismissDistance;

        public Config(Context context) {
            // Unit 1 is TypedValue.COMPLEX_UNIT_DIP, so at density 2 this gives a 94 px top
            // margin, 120 px and 40 px dismiss distances and a 20 px scale distance.
            this.topMargin = (int) TypedValue.applyDimension(1, 47.0f, context.getResources().getDisplayMetrics());
            this.horizontalDismissDistance = (int) TypedValue.applyDimension(1, 60.0f, context.getResources().getDisplayMetrics());
            this.verticalDismissDistance = (int) TypedValue.applyDimension(1, 20.0f, context.getResources().getDisplayMetrics());
            this.scaleDistance = (int) TypedValue.applyDimension(1, 10.0f, context.getResources().getDisplayMetrics());
            // Smallest content scale during a drag; an offset of scaleDistance px or more reaches
            // it.
            this.minScale = 0.96f;
        }
    }

    public static final class ElasticOutInterpolator implements Interpolator {
        @Override
        public final float getInterpolation(float t) {
            // Damped sine ending near 1: f(0) = 0, f(0.5) = 1.03125 and f(1) ≈ 0.999, so
            // animations overshoot their target and then settle.
            return (float) (Math.pow(2.0, -10.0f * t) * Math.sin((t - 0.25f) * 6.283185307179586) + 1.0);
        }
    }

    public FloatDialog(Activity activity, View contentView) {
        this(activity, contentView, new Config(activity));
    }

    private FloatDialog(Activity activity, View contentView, Config config) {
        this.activity = activity;
        this.contentView = contentView;
        this.config = config;
        if (this.config == null) {
            this.config = new Config(activity);
        }
        this.scrollLayout = (ScrollLayout) LayoutInflater.from(activity).inflate(R.layout.float_dialog_view, null);
        this.scrollLayout.addView(contentView);
        this.windowManager = (WindowManager) this.activity.getSystemService(Context.WINDOW_SERVICE);
        // TYPE_APPLICATION ties the window to the activity; FLAG_NOT_FOCUSABLE leaves key input
        // with the activity and FLAG_LAYOUT_NO_LIMITS allows the negative y that hides the panel.
        this.layoutParams = new WindowManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                PixelFormat.TRANSLUCENT);
        // layoutParams.y is the offset from the top edge.
        this.layoutParams.gravity = Gravity.TOP;
        // Measuring with spec 0 (UNSPECIFIED) yields the natural height before the window exists;
        // hiddenY puts the panel's bottom edge at the screen top, e.g. -200 for a 200 px panel.
        this.scrollLayout.measure(0, 0);
        this.hiddenY = -this.scrollLayout.getMeasuredHeight();
        this.layoutParams.y = this.hiddenY;
        this.shownY = this.config.topMargin;
    }

    public final void dismiss(boolean animate) {
        if (animate) {
            animateDismiss(false, false);
        } else {
            finishDismiss(false, false);
        }
    }

    /**
     * Returns false when adding the window or any later step throws.
     */
    public final boolean show() {
        try {
            this.windowManager.addView(this.scrollLayout, this.layoutParams);
            // The entry animation is posted so it runs after the window has been attached.
            this.scrollLayout.post(new ShowRunnable(this));
            showing = true;
            this.shown = true;
            EventBus.register(this);
            this.scrollLayout.setOnScrollListener(new ScrollLayout.ScrollListener(this));
            if (this.config.autoDismissDelay > 0) {
                // Removing first keeps a single pending timer; with the default 6000 ms the panel
                // leaves 6 s after showing unless a drag defers it.
                this.handler.removeCallbacks(this.autoDismissRunnable);
                this.handler.postDelayed(this.autoDismissRunnable, this.config.autoDismissDelay);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    final void animateDismiss(final boolean autoDismiss, final boolean panDismiss) {
        // Animates y from wherever the panel is, possibly mid-drag, to minus its measured height;
        // the end calls finishDismiss with the given flags, while a cancel only re-enables touch.
        this.exitAnimator = ValueAnimator.ofInt(this.layoutParams.y, -this.scrollLayout.getMeasuredHeight());
        this.exitAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public final void onAnimationUpdate(ValueAnimator animation) {
                int intValue = (Integer) animation.getAnimatedValue();
                layoutParams.y = intValue;
                try {
                    windowManager.updateViewLayout(scrollLayout, layoutParams);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        this.exitAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public final void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                scrollLayout.setCanTouch(true);
            }

            @Override
            public final void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                scrollLayout.setCanTouch(true);
                finishDismiss(autoDismiss, panDismiss);
            }

            @Override
            public final void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                scrollLayout.setCanTouch(false);
            }
        });
        this.exitAnimator.setInterpolator(new ElasticOutInterpolator());
        this.exitAnimator.setDuration(200);
        ValueAnimator valueAnimator = this.exitAnimator;
        // This later setInterpolator replaces the ElasticOutInterpolator set above, so the 200 ms
        // exit follows a cubic path curve above Lollipop and a decelerating curve otherwise.
        BaseInterpolator interpolator = Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP ? new PathInterpolator(0.4f, 0.8f, 0.74f, 1.0f) : new DecelerateInterpolator();
        valueAnimator.setInterpolator(interpolator);
        this.exitAnimator.start();
    }

    final void finishDismiss(boolean autoDismiss, boolean panDismiss) {
        try {
            // Flags and timer are cleared before the view is removed; if removeViewImmediate
            // throws, as for a view no longer attached, the catch ends the call and the reports
            // and unregister do not run.
            this.shown = false;
            showing = false;
            this.handler.removeCallbacks(this.autoDismissRunnable);
            this.windowManager.removeViewImmediate(this.scrollLayout);
            if (this.target != null) {
                ActionTarget actionTarget = this.target;
                // No caller passes both flags as true; autoDismiss also marks the message and
                // sends a second report built from the activity and app data.
                if (autoDismiss) {
                    PushStatsReporter.report(actionTarget.context, "news_alert_auto_dismiss", actionTarget.message.id, 2L, false);
                    actionTarget.message.autoDismissed = true;
                    PushStatsReporter.report(actionTarget.activity, AbstractAppData.getInstance2(), actionTarget.message);
                } else if (panDismiss) {
                    PushStatsReporter.report(actionTarget.context, "news_alert_pan_dismiss", actionTarget.message.id, 2L, false);
                }
            }
            EventBus.unregister(this);
        } catch (Exception e) {
        }
    }

    public static boolean isShowing() {
        return showing;
    }

    /**
     * Any AppHelpers event on the bus removes the panel without animation, but reports it
     * as an auto dismiss.
     */
    @Subscriber
    public final void onActivityPause(AppHelpers event) {
        finishDismiss(true, false);
    }
}
