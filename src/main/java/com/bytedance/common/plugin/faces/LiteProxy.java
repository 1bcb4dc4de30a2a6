package com.bytedance.common.plugin.faces;

/**
 * The host's handle on the lite plug-in. With the plug-in not installed the proxy offers none of
 * the plug-in's interfaces (callers test it with instanceof).
 */
public class LiteProxy {
    private static volatile LiteProxy sInstance;

    protected LiteProxy() {
    }

    public static LiteProxy inst() {
        if (sInstance == null) {
            synchronized (LiteProxy.class) {
                if (sInstance == null) {
                    sInstance = new LiteProxy();
                }
            }
        }
        return sInstance;
    }
}
