/*
 * Location access keyed by Context: tryLocale starts a lookup, getLocationData and getLocTime read
 * the last result, and isDataNew judges it against the caller's now.
 */
package com.bytedance.common.plugin.interfaces.location;

import android.content.Context;

import org.json.JSONObject;

/**
 * The location service a plug-in provides: asks for the device's location, and gives the last
 * one found, with its time.
 */
public interface ILocation {
    void tryLocale(Context context, boolean fromNetRequest, boolean autoCall);

    JSONObject getLocationData(Context context);

    long getLocTime(Context context);

    boolean isDataNew(Context context, long now);
}
