/*
 * Sets up welcome behaviour through ConfirmWelcomeApp. showWelcome builds an instance with
 * NO_WELCOME and BACK_CONTROL and keeps no reference, so any effect comes from the
 * ConfirmWelcomeApp constructor.
 */
package com.ss.android.article.lite;

import com.bytedance.common.plugin.interfaces.pushmanager.app.ShutPushType;
import com.ss.android.article.base.app.ConfirmWelcomeApp;
import com.ss.android.newmedia.ConfirmWelcomeType;

public final class WelcomeLauncher extends ConfirmWelcomeApp {
    private WelcomeLauncher(ConfirmWelcomeType confirmWelcomeType, ShutPushType shutPushType) {
        super(confirmWelcomeType, shutPushType);
    }

    public static void showWelcome() {
        ConfirmWelcomeType fullScreenType = ConfirmWelcomeType.FULL_SCREEN_WELCOME;
        ConfirmWelcomeType welcomeType = ConfirmWelcomeType.NO_WELCOME;
        ShutPushType backControlType = ShutPushType.BACK_CONTROL;
        ShutPushType shutPushType = ShutPushType.BACK_CONTROL;
        // Only welcomeType and shutPushType reach the constructor.
        new WelcomeLauncher(welcomeType, shutPushType);
    }
}
