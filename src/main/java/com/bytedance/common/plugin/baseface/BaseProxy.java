/*
 * Base of the host-side proxies: the host fills in the plug-in's entry object, its resources and
 * the host resource-id map through the setters, and check then reports whether an entry object was
 * given. Subclasses read the three protected fields.
 */
package com.bytedance.common.plugin.baseface;

import android.content.res.Resources;

import java.util.Map;

/**
 * The host's face of a plug-in (its static inst() gives the instance): it holds the plug-in's
 * entry object and the resources the plug-in runs with.
 */
public abstract class BaseProxy {
    protected BasePlugin plugin;
    protected Resources pluginRes;
    protected Map<String, Integer> hostResMap;

    public void setPlugin(BasePlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Each call overwrites the field, so the latest resources win.
     */
    public void setPluginRes(Resources resources, String pluginName) {
        this.pluginRes = resources;
    }

    public void setHostResMap(Map<String, Integer> hostResMap, String pluginName) {
        this.hostResMap = hostResMap;
    }

    /** Whether the plug-in behind this face can be used: its entry object was created. */
    public boolean check(String pluginName) {
        return plugin != null;
    }
}
