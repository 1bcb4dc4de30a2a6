package com.ss.android.dialog;

import com.ss.android.theme.NightModeHelper;

/**
 * Makes the app's dialogs in the current theme, and answers for the night-mode switch of
 * NightModeHelper that they follow.
 */
public final class DialogFactory extends NightModeHelper {
    private DialogFactory() {
    }

    /** Whether the dialogs are made in night mode. */
    public static boolean init() {
        return isNightMode();
    }

    public static boolean initAppLog() {
        return isNightMode();
    }

    public static boolean refresh() {
        return isNightMode();
    }
}
