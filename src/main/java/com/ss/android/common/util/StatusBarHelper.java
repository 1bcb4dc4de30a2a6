/*
 * Applies a per-activity status bar style, covering color, light or dark icons and content laid
 * out behind the bar. It acts only on API 21 and later, and only while the static immersive switch
 * is on. The constructor copies a Config and, when immersive is requested, re-reads the switch
 * from ServiceProvider into sImmersiveEnabled, which every instance shares. applyImmersive then
 * pushes the stored color and icon mode to the window. Later color changes go through
 * setStatusBarColor2 or animateStatusBarColor. The bar height comes from the system dimension with
 * a 25dp fallback and is cached per instance.
 */
package com.ss.android.common.util;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.bytedance.common.utility.DimensUtils;
import com.bytedance.frameworks.base.service.ServiceProvider;
import com.ss.android.common.R;
import com.ss.android.common.app.BaseApplication;
import com.ss.android.dialog.DialogFactory;

public final class StatusBarHelper {
    /**
     * Zero means the height has not been computed yet.
     */
    private int cachedStatusBarHeight;
    private boolean darkStatusText;
    public boolean fullscreen;
    public boolean lightStatusBar;
    private ObjectAnimator mAnimator;
    public Activity mActivity;
    /**
     * The last color applied or targeted, which applyImmersive reapplies.
     */
    private int mStatusBarColor;
    public View statusBarBackground;
    /** Whether this screen's status bar is immersive (set when built). */
    public boolean mIsImmersed;
    /** The page's root view, padded by the status bar's height when the page lays out behind it. */
    public View mContentView;
    public boolean mFitsSystemWindow;
    /**
     * Shared by every helper and overwritten by each constructor whose Config asks for immersion.
     * While it is false, every color and icon method returns without touching the window.
     */
    public static boolean sImmersiveEnabled = false;

    /**
     * Defaults to the white status bar color resource and immersion on. The color is resolved from
     * the application context when the Config is created.
     */
    public static final class Config {
        public int statusBarColor = BaseApplication.getAppContext().getResources().getColor(R.color.status_bar_color_white);
        public boolean fullscreen = false;
        public boolean lightStatusBar = false;
        public boolean darkStatusText = false;
        public boolean immersive = true;

        public final Config setStatusBarColorRes(@ColorRes int colorRes) {
            this.statusBarColor = BaseApplication.getAppContext().getResources().getColor(colorRes);
            return this;
        }
    }

    /**
     * Looked up through ServiceProvider. When no implementation is registered, immersion is turned
     * off.
     */
    public interface ImmersionSwitch {
        boolean isEnableImmersedStatusBar();
    }

    public StatusBarHelper(Activity activity, Config config) {
        DialogFactory.init();
        this.mActivity = activity;
        this.mStatusBarColor = config.statusBarColor;
        this.fullscreen = config.fullscreen;
        this.lightStatusBar = config.lightStatusBar;
        this.darkStatusText = config.darkStatusText;
        // A Config with immersive false leaves sImmersiveEnabled as an earlier helper set it.
        if (config.immersive) {
            ImmersionSwitch immersionSwitch = ServiceProvider.getService(ImmersionSwitch.class);
            sImmersiveEnabled = immersionSwitch != null && immersionSwitch.isEnableImmersedStatusBar();
        }
        this.mIsImmersed = config.immersive && isImmersiveSupported();
        this.mFitsSystemWindow = this.fullscreen;
    }

    public static boolean isImmersiveSupported() {
        return sImmersiveEnabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public final void applyImmersive() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (sImmersiveEnabled) {
                setStatusBarColor2(this.mStatusBarColor);
                // darkStatusText is passed as the light flag, so true sets
                // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR and gives dark icons.
                setLightStatusBar(this.mActivity.getWindow(), this.darkStatusText);
                if (this.fullscreen) {
                    // Content is laid out behind the status bar. This call keeps the visibility
                    // flags that setLightStatusBar just set.
                    this.mActivity.getWindow().getDecorView().setSystemUiVisibility(this.mActivity.getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                }
            } else {
                // Clearing FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS lets the system draw its default bar.
                this.mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            }
        }
    }

    /**
     * Computed once in pixels and reused from cachedStatusBarHeight afterwards.
     */
    public final int getStatusBarHeight() {
        int height = this.cachedStatusBarHeight;
        if (height != 0) {
            return height;
        }
        int computeStatusBarHeight = computeStatusBarHeight(this.mActivity, true);
        this.cachedStatusBarHeight = computeStatusBarHeight;
        return computeStatusBarHeight;
    }

    /**
     * With inPixels true the result is in pixels, otherwise in dp. When the system dimension is missing
     * or zero, 25dp is used instead, for example 75 px at density 3.
     */
    public static int computeStatusBarHeight(Context context, boolean inPixels) {
        int dimensionPixelSize;
        // Looks up the framework's own dimension by name. An identifier of 0 or less means it is
        // absent, which leads to the 25dp fallback.
        int identifier = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (identifier <= 0) {
            dimensionPixelSize = 0;
        } else if (inPixels) {
            dimensionPixelSize = context.getResources().getDimensionPixelSize(identifier);
        } else {
            // Converts to dp by dividing by density and truncating. For example, 72px at density
            // 2.75 gives 26.18, which becomes 26.
            dimensionPixelSize = (int) (context.getResources().getDimension(identifier) / context.getResources().getDisplayMetrics().density);
        }
        int b = inPixels ? (int) DimensUtils.dip2Px(context, 25.0f) : 25;
        return dimensionPixelSize != 0 ? dimensionPixelSize : b;
    }

    /**
     * The resolved color is applied only when setStatusBarColor2's API and switch checks pass.
     */
    public final void setStatusBarColorRes(@ColorRes int colorRes) {
        this.mStatusBarColor = BaseApplication.getAppContext().getResources().getColor(colorRes);
        setStatusBarColor2(this.mStatusBarColor);
    }

    public final void setStatusBarColor2(@ColorInt int color) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || !sImmersiveEnabled) {
            return;
        }
        // The color is recorded only when it is actually applied to the window.
        this.mStatusBarColor = color;
        this.mActivity.getWindow().setStatusBarColor(color);
    }

    /**
     * Reuses one animator. A running animation is cancelled and restarted from the window's
     * current color, so a change mid-animation continues from what is on screen. mStatusBarColor
     * is set to the target at once, so a later applyImmersive uses the final color.
     */
    public final void animateStatusBarColor(int colorRes) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || !sImmersiveEnabled) {
            return;
        }
        ObjectAnimator objectAnimator = this.mAnimator;
        if (objectAnimator == null) {
            // ofArgb interpolates each ARGB channel and drives Window.setStatusBarColor through
            // the "statusBarColor" property.
            this.mAnimator = ObjectAnimator.ofArgb(this.mActivity.getWindow(), "statusBarColor", this.mActivity.getWindow().getStatusBarColor(), this.mActivity.getResources().getColor(colorRes));
        } else {
            if (objectAnimator.isStarted()) {
                this.mAnimator.cancel();
            }
            this.mAnimator.setIntValues(this.mActivity.getWindow().getStatusBarColor(), this.mActivity.getResources().getColor(colorRes));
        }
        this.mAnimator.setDuration(300L);
        this.mAnimator.start();
        this.mStatusBarColor = this.mActivity.getResources().getColor(colorRes);
    }

    /**
     * Needs API 23. SYSTEM_UI_FLAG_LIGHT_STATUS_BAR gives dark icons.
     */
    public static void setLightStatusBar(Window window, boolean light) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || !sImmersiveEnabled) {
            return;
        }
        // Reads the current flags and changes only the light bit, so other visibility flags
        // survive.
        int systemUiVisibility = window.getDecorView().getSystemUiVisibility();
        if (light) {
            window.getDecorView().setSystemUiVisibility(systemUiVisibility | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            window.getDecorView().setSystemUiVisibility(systemUiVisibility & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        // Also passes the mode to LightStatusBarCompat when its isSupported returns true.
        if (LightStatusBarCompat.isSupported()) {
            LightStatusBarCompat.apply(light, window);
        }
    }
}
