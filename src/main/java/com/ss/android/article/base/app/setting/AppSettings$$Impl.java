/*
 * Keeps each settings field of AppSettings in sync with three outside forms: the SharedPreferences
 * entries read in loadData, the entries written in saveData, and a JSON object merged in
 * tryUpdateAppSetting. Every field has one fixed string key, and the same key is used in all three
 * places, so the methods must be changed together. Each method calls the base version first. The
 * two JSON array fields are stored as their string form and parsed back on load. mFirstRefreshTips
 * and mFirstRefreshTipsInterval are merged from JSON but never loaded or saved, so they last only
 * in memory.
 */
package com.ss.android.article.base.app.setting;

import android.content.SharedPreferences;
import android.support.annotation.Keep;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Keep
public class AppSettings$$Impl extends AppSettings {
  /**
   * Defaults differ per key: several flags default to 1 and the rest to 0. For example, with no
   * stored "is_refresh_button_shown", mShowRefreshButton becomes 1 and isShowRefreshButton returns
   * true.
   */
  @Override
  public void loadData(SharedPreferences sp) {
    super.loadData(sp);
    mShowRefreshButton = sp.getInt("is_refresh_button_shown", 1);
    mWapMonitorSeconds = sp.getInt("wap_blank_monitor_seconds", 0);
    mDisableDetailWebViewAnimation = sp.getInt("disable_detail_web_view_animation", 0);
    mDisableDetailFragmentPreload = sp.getInt("disable_detail_fragment_preload", 0);
    mUploadContactControl = sp.getLong("contacts_collect_version", 0L);
    mRequestMobileDelay = sp.getInt("get_mobile_delay", 0);
    String s_mThirdPartyLoginConfig = sp.getString("login_entry_list", "");
    // If the stored string is absent or empty, parsing is skipped and the field keeps its current
    // value, which is null on a new object.
    if (!TextUtils.isEmpty(s_mThirdPartyLoginConfig)) {
      try {
        // Malformed JSON is swallowed here, so a corrupt stored value also leaves the previous
        // array in place instead of failing the load.
        mThirdPartyLoginConfig = new JSONArray(s_mThirdPartyLoginConfig);
      } catch (JSONException ignored) {
      }
    }
    mDisableDelayFinish = sp.getInt("disable_delay_finish", 0);
    mDisableDetail302Check = sp.getInt("disable_detail_302_check", 0);
    mLargeImageDialogController = sp.getInt("large_image_dialog_repeat_enabled", 1);
    mH5Settings = sp.getString("h5_settings", "");
    mPlayVideoInFeed = sp.getInt("tt_lite_play_video_in_feed", 0);
    mSingleImageGravityChange = sp.getInt("tt_lite_single_image_gravity", 0);
    mFeedCellSpacingChange = sp.getInt("tt_lite_feed_cell_spacing", 1);
    mVideoCellChange = sp.getInt("tt_lite_video_cell_spacing", 1);
    mSubChannelItem = sp.getInt("tt_lite_sub_channel", 0);
    mPreloadFeed = sp.getInt("preload_feed", 1);
    mLaunchDelayTime = sp.getLong("tt_launch_delay_time", 0L);
    // Only the raw string is kept here; getSafeDomainList parses it into a list when first asked.
    mSafeDomainListString = sp.getString("tt_safe_domain_list", "");
    mTTEngineEnable = sp.getInt("tt_lite_ttengine_enable", 1);
    mTTPlayerEnable = sp.getInt("tt_lite_ttplayer_enable", 1);
    mTTPlayerIPEnable = sp.getInt("tt_lite_ttplayer_inter_process_enable", 0);
    mRefreshStrategy = sp.getInt("tt_lite_refresh_strategy", 0);
    String s_mAllowedSchemeArray = sp.getString("tt_landing_page_scheme_white_list", "");
    if (!TextUtils.isEmpty(
        s_mAllowedSchemeArray)) {
      try {
        mAllowedSchemeArray = new JSONArray(s_mAllowedSchemeArray);
      } catch (JSONException ignored) {
      }
    }
  }

  /**
   * Every key written here is read back by loadData with the same type (int, long or String), so a
   * putInt/getLong mismatch would throw on the next load.
   */
  @Override
  public void saveData(SharedPreferences.Editor edit) {
    super.saveData(edit);
    edit.putInt("is_refresh_button_shown", mShowRefreshButton);
    edit.putInt("wap_blank_monitor_seconds", mWapMonitorSeconds);
    edit.putInt("disable_detail_web_view_animation", mDisableDetailWebViewAnimation);
    edit.putInt("disable_detail_fragment_preload", mDisableDetailFragmentPreload);
    edit.putLong("contacts_collect_version", mUploadContactControl);
    edit.putInt("get_mobile_delay", mRequestMobileDelay);
    // A null array is written as the empty string, which loadData skips, so null survives a
    // save/load round trip.
    edit.putString("login_entry_list", mThirdPartyLoginConfig != null ? mThirdPartyLoginConfig.toString() : "");
    edit.putInt("disable_delay_finish", mDisableDelayFinish);
    edit.putInt("disable_detail_302_check", mDisableDetail302Check);
    edit.putInt("large_image_dialog_repeat_enabled", mLargeImageDialogController);
    edit.putString("h5_settings", mH5Settings);
    edit.putInt("tt_lite_play_video_in_feed", mPlayVideoInFeed);
    edit.putInt("tt_lite_single_image_gravity", mSingleImageGravityChange);
    edit.putInt("tt_lite_feed_cell_spacing", mFeedCellSpacingChange);
    edit.putInt("tt_lite_video_cell_spacing", mVideoCellChange);
    edit.putInt("tt_lite_sub_channel", mSubChannelItem);
    edit.putInt("preload_feed", mPreloadFeed);
    edit.putLong("tt_launch_delay_time", mLaunchDelayTime);
    edit.putString("tt_safe_domain_list", mSafeDomainListString);
    edit.putInt("tt_lite_ttengine_enable", mTTEngineEnable);
    edit.putInt("tt_lite_ttplayer_enable", mTTPlayerEnable);
    edit.putInt("tt_lite_ttplayer_inter_process_enable", mTTPlayerIPEnable);
    edit.putInt("tt_lite_refresh_strategy", mRefreshStrategy);
    edit.putString("tt_landing_page_scheme_white_list", mAllowedSchemeArray != null ? mAllowedSchemeArray.toString() : "");
  }

  @Override
  public boolean tryUpdateAppSetting(JSONObject jo) {
    // The base call updates the global signature-check flag and drops the cached safe-domain list
    // before any field is compared. Its false return seeds result.
    final boolean superResult = super.tryUpdateAppSetting(jo);
    boolean result = superResult;
    // Each block follows the same rule: an absent key leaves the field untouched, and a present
    // key overwrites it and sets result only when the value differs. For example,
    // {"is_refresh_button_shown":0} with the field at 1 sets it to 0 and returns true, and sending
    // it again returns false. optInt yields 0 for a value that is not numeric.
    if (jo.has("is_refresh_button_shown")){
      int t_mShowRefreshButton = jo.optInt("is_refresh_button_shown");
      if(t_mShowRefreshButton != mShowRefreshButton) {
        mShowRefreshButton = t_mShowRefreshButton;
        result = true;
      }
    }
    if (jo.has("wap_blank_monitor_seconds")) {
      int t_mWapMonitorSeconds = jo.optInt("wap_blank_monitor_seconds");
      if (t_mWapMonitorSeconds != mWapMonitorSeconds) {
        mWapMonitorSeconds = t_mWapMonitorSeconds;
        result = true;
      }
    }
    if (jo.has("disable_detail_web_view_animation")) {
      int t_mDisableDetailWebViewAnimation = jo.optInt("disable_detail_web_view_animation");
      if (t_mDisableDetailWebViewAnimation != mDisableDetailWebViewAnimation) {
        mDisableDetailWebViewAnimation = t_mDisableDetailWebViewAnimation;
        result = true;
      }
    }
    if (jo.has("disable_detail_fragment_preload")) {
      int t_mDisableDetailFragmentPreload = jo.optInt("disable_detail_fragment_preload");
      if (t_mDisableDetailFragmentPreload != mDisableDetailFragmentPreload) {
        mDisableDetailFragmentPreload = t_mDisableDetailFragmentPreload;
        result = true;
      }
    }
    if (jo.has("contacts_collect_version")) {
      long t_mUploadContactControl = jo.optLong("contacts_collect_version");
      if (t_mUploadContactControl != mUploadContactControl) {
        mUploadContactControl = t_mUploadContactControl;
        result = true;
      }
    }
    if (jo.has("get_mobile_delay")) {
      int t_mRequestMobileDelay = jo.optInt("get_mobile_delay");
      if (t_mRequestMobileDelay != mRequestMobileDelay) {
        mRequestMobileDelay = t_mRequestMobileDelay;
        result = true;
      }
    }
    if (jo.has("login_entry_list")) {
      // optJSONArray gives null when the value is not an array, so a string or JSON null here
      // clears the field. jsonEquals decides whether that counts as a change.
      JSONArray t_mThirdPartyLoginConfig = jo.optJSONArray("login_entry_list");
      if (!jsonEquals(t_mThirdPartyLoginConfig, mThirdPartyLoginConfig)) {
        mThirdPartyLoginConfig = t_mThirdPartyLoginConfig;
        result = true;
      }
    }
    if (jo.has("disable_delay_finish")) {
      int t_mDisableDelayFinish = jo.optInt("disable_delay_finish");
      if (t_mDisableDelayFinish != mDisableDelayFinish) {
        mDisableDelayFinish = t_mDisableDelayFinish;
        result = true;
      }
    }
    if (jo.has("disable_detail_302_check")) {
      int t_mDisableDetail302Check = jo.optInt("disable_detail_302_check");
      if (t_mDisableDetail302Check != mDisableDetail302Check) {
        mDisableDetail302Check = t_mDisableDetail302Check;
        result = true;
      }
    }
    if (jo.has("large_image_dialog_repeat_enabled")) {
      int t_mLargeImageDialogController = jo.optInt("large_image_dialog_repeat_enabled");
      if (t_mLargeImageDialogController != mLargeImageDialogController) {
        mLargeImageDialogController = t_mLargeImageDialogController;
        result = true;
      }
    }
    // This field and the interval below have no loadData/saveData entries, so a value merged here
    // is lost when the object is rebuilt from preferences.
    if (jo.has("first_refresh_tips")) {
      int t_mFirstRefreshTips = jo.optInt("first_refresh_tips");
      if (t_mFirstRefreshTips != mFirstRefreshTips) {
        mFirstRefreshTips = t_mFirstRefreshTips;
        result = true;
      }
    }
    if (jo.has("first_refresh_tips_interval")) {
      int t_mFirstRefreshTipsInterval = jo.optInt("first_refresh_tips_interval");
      if (t_mFirstRefreshTipsInterval != mFirstRefreshTipsInterval) {
        mFirstRefreshTipsInterval = t_mFirstRefreshTipsInterval;
        result = true;
      }
    }
    if (jo.has("h5_settings")) {
      String t_mH5Settings = jo.optString("h5_settings");
      // The incoming string goes on the left, so a field that is still null is treated as a change
      // instead of throwing.
      if (!t_mH5Settings.equals(mH5Settings)) {
        mH5Settings = t_mH5Settings;
        result = true;
      }
    }
    if (jo.has("tt_lite_play_video_in_feed")) {
      int t_mPlayVideoInFeed = jo.optInt("tt_lite_play_video_in_feed");
      if (t_mPlayVideoInFeed != mPlayVideoInFeed) {
        mPlayVideoInFeed = t_mPlayVideoInFeed;
        result = true;
      }
    }
    if (jo.has("tt_lite_single_image_gravity")) {
      int t_mSingleImageGravityChange = jo.optInt("tt_lite_single_image_gravity");
      if (t_mSingleImageGravityChange != mSingleImageGravityChange) {
        mSingleImageGravityChange = t_mSingleImageGravityChange;
        result = true;
      }
    }
    if (jo.has("tt_lite_feed_cell_spacing")) {
      int t_mFeedCellSpacingChange = jo.optInt("tt_lite_feed_cell_spacing");
      if (t_mFeedCellSpacingChange != mFeedCellSpacingChange) {
        mFeedCellSpacingChange = t_mFeedCellSpacingChange;
        result = true;
      }
    }
    if (jo.has("tt_lite_video_cell_spacing")) {
      int t_mVideoCellChange = jo.optInt("tt_lite_video_cell_spacing");
      if (t_mVideoCellChange != mVideoCellChange) {
        mVideoCellChange = t_mVideoCellChange;
        result = true;
      }
    }
    if (jo.has("tt_lite_sub_channel")) {
      int t_mSubChannelItem = jo.optInt("tt_lite_sub_channel");
      if (t_mSubChannelItem != mSubChannelItem) {
        mSubChannelItem = t_mSubChannelItem;
        result = true;
      }
    }
    if (jo.has("preload_feed")) {
      int t_mPreloadFeed = jo.optInt("preload_feed");
      if (t_mPreloadFeed != mPreloadFeed) {
        mPreloadFeed = t_mPreloadFeed;
        result = true;
      }
    }
    if (jo.has("tt_launch_delay_time")) {
      long t_mLaunchDelayTime = jo.optLong("tt_launch_delay_time");
      if (t_mLaunchDelayTime != mLaunchDelayTime) {
        mLaunchDelayTime = t_mLaunchDelayTime;
        result = true;
      }
    }
    // No need to reset the parsed domain cache here; the base call has already done that for every
    // update.
    if (jo.has("tt_safe_domain_list")) {
      String t_mSafeDomainListString = jo.optString("tt_safe_domain_list");
      if (!t_mSafeDomainListString.equals(mSafeDomainListString)) {
        mSafeDomainListString = t_mSafeDomainListString;
        result = true;
      }
    }
    if (jo.has("tt_lite_ttengine_enable")) {
      int t_mTTEngineEnable = jo.optInt("tt_lite_ttengine_enable");
      if (t_mTTEngineEnable != mTTEngineEnable) {
        mTTEngineEnable = t_mTTEngineEnable;
        result = true;
      }
    }
    if (jo.has("tt_lite_ttplayer_enable")) {
      int t_mTTPlayerEnable = jo.optInt("tt_lite_ttplayer_enable");
      if (t_mTTPlayerEnable != mTTPlayerEnable) {
        mTTPlayerEnable = t_mTTPlayerEnable;
        result = true;
      }
    }
    if (jo.has("tt_lite_ttplayer_inter_process_enable")) {
      int t_mTTPlayerIPEnable = jo.optInt("tt_lite_ttplayer_inter_process_enable");
      if (t_mTTPlayerIPEnable != mTTPlayerIPEnable) {
        mTTPlayerIPEnable = t_mTTPlayerIPEnable;
        result = true;
      }
    }
    if (jo.has("tt_lite_refresh_strategy")) {
      int t_mRefreshStrategy = jo.optInt("tt_lite_refresh_strategy");
      if (t_mRefreshStrategy != mRefreshStrategy) {
        mRefreshStrategy = t_mRefreshStrategy;
        result = true;
      }
    }
    if (jo.has("tt_landing_page_scheme_white_list")) {
      JSONArray t_mAllowedSchemeArray = jo.optJSONArray("tt_landing_page_scheme_white_list");
      if (!jsonEquals(t_mAllowedSchemeArray, mAllowedSchemeArray)) {
        mAllowedSchemeArray = t_mAllowedSchemeArray;
        result = true;
      }
    }
    // True when the base call reported a change or any single field changed in value.
    return result;
  }

  /**
   * Compares two JSON values by identity, then by null-ness, then by their serialized text. The
   * XOR returns false when exactly one side is null; both null is already caught by a == b. The
   * text comparison is order-sensitive: ["a","b"] and ["a","b"] in separate objects are equal, but
   * ["a","b"] and ["b","a"] are not.
   */
  private boolean jsonEquals(Object a, Object b) {
    return a == b || (!(a == null ^ b == null) && a.toString().equals(b.toString()));
  }
}
