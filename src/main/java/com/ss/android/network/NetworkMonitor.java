/*
 * An eager singleton. The instance is created when the class loads, and the private constructor
 * prevents any other instance.
 */
package com.ss.android.network;

/**
 * The app's one network monitor, handed to the network layer at the start.
 */
public final class NetworkMonitor {
    private static final NetworkMonitor instance = new NetworkMonitor();

    private NetworkMonitor() {
    }

    public static NetworkMonitor getInstance() {
        return instance;
    }
}
