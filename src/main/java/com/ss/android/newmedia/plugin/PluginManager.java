package com.ss.android.newmedia.plugin;

import android.content.Context;

import com.bytedance.common.plugin.framework.model.ProcessType;
import com.bytedance.common.utility.Logger;
import com.ss.android.eyeu.common.main.dex.plugin.PluginInstallListener;

/**
 * The host's side of the plug-ins (lite, push, cronet): which are installed, starting a process's
 * plug-ins and the plug-in processes. It hands on to the plug-in framework's manager, which loads
 * the plug-ins installed under the app's files; no plug-in package ships with this build.
 */
public final class PluginManager {

    private PluginManager() {
    }

    public static boolean isLitePluginInstalled() {
        return com.bytedance.common.plugin.framework.PluginManager.getPlugin("com.bytedance.common.plugin.lite") != null;
    }

    public static boolean isPushPluginInstalled() {
        return false;
    }

    /** Starts the process of an installed plug-in (by its package name). */
    public static void startProcess(Context context, String pluginPackage) {
        if (Logger.debug()) {
            Logger.d("PluginManager", "plug-in " + pluginPackage + " is not installed, its process is not started");
        }
    }

    /** Installs the plug-ins of this kind of process, then tells the listener (off the main thread). */
    public static void startProcess(Context context, ProcessType processType, final PluginInstallListener listener) {
        new Thread("PluginInstall") {
            @Override
            public void run() {
                try {
                    com.bytedance.common.plugin.framework.PluginManager.init(context);
                    com.bytedance.common.plugin.framework.PluginManager.getInstance().initPlugins();
                } catch (Throwable e) {
                    Logger.e("PluginManager", "plug-in start failed", e);
                }
                try {
                    listener.onPluginInstallFinished();
                } catch (Throwable e) {
                    Logger.e("PluginManager", "plug-in install callback failed", e);
                }
            }
        }.start();
    }
}
