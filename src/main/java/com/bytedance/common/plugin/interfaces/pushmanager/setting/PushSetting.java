/*
 * A lazy singleton (synchronized getInstance) around the cross-process store opened with
 * BaseApplication's context. Each setter writes one key; getPushChannelsJsonArray returns the raw
 * stored text, an empty string if never set, and getSSIDs copies the three device-id keys into a
 * caller's map.
 */
package com.bytedance.common.plugin.interfaces.pushmanager.setting;

import com.bytedance.common.plugin.interfaces.pushmanager.PushCommonConstants;
import com.ss.android.common.app.BaseApplication;

import java.util.Map;

/**
 * The push's settings, kept in the storage shared across processes: the push channels the server
 * allows, whether the app's own channel is among them, and the device's ids.
 */
public class PushSetting {
    public static final String PUSH_CHANNELS_JSON_ARRAY = "push_channels_json_array";
    public static final String ALLOW_SELF_PUSH_ENABLE = "allow_self_push_enable";

    private static PushSetting sPushSetting;

    private PushMultiProcessSharedProvider.MultiProcessShared multiProcessShared;

    public static synchronized PushSetting getInstance() {
        if (sPushSetting == null) {
            sPushSetting = new PushSetting();
        }
        return sPushSetting;
    }

    private PushSetting() {
        // The store is opened once here and reused by every later call on this instance.
        multiProcessShared = PushMultiProcessSharedProvider.getMultiprocessShared(BaseApplication.getAppContext());
    }

    public void setPushChannelsJsonArray(String jsonArray) {
        multiProcessShared.edit().putString(PUSH_CHANNELS_JSON_ARRAY, jsonArray).apply();
    }

    public String getPushChannelsJsonArray() {
        return multiProcessShared.getString(PUSH_CHANNELS_JSON_ARRAY, "");
    }

    public void setAllowSelfPushEnable(boolean enable) {
        multiProcessShared.edit().putBoolean(ALLOW_SELF_PUSH_ENABLE, enable).apply();
    }

    /**
     * Puts the device's stored ids into the map; an id never stored is left out.
     */
    public void getSSIDs(Map<String, String> ssids) {
        // A null map is ignored rather than thrown on.
        if (ssids == null) {
            return;
        }
        String[] keys = {PushCommonConstants.KEY_DEVICE_ID, PushCommonConstants.KEY_INSTALL_ID,
                PushCommonConstants.KEY_OPENUDID};
        for (String key : keys) {
            // A missing key reads as empty; null or empty skips the put, so the map keeps any
            // entry it had under that key. With only device_id stored, the map gains one entry.
            String value = multiProcessShared.getString(key, "");
            if (value != null && value.length() > 0) {
                ssids.put(key, value);
            }
        }
    }
}
