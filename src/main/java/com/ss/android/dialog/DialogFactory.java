/*
 * Gathers the dialog helpers and the night-mode switch that the dialogs follow. It inherits
 * night-mode state from NightModeHelper and cannot be instantiated. The builder methods all return
 * a new AlertDialogBuilder for the given context. init and initAppLog only report the current
 * mode, and refresh toggles it.
 */
package com.ss.android.dialog;

import android.app.ProgressDialog;
import android.content.Context;

import com.ss.android.common.bus.EventBus;
import com.ss.android.common.dialog.alert.AlertDialogBuilder;
import com.ss.android.theme.NightModeHelper;

/**
 * Makes the app's dialogs in the current theme, and answers for the night-mode switch of
 * NightModeHelper that they follow.
 */
public final class DialogFactory extends NightModeHelper {
    /** The night-mode change (NightModeHelper.NIGHT_MODE_CHANGED), under the names its callers use. */
    public static final EventBus.EventType EVENT_TYPE = NIGHT_MODE_CHANGED;
    /**
     * eventKey and every alias below refer to the very same EventType object, so a subscriber to
     * any one of them sees the same event.
     */
    public static final EventBus.EventType eventKey = NIGHT_MODE_CHANGED;
    public static final EventBus.EventType THEME_CHANGED_EVENT = NIGHT_MODE_CHANGED;
    public static final EventBus.EventType nightModeChanged = NIGHT_MODE_CHANGED;
    public static final EventBus.EventType SETTINGS_RESET_EVENT = NIGHT_MODE_CHANGED;

    private DialogFactory() {
    }

    /** Whether the dialogs are made in night mode. */
    public static boolean init() {
        // Nothing is set up; it only reports the current mode, and initAppLog does the same.
        return isNightMode();
    }

    public static boolean initAppLog() {
        return isNightMode();
    }

    /** Switches night mode over (the share panel's night item); returns whether it is now on. */
    public static boolean refresh() {
        // Flips the mode, then reads it back, so the result is the state after the switch.
        setNightMode(!isNightMode());
        return isNightMode();
    }

    /** A builder of the app's alert dialog for the context. */
    public static AlertDialogBuilder createBuilder(Context context) {
        // Each call returns a new builder; the four methods below only forward here.
        return new AlertDialogBuilder(context);
    }

    public static AlertDialogBuilder createDialogBuilder(Context context) {
        return createBuilder(context);
    }

    public static AlertDialogBuilder builder(Context context) {
        return createBuilder(context);
    }

    public static AlertDialogBuilder create(Context context) {
        return createBuilder(context);
    }

    public static AlertDialogBuilder createDialog(Context context) {
        return createBuilder(context);
    }

    /** A progress dialog with a spinning wheel, not shown yet. */
    public static ProgressDialog createProgressDialog(Context context) {
        ProgressDialog dialog = new ProgressDialog(context);
        // The spinner style shows no percentage, only a turning wheel.
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        return dialog;
    }
}
