/*
 * A single no-argument notification, returning nothing.
 */
package com.ss.android.eyeu.common.main.dex.callback;

/**
 * Told when the plug-in installer has installed the app's dex.
 */
public interface DexInstallCallback {
    void onDexInstalled();
}
