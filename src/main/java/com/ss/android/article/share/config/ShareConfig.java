/*
 * Holds the WeChat app ID per share action in a static map. The static block registers the same ID
 * for wx and wxtimeline, and setAppId overwrites both together. getAppId returns null for any
 * action without an entry. isConfigured and showNotInstalledHint both report whether the wx ID is
 * non-empty.
 */
package com.ss.android.article.share.config;

import android.text.TextUtils;

import com.ss.android.article.share.entity.ShareAction;

import java.util.HashMap;
import java.util.Map;

public final class ShareConfig {
  /**
   * Only wx and wxtimeline are ever put as keys, so getAppId returns null for every other action.
   */
  private static Map<ShareAction, AppIdConfig> configs;

  static {
    configs = new HashMap<ShareAction, AppIdConfig>();
    // 将所有 ShareAction 中需要
    // 在此处持有配置的，在此初始化。
    ShareAction wx = ShareAction.wx;
    AppIdConfig wxConfig = new AppIdConfig();
    wxConfig.appId = "YOUR_WECHAT_APP_ID";
    configs.put(ShareAction.wx, wxConfig);

    ShareAction wxtimeline = ShareAction.wxtimeline;
    AppIdConfig wxtConfig = new AppIdConfig();
    wxtConfig.appId = "YOUR_WECHAT_APP_ID";
    configs.put(ShareAction.wxtimeline, wxtConfig);
  }

  public static void setAppId(String appId) {
    AppIdConfig awConfig = configs.get(ShareAction.wx);
    // A missing entry is recreated so the new ID is always stored for both actions.
    if (awConfig == null) {
      ShareAction action = ShareAction.wx;
      awConfig = new AppIdConfig();
      configs.put(ShareAction.wx, awConfig);
    }
    awConfig.appId = appId;
    AppIdConfig atConfig = configs.get(ShareAction.wxtimeline);
    if (atConfig == null) {
      ShareAction action = ShareAction.wxtimeline;
      atConfig = new AppIdConfig();
      configs.put(ShareAction.wxtimeline, atConfig);
    }
    atConfig.appId = appId;
  }

  public static String getAppId(ShareAction action) {
    AppIdConfig appIdConfig = configs.get(action);
    return appIdConfig == null ? null : appIdConfig.appId;
  }

  public static boolean isConfigured() {
    // TextUtils.isEmpty treats null and an empty string alike, so either counts as not configured.
    return !TextUtils.isEmpty(getAppId(ShareAction.wx));
  }

  /**
   * Whether a missing WeChat is told as "not installed" (the app has a WeChat app ID) rather than
   * as sharing not working.
   */
  public static boolean showNotInstalledHint() {
    return isConfigured();
  }
}
