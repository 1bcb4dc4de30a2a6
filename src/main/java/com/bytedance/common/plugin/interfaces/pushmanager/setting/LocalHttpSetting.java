/*
 * Stores two local HTTP settings, a monitor port and a comma-separated deep-link host list, in the
 * cross-process store reached through PushMultiProcessSharedProvider, so every process of the app
 * reads the same values. One lazily created instance per process holds the application context,
 * and each setter sends its single key through a fresh editor.
 */
package com.bytedance.common.plugin.interfaces.pushmanager.setting;

import android.content.Context;

public class LocalHttpSetting {

  /**
   * Returned by getDeepLinkHost while the provider holds no deep-link host value, or when the
   * lookup fails; it uses the same comma-separated form.
   */
  private static final String DEFAULT_WHITE_HOST =
      "m.video.example,va6.cdn.example,va3.cdn.example,m.cdn.example,m.news.example,adshare.news.example,m.static.example,m.newsorg.example,m.shorturl.example,10.6.131.79";
  /**
   * http监听端口，大于1024才是合法值
   */
  public static final String HTTP_MONITOR_PORT = "http_monitor_port";
  /**
   * deep link白名单host，多个host之间用","隔开
   */
  public static final String DEEP_LINK_HOST = "deep_link_host";

  private static LocalHttpSetting sPushSetting;

  private Context mContext;

  private PushMultiProcessSharedProvider.MultiProcessShared multiProcessShared;

  public static synchronized LocalHttpSetting getInstance(Context context) {
    if (sPushSetting == null) {
      sPushSetting = new LocalHttpSetting(context);
    }
    return sPushSetting;
  }

  private LocalHttpSetting(Context context) {
    mContext = context.getApplicationContext();
    multiProcessShared = PushMultiProcessSharedProvider.getMultiprocessShared(mContext);
  }

  public void setHttpMonitorPort(int port) {
    multiProcessShared.edit().putInt(LocalHttpSetting.HTTP_MONITOR_PORT, port).apply();
  }

  public int getHttpMonitorPort() {
    return multiProcessShared.getInt(LocalHttpSetting.HTTP_MONITOR_PORT, 0);
  }

  /**
   * A port of 0, the default when none is stored, or any value up to 1024 counts as off; 8080
   * gives true and 1024 gives false.
   */
  public boolean isHttpMonitorEnable() {
    return getHttpMonitorPort() > 1024;
  }

  public void setDeepLinkHost(String host) {
    multiProcessShared.edit().putString(LocalHttpSetting.DEEP_LINK_HOST, host).apply();
  }

  public String getDeepLinkHost() {
    return multiProcessShared.getString(LocalHttpSetting.DEEP_LINK_HOST, DEFAULT_WHITE_HOST);
  }
}
