package com.ss.android.common.module.extend;

import android.content.Context;
import android.content.Intent;

/**
 * The app's optional extensions, set up at the start (initAll): a build without them has nothing
 * to set up, no reading app to offer and no intent to open it.
 */
public abstract class BaseExtendManager {

    /** Sets up every extension, before the rest of the app's start. */
    public void initAll() {
        initGoogleAd();
        registerDeviceManager();
        initBaiduStatistics();
        initAppseeStatistics();
    }

    public void initGoogleAd() {
    }

    public boolean isReadApkAvailable(Context context) {
        return false;
    }

    public Intent getReadApkIntent(Context context) {
        return null;
    }

    public void registerDeviceManager() {
    }

    public void initBaiduStatistics() {
    }

    public void initAppseeStatistics() {
    }
}
