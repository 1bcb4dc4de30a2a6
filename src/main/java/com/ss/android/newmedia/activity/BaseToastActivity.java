/*
 * Activity base that applies enter and exit transitions chosen by the launching intent, and shows
 * popup toasts through one lazily created PopupToast. onCreate reads both extras before applying
 * the forward transition, and finish applies the back transition unless the intent asked to skip
 * them. The platform overridePendingTransition is silenced here; only
 * superOverridePendingTransition reaches it. setTheme swaps in a night variant of the requested
 * theme while NightModeManager reports night mode enabled.
 */
package com.ss.android.newmedia.activity;

import android.os.Bundle;
import android.view.Gravity;

import com.bytedance.common.utility.AppConfig;
import com.ss.android.common.app.BaseActivity;
import com.ss.android.theme.NightModeHelper;
import com.ss.android.theme.NightModeManager;
import com.ss.android.newmedia.widget.ActivityTransitions;
import com.ss.android.newmedia.widget.PopupToast;

public class BaseToastActivity extends BaseActivity implements AppConfig {

    public static final String ACTIVITY_TRANS_TYPE = "activity_trans_type";
    public static final String OVERRIDE_ACTIVITY_TRANS = "delay_override_activity_trans";

    /**
     * A subclass that sets a non-zero value before onCreate keeps it, because the extra is read
     * only while this is still 0.
     */
    public int mActivityAnimType = 0;
    public boolean mIsOverrideAnimation = false;

    private PopupToast mCustomToast;

    /**
     * -1 means no theme recorded yet; in night mode only the first non-negative id passed to
     * setTheme is kept.
     */
    private int mOriginTheme = -1;
    private int mCurTheme = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIsOverrideAnimation = getIntent().getBooleanExtra(OVERRIDE_ACTIVITY_TRANS, false);
        if (mActivityAnimType == 0) {
            mActivityAnimType = getIntent().getIntExtra(ACTIVITY_TRANS_TYPE, 0);
        }
        if (!mIsOverrideAnimation) {
            ActivityTransitions.applyForwardTransition(this, mActivityAnimType);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling is permanent: the PopupToast then ignores every later show and dismiss call.
        if (mCustomToast != null) {
            mCustomToast.cancel();
        }
    }

    /**
     * Empty body, so any call here, including from subclasses, leaves transitions unchanged;
     * superOverridePendingTransition reaches the platform method.
     */
    @Override
    public void overridePendingTransition(int enterAnim, int exitAnim) {
    }

    public void superOverridePendingTransition(int enterAnim, int exitAnim) {
        super.overridePendingTransition(enterAnim, exitAnim);
    }

    @Override
    public void finish() {
        super.finish();
        // Applied after super.finish, so it sets the animation for this closing activity.
        if (!mIsOverrideAnimation) {
            ActivityTransitions.applyBackTransition(this, mActivityAnimType);
        }
    }

    public void showCustomToast(String text) {
        // Returns early when isViewValid() is false, so nothing is shown then.
        if (!isViewValid()) {
            return;
        }
        ensureCustomToast();
        // Icon id 0 hides the icon; the toast stays 2000 ms, against 3500 ms in
        // showCustomLongToast.
        mCustomToast.showToast(0, 0, text, 2000, Gravity.CENTER);
    }

    public void showCustomToast(int iconId, String text) {
        if (!isViewValid()) {
            return;
        }
        ensureCustomToast();
        mCustomToast.showToast(iconId, 0, text, 2000, Gravity.CENTER);
    }

    @Override
    public void showCustomLongToast(int iconId, String text) {
        if (!isViewValid()) {
            return;
        }
        ensureCustomToast();
        mCustomToast.showToast(iconId, 0, text, 3500, Gravity.CENTER);
    }

    public void showCustomToast(String text, int time, final int gravity) {
        if (!isViewValid()) {
            return;
        }
        ensureCustomToast();
        mCustomToast.showToast(0, 0, text, time, gravity);
    }

    @Override
    public void showCustomToast(int iconId, String text, int time, final int gravity) {
        if (!isViewValid()) {
            return;
        }
        ensureCustomToast();
        mCustomToast.showToast(iconId, 0, text, time, gravity);
    }

    private void ensureCustomToast() {
        if (mCustomToast == null) {
            mCustomToast = new PopupToast(this);
        }
    }

    public void dismissCustomToast() {
        if (mCustomToast != null) {
            mCustomToast.dismiss();
        }
    }

    public int getOriginTheme() {
        return mOriginTheme;
    }

    @Override
    public void setTheme(int resId) {
        // With night mode disabled the id passes through unchanged; otherwise a negative id is
        // dropped without calling super.
        if (!NightModeManager.isEnabled()) {
            super.setTheme(resId);
        } else {
            if (resId >= 0) {
                if (mOriginTheme == -1) {
                    mOriginTheme = resId;
                }
                //黑夜模式的皮肤ID
                mCurTheme = NightModeHelper.getNightTheme(resId);
                // mCurTheme holds the mapped id actually applied, while getOriginTheme still
                // returns the first requested one.
                super.setTheme(mCurTheme);
            }
        }
    }
}
