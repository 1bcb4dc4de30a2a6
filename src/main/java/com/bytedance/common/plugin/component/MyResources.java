/*
 * A Resources built on a plug-in's AssetManager with the given display metrics and configuration;
 * setmBaseResources keeps a reference to other Resources alongside it.
 */
package com.bytedance.common.plugin.component;

import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * The resources of a plug-in's merged asset paths, with the host's resources it was made from.
 */
public class MyResources extends Resources {
    private Resources mBaseResources;

    /**
     * All three arguments go straight to the platform Resources constructor.
     */
    public MyResources(AssetManager assets, DisplayMetrics metrics, Configuration config) {
        super(assets, metrics, config);
    }

    public void setmBaseResources(Resources baseResources) {
        mBaseResources = baseResources;
    }
}
