package com.ss.android.dialog;

import com.ss.android.common.bus.EventBus;
import com.ss.android.theme.NightModeHelper;

/**
 * Makes the app's dialogs in the current theme, and answers for the night-mode switch of
 * NightModeHelper that they follow.
 */
public final class DialogFactory extends NightModeHelper {
    /** The night-mode change (NightModeHelper.NIGHT_MODE_CHANGED), under the names its callers use. */
    public static final EventBus.EventType EVENT_TYPE = NIGHT_MODE_CHANGED;
    public static final EventBus.EventType eventKey = NIGHT_MODE_CHANGED;
    public static final EventBus.EventType THEME_CHANGED_EVENT = NIGHT_MODE_CHANGED;
    public static final EventBus.EventType nightModeChanged = NIGHT_MODE_CHANGED;
    public static final EventBus.EventType SETTINGS_RESET_EVENT = NIGHT_MODE_CHANGED;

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
