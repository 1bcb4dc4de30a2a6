package com.ss.android.newmedia.plugin;

import android.content.Context;

import com.bytedance.common.plugin.framework.model.ProcessType;
import com.bytedance.common.utility.Logger;
import com.ss.android.eyeu.common.main.dex.plugin.PluginInstallListener;

/**
 * The host's side of the plug-ins (lite, push, cronet): which are installed, starting a process's
 * plug-ins and the plug-in processes. No plug-in package ships with this build, so none is
 * installed: starting a process's plug-ins only reports that their installation has finished.
 */
public final class PluginManager {

    private PluginManager() {
    }

    public static boolean isLitePluginInstalled() {
        return false;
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
                    listener.onPluginInstallFinished();
                } catch (Throwable e) {
                    Logger.e("PluginManager", "plug-in install callback failed", e);
                }
            }
        }.start();
    }
}
