/*
 * Rechecks on the UI thread whether every package handled by the given SettingUpdateThread has
 * confirmed the new setting.
 */
package com.ss.android.lockscreen.component;

final class SettingUpdateCallback implements Runnable
{
    private SettingUpdateThread thread;

    SettingUpdateCallback(final SettingUpdateThread thread) {
        this.thread = thread;
    }

    @Override
    public final void run() {
        this.thread.activity.checkAllDone();
    }
}
