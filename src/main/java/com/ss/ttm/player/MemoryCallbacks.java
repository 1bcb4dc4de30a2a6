/*
 * Like LegacyMemoryCallbacks, but as a ComponentCallbacks2 it also gets onTrimMemory calls and
 * logs them with their level.
 */
package com.ss.ttm.player;

import android.content.ComponentCallbacks2;
import android.content.res.Configuration;

import com.ss.android.common.util.AppHelpers;

/** Notes the system's low-memory calls in the player service's crash directory. */
public class MemoryCallbacks implements ComponentCallbacks2 {
    private final String logDir;

    public MemoryCallbacks(String logDir) {
        this.logDir = logDir;
    }

    @Override
    public void onTrimMemory(int level) {
        // The level is written as its number: level 20 gives the event text "onTrimMemory 20".
        AppHelpers.logServiceEvent("onTrimMemory " + level, logDir);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onLowMemory() {
        AppHelpers.logServiceEvent("onLowMemory", logDir);
    }
}
