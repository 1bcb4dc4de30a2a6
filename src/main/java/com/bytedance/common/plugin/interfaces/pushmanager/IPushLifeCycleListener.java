/*
 * Three service life callbacks; onNotifyServiceStart receives the start intent. LiteProxy has
 * methods with the same signatures.
 */
package com.bytedance.common.plugin.interfaces.pushmanager;

import android.content.Context;
import android.content.Intent;

/**
 * Told of the push notification service's life: created, started with an intent, destroyed.
 */
public interface IPushLifeCycleListener {
    void onNotifyServiceCreate(Context context);

    void onNotifyServiceStart(Intent intent);

    void onNotifyDestroy();
}
