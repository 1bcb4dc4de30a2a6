package com.ss.android.common.util;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Records the ad tracking requests the app makes, for checking them while debugging; off unless
 * switched on.
 */
public final class AdEventMonitor {

    private static final AdEventMonitor INSTANCE = new AdEventMonitor();

    private volatile boolean enabled;
    private final List<JSONObject> records = new ArrayList<>();

    private AdEventMonitor() {
    }

    public static AdEventMonitor getInstance() {
        return INSTANCE;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void record(JSONObject event) {
        if (event != null) {
            synchronized (records) {
                records.add(event);
            }
        }
    }
}
