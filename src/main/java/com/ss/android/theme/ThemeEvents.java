/*
 * Exposes the very event-type object NightModeHelper declares, so either name matches the same
 * events.
 */
package com.ss.android.theme;

import com.ss.android.common.bus.EventBus;

/**
 * The theme's events on the EventBus.
 */
public final class ThemeEvents {
    public static final EventBus.EventType NIGHT_MODE_CHANGED = NightModeHelper.NIGHT_MODE_CHANGED;

    private ThemeEvents() {
    }
}
