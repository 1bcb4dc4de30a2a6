/*
 * One process-wide proxy, made lazily by inst() with double-checked locking on the class lock. Its
 * three push-service hooks have the same signatures as IPushLifeCycleListener's methods, but their
 * bodies are empty, so calls in any order change nothing.
 */
package com.bytedance.common.plugin.faces;

import com.bytedance.common.plugin.baseface.BaseProxy;
import android.content.Context;
import android.content.Intent;

/**
 * The host's handle on the lite plug-in. With the plug-in not installed the proxy offers none of
 * the plug-in's interfaces (callers test it with instanceof), and the push service's life events
 * it hands on reach no plug-in.
 */
public class LiteProxy extends BaseProxy {
    /**
     * volatile so threads that skip the lock still see a fully built instance.
     */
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

    public void onNotifyServiceCreate(Context context) {
    }

    public void onNotifyServiceStart(Intent intent) {
    }

    public void onNotifyDestroy() {
    }
}
