/*
 * Dialog that stores its owning Activity and skips show() once that Activity is finishing, since a
 * dialog needs a live Activity to run. All other behaviour is inherited from Dialog.
 */
package com.ss.android.article.base.ui;

import android.app.Activity;
import android.app.Dialog;

/**
 * {@link android.app.Dialog} 需要依赖 {@link android.app.Activity} 才能运行
 * 所以需要判断当前Activity的状态
 */
public class SafeDialog extends Dialog {
    public Activity activity;

    public SafeDialog(Activity context) {
        super(context);
        activity = context;
    }

    public SafeDialog(Activity context, int theme) {
        super(context, theme);
        activity = context;
    }

    public final boolean isActivityAlive() {
        return !activity.isFinishing();
    }

    @Override
    public void show() {
        if (isActivityAlive()) {
            super.show();
        }
    }
}
