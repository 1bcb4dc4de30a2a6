/*
 * Hands out alert-dialog builders by delegating entirely to DialogFactory.createBuilder, so any
 * theming comes from there; the class itself cannot be instantiated.
 */
package com.ss.android.theme;

import android.content.Context;

import com.ss.android.common.dialog.alert.AlertDialogBuilder;
import com.ss.android.dialog.DialogFactory;

/**
 * The theme's dialogs: a builder of the app's alert dialog (DialogFactory) in the current theme.
 */
public final class ThemeConfig {
    private ThemeConfig() {
    }

    public static AlertDialogBuilder getThemedAlertDlgBuilder(Context context) {
        return DialogFactory.createBuilder(context);
    }
}
