/*
 * Builds the push-message configuration by passing fixed flags and the given ShutPushType to
 * MessageCustomConfig, then copies the resulting settings into static fields of the application,
 * splash, download and message components.
 */
package com.ss.android.newmedia;

import com.bytedance.common.plugin.interfaces.pushmanager.MessageCustomConfig;
import com.bytedance.common.plugin.interfaces.pushmanager.app.ShutPushType;
import com.ss.android.newmedia.activity.SplashActivity;
import com.ss.android.newmedia.download.DownloadSettings;
import com.ss.android.newmedia.message.MessageSettings;

public class PushConfig extends MessageCustomConfig {
    public static boolean enabled = false;
    private static ConfirmWelcomeType welcomeType = ConfirmWelcomeType.FULL_SCREEN_WELCOME;

    public PushConfig(  ConfirmWelcomeType confirmWelcomeType
                        , ShutPushType shutPushType) {
        // The inherited fields read below are used only after this call with its eight arguments
        // has run.
        super(false
                ,false
                ,shutPushType
                ,true
                ,true
                ,false
                ,true
                ,true );
        // welcomeType is static, so each new instance replaces the value for all, and that value
        // is what SplashActivity receives.
        welcomeType = confirmWelcomeType;
        enabled = false;
        AppDataBase.setNetworkFlagOverride(sConfirmNetWork);
        MessageSettings.shutPushType = sShutPushType;
        MessageSettings.showSettingsNotifyEnable = sShowSettingsNotifyEnable;
        DownloadSettings.setCloseAlarmWakeUp(sCloseAlarmWakeUp);
        NewMediaApplication.setShowSettingsNotifyEnable(sShowSettingsNotifyEnable);
        SplashActivity.setWelcomeType(welcomeType);
    }
}
