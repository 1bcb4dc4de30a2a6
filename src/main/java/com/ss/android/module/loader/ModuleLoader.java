/*
 * A once-only guard: the first call to load sets the flag, and later calls return at once.
 */
package com.ss.android.module.loader;

/**
 * Loads the app's modules once, when the application sets up its modules.
 */
public final class ModuleLoader {
    private static volatile boolean loaded;

    private ModuleLoader() {
    }

    /**
     * Synchronized, so two threads cannot both pass the check before the flag is set.
     */
    public static synchronized void load() {
        if (loaded) {
            return;
        }
        loaded = true;
    }
}
