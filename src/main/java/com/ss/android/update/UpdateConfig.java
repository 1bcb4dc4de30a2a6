/*
 * Static settings read on every check; volatile, so a value set on one thread reaches the checking
 * thread.
 */
package com.ss.android.update;

/**
 * The update check's settings: the URL it asks (from the app's settings; empty: no check) and
 * whether a downloaded package must be signed like the installed app.
 */
public final class UpdateConfig {
    public static volatile String checkUrl = "";
    public static volatile boolean checkSignature = true;

    private UpdateConfig() {
    }
}
