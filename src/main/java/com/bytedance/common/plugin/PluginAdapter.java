/*
 * Host hooks the plug-in framework calls; HookManager holds the one implementation, whose channel
 * may be null.
 */
package com.bytedance.common.plugin;

import android.content.Context;

/**
 * What the plug-in framework asks of the host app: the current process's name, the name of its
 * preferences file and the app's channel.
 */
public interface PluginAdapter {
    String getCurrentProcessName(Context context);

    String getPreferencesName();

    String getChannel();
}
