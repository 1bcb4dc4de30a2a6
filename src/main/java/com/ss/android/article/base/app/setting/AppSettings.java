/*
 * Holds the app's server-controlled settings as @SettingKey fields, with getters that turn stored
 * int flags into booleans. Persistence is left to subclasses: loadData and saveData are empty
 * here. tryUpdateAppSetting only sets the global signature-check flag and drops the cached domain
 * list. The safe-domain list is parsed from its string form on first request and cached until the
 * next update clears it.
 */
package com.ss.android.article.base.app.setting;

import android.content.SharedPreferences;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.bytedance.article.common.setting.ISettings;
import com.bytedance.article.common.setting.SettingKey;
import com.bytedance.article.common.setting.Transient;
import com.bytedance.common.utility.Logger;
import com.ss.android.update.UpdateConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Keep
public class AppSettings implements ISettings {

  /**
   * Read only in tryUpdateAppSetting and never stored in a field.
   */
  private static final String KEY_CHECK_SIGNATURE = "check_signature";
  /**
   * Lazy cache for getSafeDomainList; null means it must be rebuilt from mSafeDomainListString.
   */
  private List<String> mSafeDomainList;

  /**
   * A stored strategy of 0, which is also loadData's default, matches this value.
   */
  public static final int REFRESH_STRATEGY_STICKY_2000MS = 0;
  public static final int REFRESH_STRATEGY_NONE = 1;

  @SettingKey int mShowRefreshButton;
  @SettingKey int mWapMonitorSeconds;
  @SettingKey int mDisableDetailWebViewAnimation;
  @SettingKey int mDisableDetailFragmentPreload;
  @SettingKey long mUploadContactControl;
  @SettingKey int mRequestMobileDelay;
  @SettingKey JSONArray mThirdPartyLoginConfig; // 第三方登陆
  @SettingKey int mDisableDelayFinish; // 详情页滑动关闭
  @SettingKey int mDisableDetail302Check; // 文章详情强制关闭302检查，默认302检查是开启的
  @SettingKey int mLargeImageDialogController; // 大图toast是否可以重复弹出
  @SettingKey
  @Transient int mFirstRefreshTips; // 是否开启pull刷新提示
  @SettingKey
  @Transient int mFirstRefreshTipsInterval; // 再次打开pull刷新提示的间隔
  @SettingKey String mH5Settings; // h5配置

  @SettingKey public int mPlayVideoInFeed; // feed列表视频播放
  @SettingKey int mSingleImageGravityChange; // feed单图排列
  @SettingKey public int mFeedCellSpacingChange; // feed间隔行间距
  @SettingKey int mVideoCellChange; // video间隔行间距
  @SettingKey int mSubChannelItem; // 子频道
  @SettingKey int mPreloadFeed; // 是否开启预加载

  @SettingKey long mLaunchDelayTime;
  @SettingKey String mSafeDomainListString; // 安全域名列表

  @SettingKey int mTTEngineEnable; // 使用TTEngine

  @SettingKey int mTTPlayerEnable; // 使用自研播放器
  @SettingKey int mTTPlayerIPEnable; // 使用自研播放器多进程模式
  @SettingKey int mRefreshStrategy;
  @SettingKey JSONArray mAllowedSchemeArray;

  public int getWapMonitorSeconds() {
    return mWapMonitorSeconds;
  }

  public boolean disableDetailWebViewAnimation() {
    // Any nonzero value counts as set here. Other getters such as isShowRefreshButton need exactly
    // 1, so a value of 2 turns this on but turns those off.
    return mDisableDetailWebViewAnimation != 0;
  }

  public boolean disableDetailFragmentPreload() {
    return mDisableDetailFragmentPreload != 0;
  }

  public long getUploadContactControl() {
    return mUploadContactControl;
  }

  public int getRequestMobileDelay() {
    return mRequestMobileDelay;
  }

  public JSONArray getThirdPartyLoginConfig() {
    return mThirdPartyLoginConfig;
  }

  public boolean disabledDelayFinish() {
    return mDisableDelayFinish != 0;
  }

  // 大图toast是否可以重复弹出
  public boolean isLargeImageDialogRepeatEnabled() {
    return mLargeImageDialogController != 0;
  }

  public boolean disableDetail302Check() {
    return mDisableDetail302Check != 0;
  }

  public String getH5Settings() {
    return mH5Settings;
  }

  public boolean isFirstRefreshTips() {
    return mFirstRefreshTips == 1;
  }

  public void setFirstRefreshTips(boolean refreshTips) {
    // Changes only the in-memory value, and saveData does not write this field.
    mFirstRefreshTips = refreshTips ? 1 : 0;
  }

  public int getFirstRefreshTipsInterval() {
    return mFirstRefreshTipsInterval;
  }

  @Override
  public void loadData(SharedPreferences preferences) {
  }

  @Override
  public void saveData(SharedPreferences.Editor editor) {
  }

  @Override
  public boolean tryUpdateAppSetting(JSONObject settings) {
    // A missing key gives -1, which enables checking; only an explicit 0 turns it off.
    UpdateConfig.checkSignature = settings.optInt(KEY_CHECK_SIGNATURE, -1) != 0;
    // Forces getSafeDomainList to reparse on its next call, since this update may have changed
    // mSafeDomainListString.
    mSafeDomainList = null;
    return false;
  }

  public boolean isShowRefreshButton() {
    return mShowRefreshButton == 1;
  }

  public boolean isSingleImageGravityChange() {
    return mSingleImageGravityChange == 1;
  }

  public boolean isFeedCellSpacingChange() {
    return mFeedCellSpacingChange != 0;
  }

  public boolean isMaxCellSpacingChange() {
    // True only for exactly 1. With a value of 2, isFeedCellSpacingChange is true but this returns
    // false.
    return isFeedCellSpacingChange() && mFeedCellSpacingChange == 1;
  }

  public boolean isVideoCellChange() {
    return mVideoCellChange == 1;
  }

  public boolean isShowSubChannel() {
    return mSubChannelItem == 1;
  }

  public boolean shouldPreloadFeed() {
    return mPreloadFeed == 1;
  }

  /**
   * The new list is cached before parsing. A string that is not a JSON array is logged and leaves
   * an empty list cached until the next tryUpdateAppSetting. Empty entries are skipped, so
   * ["a.com","","b.com"] yields [a.com, b.com]. The returned list is the cached instance itself.
   */
  public List<String> getSafeDomainList() {
    List<String> domains;
    if (mSafeDomainList == null) {
      domains = new ArrayList<>();
      mSafeDomainList = domains;
      try {
        JSONArray jsonArray = new JSONArray(mSafeDomainListString);
        for (int i = 0; i < jsonArray.length(); i++) {
          if (!TextUtils.isEmpty(jsonArray.optString(i))) {
            mSafeDomainList.add(jsonArray.optString(i));
          }
        }
      } catch (JSONException e) {
        Logger.handleException(e);
      }
    } else {
      domains = mSafeDomainList;
    }
    return domains;
  }

  public boolean isTTEngineEnable() {
    return mTTEngineEnable != 0;
  }

  public boolean isTTPlayerEnable() {
    return mTTPlayerEnable != 0;
  }

  public boolean isTTPlayerIPEnable() {
    return mTTPlayerIPEnable != 0;
  }

  public int getRefreshStrategy() {
    return mRefreshStrategy;
  }

  public JSONArray getAllowedSchemeArray() {
    // Returns the held array itself, or null if none was loaded or merged.
    return mAllowedSchemeArray;
  }
}
