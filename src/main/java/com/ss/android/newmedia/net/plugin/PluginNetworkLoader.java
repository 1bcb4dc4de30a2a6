/*
 * load() only writes a debug log line and changes nothing, so calling it any number of times
 * leaves requests as they were; the class cannot be instantiated.
 */
package com.ss.android.newmedia.net.plugin;

import com.bytedance.common.utility.Logger;

/**
 * Hands the app's network over to the lite plug-in's stack once that plug-in is installed. The
 * lite plug-in does not ship with this build, so the network library keeps the app's HTTP client.
 */
public final class PluginNetworkLoader {
    private PluginNetworkLoader() {
    }

    public static void load() {
        Logger.d("PluginNetworkLoader", "no lite plug-in network stack, the app's HTTP client stays");
    }
}
