/*
 * Concrete app data that also receives AppLog app-data callbacks. getInstance returns the shared
 * instance only when it is of this type. The message, save and init overrides just call the
 * parent, and the loadSettings override also reads and clamps a hint delay.
 */
package com.ss.android.eyeu.common.appdata;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Message;

import com.ss.android.common.AppInfoProvider;
import com.ss.android.common.applog.AppLog;

import org.json.JSONObject;

public class SettingsAppData extends MediaAppData implements AppLog.AppDataListener {


    private int hintDelayDays;

    /**
     * Throws IllegalStateException both when no instance is set and when it belongs to another
     * MediaAppData subclass.
     */
    public static SettingsAppData getInstance() {
        if (instance instanceof SettingsAppData) {
            return (SettingsAppData) instance;
        } else {
            throw new IllegalStateException("BaseAppData not init");
        }
    }

    public SettingsAppData(AppInfoProvider appInfoProvider) {
        super(appInfoProvider);
    }

    @Override
    public void handleMsg(Message msg) {
        super.handleMsg(msg);

        switch (msg.what) {
        }
    }

    @Override
    public final void onConfigReset() {

    }

    @Override
    protected final void loadSettings(SharedPreferences prefs) {
        super.loadSettings(prefs);
        int pre_download_version = prefs.getInt("pre_download_version", 0);
        long pre_download_start_timet = prefs.getLong("pre_download_start_time", 0);
        int pre_download_delay_days = prefs.getInt("pre_download_delay_days", 0);
        long pre_download_delay_seconds = prefs.getLong("pre_download_delay_second", -1);
        int last_hint_version = prefs.getInt("last_hint_version", 0);
        // Clamped to 1..16 days, for example stored 0 becomes 1 and stored 30 becomes 16; the
        // default is 1.
        hintDelayDays = prefs.getInt("hint_version_delay_days", 1);
        if (hintDelayDays <= 0) {
            hintDelayDays = 1;
        } else if (hintDelayDays > 16) {
            hintDelayDays = 16;
        }

        long last_hint_time = prefs.getLong("last_hint_time", 0);
        int last_version_code = prefs.getInt("last_version_code", 0);

    }

    @Override
    public final void saveSettings(Context appContext) {
        super.saveSettings(appContext);

    }

    @Override
    protected final void init(Context appContext) {
        super.init(appContext);

    }

    @Override
    public final void onDataCleared() {

    }

    @Override
    public final void onAppData(long appId, String key, JSONObject json) {

    }

    @Override
    public final void onAppIdChanged(long appId) {

    }
}
