package com.bytedance.common.plugin;

import android.content.Context;

import com.ss.android.common.app.BaseApplication;
import com.ss.android.common.util.AppUtils;

/**
 * The plug-in framework's hold on the host: the host's answers to the framework (its adapter).
 */
public final class HookManager {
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
            return app != null ? app.getChannel() : null;
        }
    };

    private HookManager() {
    }

    public static PluginAdapter getPluginAdapter() {
        return sPluginAdapter;
    }
}
