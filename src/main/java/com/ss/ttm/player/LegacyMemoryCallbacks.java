/*
 * Registered as a ComponentCallbacks, it passes each onLowMemory call to
 * AppHelpers.logServiceEvent with the directory given at construction and ignores configuration
 * changes.
 */
package com.ss.ttm.player;

import android.content.ComponentCallbacks;
import android.content.res.Configuration;

import com.ss.android.common.util.AppHelpers;

/** Notes the system's low-memory call in the player service's crash directory (systems before trim levels). */
public class LegacyMemoryCallbacks implements ComponentCallbacks {
    private final String logDir;

    public LegacyMemoryCallbacks(String logDir) {
        this.logDir = logDir;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onLowMemory() {
        // logDir is passed as given, null included.
        AppHelpers.logServiceEvent("onLowMemory", logDir);
    }
}
