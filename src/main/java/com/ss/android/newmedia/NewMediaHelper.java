/*
 * A static-only hook: onLoadStart hands off to AppLogWaiter.waitForDeviceId, so any waiting that
 * call does happens on the caller's thread.
 */
package com.ss.android.newmedia;

/**
 * What the app's requests need before they start: a feed load waits (off the main thread, at most
 * four seconds) for the device id that its request carries.
 */
public final class NewMediaHelper {
    private NewMediaHelper() {
    }

    public static void onLoadStart() {
        AppLogWaiter.waitForDeviceId();
    }
}
