/*
 * One process-wide proxy, made on the first inst() call under double-checked locking on the class
 * lock; it stores the ICronetDepend given to setAdapter, and getPlugin always answers null.
 */
package com.bytedance.common.plugin.faces;

import com.bytedance.common.plugin.baseface.BaseProxy;
import com.bytedance.frameworks.baselib.network.http.cronet.ICronetDepend;

/**
 * The host's handle on the Cronet network plug-in: the app's depend is handed to it. The plug-in
 * does not ship with this build, so there is no plug-in behind the proxy.
 */
public class CronetProxy extends BaseProxy {
    /**
     * volatile so the unlocked first read in inst never sees a half-built instance.
     */
    private static volatile CronetProxy sInstance;
    /**
     * volatile so a depend set on one thread is seen by reads on any other.
     */
    private volatile ICronetDepend adapter;

    protected CronetProxy() {
    }

    public static CronetProxy inst() {
        if (sInstance == null) {
            synchronized (CronetProxy.class) {
                if (sInstance == null) {
                    sInstance = new CronetProxy();
                }
            }
        }
        return sInstance;
    }

    public void setAdapter(ICronetDepend adapter) {
        this.adapter = adapter;
    }

    /** The installed plug-in, or null. */
    public Object getPlugin() {
        return null;
    }
}
