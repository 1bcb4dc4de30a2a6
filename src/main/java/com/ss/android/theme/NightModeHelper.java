/*
 * Static night-mode state with helpers for views. The volatile flag is read alike by isNightMode,
 * isEnabled and checkThemeMode, and setNightMode(boolean) is its only writer, posting an event
 * only when the value flips. The view helpers paint backgrounds from day or night colour
 * resources, for an explicit mode or for the current flag. getNightTheme looks up a sibling style
 * by name.
 */
package com.ss.android.theme;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.ColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.article.common.util.ErrorCodeResolver;
import com.ss.android.article.base.R;
import com.ss.android.common.bus.EventBus;

/**
 * The app's night-mode switch and how views follow it: the switch's state, a view's background
 * for day or night, the night variant of a theme ("Theme_Night" for "Theme") and the filter that
 * dims images at night. A change of the switch is posted on the EventBus as NIGHT_MODE_CHANGED,
 * with the new state.
 */
public class NightModeHelper {
    public static final EventBus.EventType NIGHT_MODE_CHANGED = new EventBus.EventType("TYPE_NIGHT_MODE_CHANGED");
    private static volatile boolean nightMode;

    protected NightModeHelper() {
    }

    public static boolean isNightMode() {
        return nightMode;
    }

    public static boolean isEnabled() {
        return nightMode;
    }

    /**
     * Turns night mode on or off; returns whether that changed it.
     */
    public static boolean setNightMode(boolean enabled) {
        // Setting the same value again returns false and posts nothing; for example, with the flag
        // off, setNightMode(true) posts true and returns true.
        boolean changed = nightMode != enabled;
        nightMode = enabled;
        if (changed) {
            // Posted after the flag is written, so listeners that read isNightMode see the new
            // state.
            EventBus.post(NIGHT_MODE_CHANGED, enabled);
        }
        return changed;
    }

    public static boolean checkThemeMode() {
        return nightMode;
    }

    /**
     * This View overload paints only the view and never changes the global flag.
     */
    public static void setNightMode(View view, boolean night) {
        applyBackground(view, night);
    }

    public static void applyNightMode(View view) {
        // Uses the flag at call time; the view does not follow later changes by itself.
        applyBackground(view, nightMode);
    }

    public static void applyNightMode(View view, boolean night) {
        applyBackground(view, night);
    }

    public static void applyBackground(View view, boolean night) {
        if (view == null) {
            return;
        }
        // Sets a flat colour, which replaces any existing drawable background.
        view.setBackgroundColor(view.getResources().getColor(
                night ? R.color.theme_background_night : R.color.theme_background_day));
    }

    /**
     * A background that shows the pressed colour while the view is pressed.
     */
    public static void applyClickableBackground(View view, boolean night) {
        if (view == null) {
            return;
        }
        Resources res = view.getResources();
        StateListDrawable background = new StateListDrawable();
        // The pressed state must come first, because StateListDrawable picks the first matching
        // state and the empty state set matches everything.
        background.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(res.getColor(
                night ? R.color.theme_background_pressed_night : R.color.theme_background_pressed_day)));
        background.addState(new int[0], new ColorDrawable(res.getColor(
                night ? R.color.theme_background_night : R.color.theme_background_day)));
        view.setBackgroundDrawable(background);
    }

    /**
     * The theme's night variant where the app has one, else the theme itself.
     */
    public static int getNightTheme(int themeId) {
        // Needs the application context in AppHelpers; until it is set, the theme comes back
        // unchanged.
        Context context = AppHelpers.appContext;
        if (themeId == 0 || context == null) {
            return themeId;
        }
        try {
            Resources res = context.getResources();
            // For example, a style entry named Theme in package p is looked up as
            // p:style/Theme_Night; an id of 0 means there is no such style.
            int night = res.getIdentifier(res.getResourceEntryName(themeId) + "_Night", "style",
                    res.getResourcePackageName(themeId));
            return night != 0 ? night : themeId;
        } catch (Resources.NotFoundException e) {
            return themeId;
        }
    }

    public static ColorFilter getNightColorFilter() {
        // The filter is built in ErrorCodeResolver; this only forwards the call.
        return ErrorCodeResolver.getNightColorFilter();
    }
}
