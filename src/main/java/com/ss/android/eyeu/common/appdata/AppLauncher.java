/*
 * Subclasses supply an AppPrefs via getTarget, and launch installs it as the write-once shared app
 * data.
 */
package com.ss.android.eyeu.common.appdata;

import android.os.Handler;

import com.ss.android.eyeu.common.main.AppPrefs;

public abstract class AppLauncher {

    /**
     * The no-argument Handler binds to the calling thread's Looper, so construct this on a thread
     * that has one.
     */
    public AppLauncher() {
        new Handler();
    }

    public void launch() {
        SettingsAppData.setInstance(getTarget());
    }

    public abstract AppPrefs getTarget();


}
