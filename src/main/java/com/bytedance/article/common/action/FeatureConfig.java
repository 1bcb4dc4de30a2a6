package com.bytedance.article.common.action;

import android.content.SharedPreferences;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.common.utility.concurrent.NamedThread;
import com.bytedance.frameworks.base.service.ServiceManager;
import com.bytedance.frameworks.base.service.ServiceProvider;
import com.ss.android.AccountCallbacks;
import com.ss.android.AppInfo;
import com.ss.android.article.base.app.DelayedInitTask;
import com.ss.android.common.applog.AppLog;

import org.json.JSONObject;

public final class FeatureConfig implements AccountCallbacks {
    private static FeatureConfig instance;
    public Monitor monitor;
    private boolean reported;

    /**
     * The method is already synchronized on the class, so the inner block takes the same lock
     * again.
     */
    public static synchronized FeatureConfig getInstance() {
        FeatureConfig featureConfig;
        synchronized (FeatureConfig.class) {
            if (instance == null) {
                instance = new FeatureConfig();
            }
            featureConfig = instance;
        }
        return featureConfig;
    }

    private FeatureConfig() {
        // Registers before reading settings, so the service is present even if onSettingsFetched
        // throws.
        ServiceManager.registerService(AccountCallbacks.class, this);
        onSettingsFetched();
    }

    @Override
    public final boolean onSettingsUpdated(JSONObject settings) {
        // Reports only once per instance: the first non-null settings seen once a monitor is set
        // mark it reported, whatever the switch says.
        if (!(settings == null || this.reported || this.monitor == null)) {
            this.reported = true;
            // monitor_switch defaults to on; the task also needs a monitor and a device id that
            // passes the AppHelpers.isEmpty check.
            if (settings.optBoolean("monitor_switch", true) && this.monitor != null && !AppHelpers.isEmpty(AppLog.getDeviceId())) {
                NamedThread.submitRunnable(new DelayedInitTask());
            }
        }
        return false;
    }

    @Override
    public final void onLoadSettings(SharedPreferences nowSp) {
    }

    @Override
    public final void onSaveSettings(SharedPreferences.Editor editor) {
    }

    @Override
    public final void onSettingsFetched() {
        AppInfo appInfo = ServiceProvider.getService(AppInfo.class);
        if (appInfo != null) {
            onSettingsUpdated(appInfo.getSettings());
        }
    }

    @Override
    public final void onAppStart() {
    }

    @Override
    public final void onCollectSettings(boolean all) {
    }

    @Override
    public final void onLogout() {
    }

    public static final class Monitor {
    }
}
