/*
 * Three key names for device identifiers; PushSetting.getSSIDs reads the stored values under them
 * and uses these same keys in its map.
 */
package com.bytedance.common.plugin.interfaces.pushmanager;

/**
 * The keys under which the push settings keep the device's ids.
 */
public class PushCommonConstants {
    public static final String KEY_DEVICE_ID = "device_id";
    public static final String KEY_INSTALL_ID = "install_id";
    public static final String KEY_OPENUDID = "openudid";
}
