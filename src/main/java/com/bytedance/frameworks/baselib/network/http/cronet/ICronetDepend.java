/*
 * Declares the calls the Cronet plug-in makes into the app: an adapter, debug logging and a cookie
 * key.
 */
package com.bytedance.frameworks.baselib.network.http.cronet;

/**
 * What the Cronet network plug-in needs from the app.
 */
public interface ICronetDepend {
    void setAdapter(ICronetDepend adapter);

    boolean loggerDebug();

    void loggerD(String tag, String msg);

    String getSsCookieKey();
}
