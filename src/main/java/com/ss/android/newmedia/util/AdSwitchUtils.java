/*
 * A static reader that asks the AppDataBase singleton on every call, so the answer follows
 * whatever that instance holds at the time.
 */
package com.ss.android.newmedia.util;

import com.ss.android.newmedia.AppDataBase;

/**
 * The server's ad switches as the screens read them.
 */
public final class AdSwitchUtils {

    private AdSwitchUtils() {
    }

    /**
     * Whether the server allows the launch (splash) ads: its "allow_launcher_ads" setting.
     */
    public static boolean isSplashEnabled() {
        return AppDataBase.getInstance().isLauncherAdsAllowed();
    }
}
