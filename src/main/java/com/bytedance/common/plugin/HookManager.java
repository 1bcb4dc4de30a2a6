/*
 * Answers the plug-in framework's questions through one PluginAdapter, made once when the class
 * loads, that reports the current process name, the fixed preferences file name and the app
 * channel. Two static concurrent maps hold the known plug-ins and the host's resource ids;
 * isRegistered only reads pluginInfos, so a package must be put there before it answers true. The
 * instance methods just route to that adapter and to the network utility.
 */
package com.bytedance.common.plugin;

import android.content.Context;

import com.bytedance.common.plugin.framework.model.ProcessType;
import com.bytedance.common.plugin.framework.model.ResourceType;
import com.ss.android.common.app.BaseApplication;
import com.ss.android.common.util.AppUtils;
import com.ss.android.common.util.NetworkUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The plug-in framework's hold on the host: the host's answers to the framework (its adapter).
 */
public final class HookManager {
    private static final HookManager sInstance = new HookManager();
    /** The plug-ins the host knows, by package name: an update record is valid only for one of them. */
    public static final Map<String, PluginInfo> pluginInfos = new ConcurrentHashMap<>();
    /** The host's resource ids by name, handed to the plug-ins' proxies. */
    public static final Map<String, Integer> hostResMap = new ConcurrentHashMap<>();
    private static final PluginAdapter sPluginAdapter = new PluginAdapter() {
        @Override
        public String getCurrentProcessName(Context context) {
            return AppUtils.getCurProcessName(context);
        }

        @Override
        public String getPreferencesName() {
            return "ss_lite_plugins_pref";
        }

        @Override
        public String getChannel() {
            BaseApplication app = BaseApplication.getInstance();
            // With no application instance the channel is null rather than a NullPointerException.
            return app != null ? app.getChannel() : null;
        }
    };

    private HookManager() {
    }

    public static PluginAdapter getPluginAdapter() {
        return sPluginAdapter;
    }

    public static HookManager getInstance() {
        return sInstance;
    }

    public static boolean isRegistered(String packageName) {
        // A null name answers false before the map is touched; a ConcurrentHashMap throws on a
        // null key.
        return packageName != null && pluginInfos.containsKey(packageName);
    }

    public String getProcessName(Context context) {
        // Uses the same adapter handed to the framework, so both report one process name.
        return sPluginAdapter.getCurrentProcessName(context);
    }

    public boolean isNetworkAvailable(Context context) {
        return NetworkUtils.isNetworkAvailable(context);
    }

    /** A plug-in the host knows: its package, its proxy class and where it runs. */
    public static final class PluginInfo {
        public String packageName;
        public String proxyClass;
        public ResourceType resourceType;
        public ProcessType processType;
    }
}
