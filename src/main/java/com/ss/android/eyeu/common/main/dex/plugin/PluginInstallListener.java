/*
 * A single notification; implementations may throw any Throwable, which the caller must handle.
 */
package com.ss.android.eyeu.common.main.dex.plugin;

/**
 * Told when the plug-ins of a process have been installed.
 */
public interface PluginInstallListener {
    void onPluginInstallFinished() throws Throwable;
}
