/*
 * Contract for the app-wide identity and build metadata a host application supplies, together with
 * its Context; BaseApplication is declared to implement it, and AdEventLogger reads its
 * environment value to turn on debug checks.
 */
package com.ss.android.common;

import android.content.Context;

public interface AppInfoProvider {
    /**
     * 版本名
     */
    String getVersion();

    String getFlavor();

    String getUpdateChannel();

    /**
     * 版本号
     */
    int getVersionCode();

    String getChannel();

    int getAid();

    String getAppName();

    String getDeviceId2();

    String getUserAgent();

    String getEnvironment();

    String getRegion();

    String getTweakedChannel();

    @Deprecated
    long getInstallTime();

    String getAppKey();

    int getMinSdkVersion();

    String getSessionId();

    /**
     * 获取应用上下文
     * @return 应用上下文
     */
    Context getContext();

    int getPlatformId();

}
