/*
 * Answers the plugin framework's PluginDepend queries for the host. These cover the process name,
 * network availability and speed, config-file download, file MD5, URL building, the environment,
 * and the config URL and preference names. A single instance is created lazily, and the host
 * callback it keeps is the one passed on the first getInstance call.
 */
package com.ss.android.newmedia.plugin;

import android.content.Context;

import com.ss.android.common.util.AppHelpers;

import com.ss.android.common.util.MiscHelpers;
import com.bytedance.article.common.util.ErrorCodeResolver;
import com.bytedance.common.plugin.PluginDepend;
import com.ss.android.common.util.UrlBuilder;
import com.bytedance.ttnet.utils.RetrofitUtils;
import com.ss.android.common.AppInfoProvider;
import com.ss.android.common.util.AppUtils;
import com.bytedance.common.plugin.interfaces.pushmanager.setting.PushMultiProcessSharedProvider;
import com.ss.android.common.util.NetworkUtils;

import java.io.File;
import java.util.Map;

public class PluginConfigProvider implements PluginDepend {
  private static volatile PluginConfigProvider sInstance = null;
  private AppInfoProvider mHostCallback;

  /**
   * Later calls ignore their argument: after getInstance(a), getInstance(b) still returns the
   * instance holding a.
   */
  public static PluginConfigProvider getInstance(AppInfoProvider hostCallback) {
    if (sInstance == null) {
      synchronized (PluginConfigProvider.class) {
        if (sInstance == null) {
          sInstance = new PluginConfigProvider(hostCallback);
        }
      }
    }
    return sInstance;
  }

  private PluginConfigProvider(AppInfoProvider hostCallback){
    mHostCallback = hostCallback;
  }

  @Override
  public final String getCurProcessName(Context context) {
    return AppUtils.getCurProcessName(context);
  }

  @Override
  public final boolean isNetworkAvailable(Context context) {
    return NetworkUtils.isNetworkAvailable(context);
  }

  @Override
  public final boolean isFastNetwork(Context context) {
    com.bytedance.common.utility.NetworkUtils.NetworkType type = NetworkUtils.getNetworkType(context);
    // WiFi, 4G and 3G count as fast; every other network type returns false.
    if (type == com.bytedance.common.utility.NetworkUtils.NetworkType.WIFI
        || type == com.bytedance.common.utility.NetworkUtils.NetworkType.MOBILE_4G
        || type == com.bytedance.common.utility.NetworkUtils.NetworkType.MOBILE_3G) {
      return true;
    }
    return false;
  }

  @Override
  public final boolean downloadFile(String pluginName, String configFileName, String targetPath) {
    try {
      // Any exception is printed and reported as a failed download (false).
      return RetrofitUtils.downloadFile(8192, pluginName, configFileName, null, targetPath, null, null, null, null, null, null);
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    return false;
  }

  @Override
  public final String getFileMd5(File file) {
    return MiscHelpers.getFileMd5(file);
  }

  @Override
  public final String buildUrl(String url, Map<String, String> params) {
    // Entries in params are put into the builder's parameter map, replacing any with the same key,
    // and then the URL is built.
    UrlBuilder temp = new UrlBuilder(url);
    temp.getParams().putAll(params);
    return temp.build();
  }

  @Override
  public final String getEnvironment() {
    // null when no host callback was supplied.
    return mHostCallback != null ? mHostCallback.getEnvironment() : null;
  }

  @Override
  public final String getPluginConfigUrl() {
    // A URL stored under lite_plugin_check_url replaces the default only when AppHelpers.isEmpty
    // returns false for it and ErrorCodeResolver.isValidUrl accepts it. Otherwise, or without a
    // host callback, the fixed default is used.
    if(mHostCallback != null){
      // The override is read from the multi-process shared settings through the host's context,
      // with an empty string as the default.
      Context appContext = mHostCallback.getContext();
      String url = PushMultiProcessSharedProvider.getMultiprocessShared(appContext)
              .getString("lite_plugin_check_url", "");
      if(!AppHelpers.isEmpty(url) &&
          ErrorCodeResolver.isValidUrl(url)){
        return url;
      }
    }
    return "https://download.example/plugin/config.json";
  }

  @Override
  public final String getUpdateInfoKey() {
    return "lite_plugin_update_info";
  }

  @Override
  public final String getPrefName() {
    return "ss_lite_plugins_pref";
  }


}
