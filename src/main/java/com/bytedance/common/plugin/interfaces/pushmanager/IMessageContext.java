/*
 * Read-only host facts for push: the context, identifiers, version and channel values, and client
 * extras and flags. Version data appears twice, as getX methods and bare-named ones such as
 * versionCode, so an implementation answers both sets.
 */
package com.bytedance.common.plugin.interfaces.pushmanager;

import android.content.Context;

/**
 * The host app as the push sees it: its context and the names, versions and channels it reports
 * with each push request.
 */
public interface IMessageContext {
    Context getContext();

    int getAid();

    String getAppName();

    String getAppLabel();

    String getAppFlavor();

    String getVersion();

    int getVersionCode();

    String getChannel();

    String getTweakedChannel();

    int getUpdateVersionCode();

    int getManifestVersionCode();

    String getManifestVersionName();

    int versionCode();

    int updateVersionCode();

    int manifestVersionCode();

    String versionName();

    String getClientExtra();

    long getClientFlags();

    String getClientVersion();

    String getClientFeature();

    String getClientGroup();
}
