/*
 * A static facade over the framework's PluginManager, which is named in full because its simple
 * name clashes with this class. The queries look plug-ins up by package name, or scan every loaded
 * plug-in against its Plugin.plugins config. The per-package startProcess attaches a proxy to a
 * plug-in that is already loaded. The ProcessType overload initializes the framework on a new
 * thread and then calls the listener. The lookups find nothing until the framework has run init
 * and initPlugins.
 */
package com.ss.android.newmedia.plugin;

import android.content.Context;

import com.bytedance.common.plugin.baseface.BasePlugin;
import com.bytedance.common.plugin.baseface.BaseProxy;
import com.bytedance.common.plugin.framework.model.Plugin;
import com.bytedance.common.plugin.framework.model.ProcessType;
import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.reflect.Reflect;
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
        // Found only after the framework has loaded that package; before that this answers false.
        return com.bytedance.common.plugin.framework.PluginManager.getPlugin("com.bytedance.common.plugin.lite") != null;
    }

    /**
     * Whether the framework has loaded the push plug-in: a plug-in whose process (its config's
     * process name suffix, or one of its suffixes) is the push or the push service process.
     */
    public static boolean isPushPluginInstalled() {
        for (Plugin plugin : com.bytedance.common.plugin.framework.PluginManager.getAllPlugins()) {
            // Configs are keyed by plug-in name; a loaded plug-in without a config is skipped.
            Plugin.PluginConfig config = Plugin.plugins.get(plugin.pluginName);
            if (config == null) {
                continue;
            }
            // The single suffix is checked first, then each one in the list; any match answers
            // true.
            if (isPushProcess(config.processNameSuffix)) {
                return true;
            }
            if (config.processNameSuffixes != null) {
                for (String suffix : config.processNameSuffixes) {
                    if (isPushProcess(suffix)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private static boolean isPushProcess(String suffix) {
        // For example, ":push" and ":pushservice" both match, while ":pushx" does not.
        return suffix != null && (suffix.endsWith("push") || suffix.endsWith("pushservice"));
    }

    /**
     * Sets going an installed plug-in (by its package name) in this process: the framework's loaded
     * plug-in gets its face (the config's proxy class, by its inst()) holding the plug-in's entry
     * object, as the framework's initPlugins does, unless it has one already.
     */
    public static void startProcess(Context context, String pluginPackage) {
        Plugin plugin = com.bytedance.common.plugin.framework.PluginManager.getPlugin(pluginPackage);
        // A package that is not loaded and one without a config both end at the early return.
        Plugin.PluginConfig config = plugin != null ? Plugin.plugins.get(plugin.pluginName) : null;
        if (config == null) {
            if (Logger.debug()) {
                Logger.d("PluginManager", "plug-in " + pluginPackage + " is not installed, its process is not started");
            }
            return;
        }
        // An attached proxy means the plug-in was started before, so calling again does nothing.
        if (plugin.proxy != null) {
            return;
        }
        try {
            BaseProxy proxy = Reflect.on(config.packageName).call("inst").get();
            proxy.setPlugin(Reflect.on(config.proxyClass).create().<BasePlugin>get());
            // The proxy is stored only after setPlugin succeeds, so a failure leaves plugin.proxy
            // null and a later call tries again.
            plugin.proxy = proxy;
        } catch (Throwable e) {
            // Any failure, a missing class included, is logged and nothing else is changed.
            Logger.e("PluginManager", "plug-in " + pluginPackage + " start failed", e);
        }
    }

    /** Installs the plug-ins of this kind of process, then tells the listener (off the main thread). */
    public static void startProcess(Context context, ProcessType processType, final PluginInstallListener listener) {
        // Runs on a new thread, so the listener is called on that thread and not on the caller's.
        new Thread("PluginInstall") {
            @Override
            public void run() {
                try {
                    // init comes before getInstance().initPlugins(); if init throws, initPlugins
                    // is skipped and the failure is only logged.
                    com.bytedance.common.plugin.framework.PluginManager.init(context);
                    com.bytedance.common.plugin.framework.PluginManager.getInstance().initPlugins();
                } catch (Throwable e) {
                    Logger.e("PluginManager", "plug-in start failed", e);
                }
                // The listener is called even when installing failed, so anyone waiting on it is
                // always released. A null listener, or an exception the listener throws, is caught
                // and logged instead of ending the thread.
                try {
                    listener.onPluginInstallFinished();
                } catch (Throwable e) {
                    Logger.e("PluginManager", "plug-in install callback failed", e);
                }
            }
        }.start();
    }
}
