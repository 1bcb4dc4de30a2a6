/*
 * Push configuration that passes the welcome and push-shutdown types to PushConfig. On
 * construction it clears AppData's caches and subscribes the inherited sConfirmNetWork listener to
 * network confirmation events.
 */
package com.ss.android.article.base.app;

import com.bytedance.common.plugin.interfaces.pushmanager.app.ShutPushType;
import com.ss.android.article.common.module.NetworkConfirmManager;
import com.ss.android.newmedia.PushConfig;
import com.ss.android.newmedia.ConfirmWelcomeType;

public class ConfirmWelcomeApp extends PushConfig {
    public ConfirmWelcomeApp(ConfirmWelcomeType welcomeType, ShutPushType shutPushType) {
        super(welcomeType, shutPushType);
        AppData.clearCaches();
        NetworkConfirmManager.getInstance().addListener(sConfirmNetWork);
    }
}
