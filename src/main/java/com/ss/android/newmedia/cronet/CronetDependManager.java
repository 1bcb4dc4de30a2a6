/*
 * Supplies the network layer's Cronet proxy with host settings. install registers the single,
 * eagerly created instance as the proxy's adapter, and the proxy can then ask for the
 * debug-logging state and the cookie header name. A failure during registration is rethrown to the
 * caller.
 */
package com.ss.android.newmedia.cronet;

import com.bytedance.common.plugin.faces.CronetProxy;
import com.bytedance.common.utility.Logger;
import com.bytedance.frameworks.baselib.network.http.cronet.ICronetDepend;

public final class CronetDependManager implements ICronetDepend {
    private static CronetDependManager instance = new CronetDependManager();

    private CronetDependManager(){

    }


    public static void install() throws Throwable {
        try {
            CronetProxy.inst().setAdapter(instance);
        } catch (Throwable e) {
            new StringBuilder("load CronetDependManager exception: ").append(e);
            throw e;
        }
    }


    @Override
    public void setAdapter(ICronetDepend adapter) {
        return;
    }

    @Override
    public boolean loggerDebug() {
        return Logger.debug();
    }

    @Override
    public void loggerD(String s, String s1) {

    }

    @Override
    public String getSsCookieKey() {
        return "X-SS-Cookie";
    }
}
