package com.ss.android.common.settings;

import android.content.Context;

/**
 * Updates the app's settings from the server's answer, for the application's context; the app
 * registers it at start-up (AppHelpers.setSettingsUpdater(SettingsUpdater)).
 */
public class SettingsUpdater {

    private final Context context;

    public SettingsUpdater(Context context) {
        this.context = context.getApplicationContext();
    }
}
