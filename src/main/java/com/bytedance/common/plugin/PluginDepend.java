/*
 * A contract with no state of its own: each method answers one question of the updater, given a
 * Context, a File or names and paths as arguments.
 */
package com.bytedance.common.plugin;

import android.content.Context;

import java.io.File;
import java.util.Map;

/**
 * What the host gives the plug-in updater (newmedia's PluginConfigProvider): the process, the network, the
 * download of a plug-in file, its MD5, URLs with parameters, the environment, the URL of the plug-ins' config
 * and the preferences keys it keeps its update state under.
 */
public interface PluginDepend {
    String getCurProcessName(Context context);

    boolean isNetworkAvailable(Context context);

    boolean isFastNetwork(Context context);

    /**
     * Saves the named plug-in file under targetPath; the boolean reports whether that succeeded.
     */
    boolean downloadFile(String pluginName, String configFileName, String targetPath);

    String getFileMd5(File file);

    String buildUrl(String url, Map<String, String> params);

    String getEnvironment();

    String getPluginConfigUrl();

    String getUpdateInfoKey();

    String getPrefName();
}
