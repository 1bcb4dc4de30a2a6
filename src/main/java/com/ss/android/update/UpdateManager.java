/*
 * The singleton UpdateHelper.getInstance returns; UpdateListener adds nothing to UpdateHook, so a
 * listener can be passed to UpdateHelper.init.
 */
package com.ss.android.update;

/**
 * The update check of UpdateHelper, as the app's data uses it.
 */
public final class UpdateManager extends UpdateHelper {
    private static final UpdateManager instance = new UpdateManager();

    /**
     * The app's data, told of update checks.
     */
    public interface UpdateListener extends UpdateHook {
    }

    private UpdateManager() {
    }

    public static UpdateManager getInstance() {
        return instance;
    }
}
