/*
 * Maps each persisted setting field of AbSettings to a fixed string key and moves it between
 * SharedPreferences and a settings JSON object. loadData reads the fields, saveData writes them,
 * and tryUpdateAppSetting merges a JSON payload into them. Each method first calls its AbSettings
 * counterpart, then handles the fields in a fixed sequence. The key names and value types must
 * match across all three methods, or a value will not survive a save-and-load cycle. Int, boolean
 * and string fields are stored directly, and JSONObject fields are stored as their text, with null
 * saved as an empty string that loadData then skips.
 */
package com.ss.android.article.base.app.setting;

import android.content.SharedPreferences;
import android.support.annotation.Keep;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

@Keep
public class AbSettings$$Impl extends AbSettings {
    /**
     * Reads every field, using the literal default when a key has never been stored, so a fresh
     * install gets values such as 1 for image loading on 4G and 3 for the applog mask. Fields
     * derived from the JSON settings are not touched here; AbSettings.afterLoadAppSetting fills
     * them.
     */
    @Override
    public void loadData(SharedPreferences sp) {
        super.loadData(sp);
        // Most flag ints default to 0, which their AbSettings getters read as off.
        this.mIsGalleryFlat = sp.getInt("is_gallery_laied_flat", 0);
        this.mIsShowWatermark = sp.getInt("is_show_watermark", 0);
        this.mIsVideoMultiResolutionEnabled = sp.getInt("video_multi_resolution_enabled", 0);
        this.mIsVideoDiagnosisEnabled = sp.getInt("video_play_diagnosis_enabled", 0);
        this.mIsVideoRelatedButtonEnabled = sp.getInt("video_detail_comment_button_new", 0);
        this.mIsVideoDetailRelatedBackStackEnabled = sp.getInt("video_detail_related_back_stack", 0);
        this.videoRecDetailAd = sp.getInt("video_rec_detail_ad", 0);
        // Defaults to 1 instead of 0, so with nothing stored isLoadImage4G() returns true; the
        // other keys read with 1 below work the same way.
        this.mIsLoadImage4G = sp.getInt("is_show_big_image_4g", 1);
        this.mEnableArticleRecord = sp.getInt("article_read_position_enable", 1);
        this.mIsEnableImmeresedStatusBar = sp.getInt("enable_lite_immersed_status_bar", 1);
        this.mIsFeedBackWithVideoLog = sp.getInt("feed_back_with_video_log", 0);
        // A plain int rather than a flag; the default 0 is handed out unchanged by
        // getTcpReadTimeOut().
        this.mTcpReadTimeOut = sp.getInt("tcp_read_time_out", 0);
        this.mOpenVideoCdnStatistics = sp.getInt("video_cdn_statistics", 0);
        this.mOpenVideoCdnIpEnable = sp.getInt("video_cdn_module_enable", 0);
        this.mIsTitleBold = sp.getInt("bold_font_flag", 0);
        this.mVideoFixOnLineQuestionFlag = sp.getInt("open_video_fix_online_question", 1);
        this.mFixLoadMore = sp.getInt("fix_load_more", 1);
        this.mRefreshGuideInterval = sp.getInt("user_refresh_guide_interval", 0);
        this.mUserRefreshGuideType = sp.getInt("user_refresh_guide_type", 0);
        this.mVideoFinishNewUI = sp.getInt("video_finish_new_ui", 1);
        this.mPersisitVivoMultiWindow = sp.getInt("persist_vivo_multi_window", 1);
        this.mVideoUseIpUrl = sp.getInt("video_use_ip_url", 0);
        // Kept as raw JSON text; "{}" parses to an empty object, so the lazy parse in AbSettings
        // leaves both auto-play flags false and the count at -1.
        this.mVideoAutoPlay = sp.getString("tt_lite_video_auto_play", "{}");
        this.mUpdateJs = sp.getInt("tt_lite_update_js", 0);
        // Default 3 sets both low bits, so with nothing stored isAppLogOld, isAppLogNew and
        // isApplogStaging all return true.
        this.mApplogEvent = sp.getInt("tt_lite_applog_event", 3);
        this.mShareWay = sp.getInt("tt_lite_share_way", 0);
        this.mPushTrackEnable = sp.getInt("push_track_enable", 0);
        this.mPushUseClickTrack = sp.getInt("push_use_click_track", 0);
        this.mQzoneShareDisabled = sp.getInt("qzone_share_disabled", 0);
        // The key name differs from the field name; saveData and tryUpdateAppSetting use this same
        // key, and that shared key is what lets the value round-trip.
        this.mSwipeBackEnabled = sp.getInt("is_gallery_up_return", 1);
        this.mLoadImageWhenFling = sp.getInt("tt_lite_fling_load_image", 0);
        this.mEnableLoginTipWhenFirstFavor = sp.getInt("tt_lite_first_favor_unlogin", 1);
        // JSON settings are stored as text. An empty string, which saveData writes for a null
        // object, leaves the field as it was, which is null on a new instance.
        String backPressedJson = sp.getString("tt_main_back_pressed_refresh_setting", "");
        if (!TextUtils.isEmpty(backPressedJson)) {
            try {
                // Malformed text is swallowed by the empty catch, so the field keeps its previous
                // value and the remaining keys still load.
                this.mMainBackPressedRefreshSettings = new JSONObject(backPressedJson);
            } catch (JSONException e) {
            }
        }
        String feedRefreshJson = sp.getString("tt_feed_refresh_settings", "");
        if (!TextUtils.isEmpty(feedRefreshJson)) {
            try {
                this.mFeedRefreshSettingsJson = new JSONObject(feedRefreshJson);
            } catch (JSONException e) {
            }
        }
        this.mSSLoadingViewStyle = sp.getInt("tt_lite_refresh_loading_view_style", 0);
        this.mLaunchOptFlag = sp.getInt("tt_lite_launch_opt_flag", 0);
        String silenceRefreshJson = sp.getString("tt_lite_silence_refresh", "");
        if (!TextUtils.isEmpty(silenceRefreshJson)) {
            try {
                this.mSilenceRefreshSettings = new JSONObject(silenceRefreshJson);
            } catch (JSONException e) {
            }
        }
        // Unlike most switches, this one is stored as a real boolean, so saveData must keep using
        // putBoolean. Reading it with getBoolean after an int was written under the key would
        // throw ClassCastException.
        this.mFeedPreDrawEnable = sp.getBoolean("tt_lite_feed_righttitle_predraw_enable", false);
        this.mWebSearchEnable = sp.getInt("tt_lite_web_search_enable", 0);
        String searchRecommendJson = sp.getString("tt_lite_search_recommend_enable", "");
        if (!TextUtils.isEmpty(searchRecommendJson)) {
            try {
                this.mSearchRecommendSettings = new JSONObject(searchRecommendJson);
            } catch (JSONException e) {
            }
        }
        this.isFirstFeed = sp.getBoolean("tt_lite_image_first_feed", false);
        // Defaults to true, the only boolean read here whose default is on.
        this.isHideFeed = sp.getBoolean("tt_lite_image_hide_feed", true);
        this.mLockScreenEnable = sp.getInt("tt_majia_lockscreen_enable", 0);
        // A string with an empty default, handed out unchanged by getShangtangLic().
        this.mShangtangLic = sp.getString("tt_lite_image_shangtang_lic", "");
    }

    /**
     * Writes every field back under the same keys and types that loadData reads. It only queues
     * the edits on the editor; committing or applying them is up to the caller.
     */
    @Override
    public void saveData(SharedPreferences.Editor editor) {
        super.saveData(editor);
        editor.putInt("is_gallery_laied_flat", this.mIsGalleryFlat);
        editor.putInt("is_show_watermark", this.mIsShowWatermark);
        editor.putInt("video_multi_resolution_enabled", this.mIsVideoMultiResolutionEnabled);
        editor.putInt("video_play_diagnosis_enabled", this.mIsVideoDiagnosisEnabled);
        editor.putInt("video_detail_comment_button_new", this.mIsVideoRelatedButtonEnabled);
        editor.putInt("video_detail_related_back_stack", this.mIsVideoDetailRelatedBackStackEnabled);
        editor.putInt("video_rec_detail_ad", this.videoRecDetailAd);
        editor.putInt("is_show_big_image_4g", this.mIsLoadImage4G);
        editor.putInt("article_read_position_enable", this.mEnableArticleRecord);
        editor.putInt("enable_lite_immersed_status_bar", this.mIsEnableImmeresedStatusBar);
        editor.putInt("feed_back_with_video_log", this.mIsFeedBackWithVideoLog);
        editor.putInt("tcp_read_time_out", this.mTcpReadTimeOut);
        editor.putInt("video_cdn_statistics", this.mOpenVideoCdnStatistics);
        editor.putInt("video_cdn_module_enable", this.mOpenVideoCdnIpEnable);
        editor.putInt("bold_font_flag", this.mIsTitleBold);
        editor.putInt("open_video_fix_online_question", this.mVideoFixOnLineQuestionFlag);
        editor.putInt("fix_load_more", this.mFixLoadMore);
        editor.putInt("user_refresh_guide_interval", this.mRefreshGuideInterval);
        editor.putInt("user_refresh_guide_type", this.mUserRefreshGuideType);
        editor.putInt("video_finish_new_ui", this.mVideoFinishNewUI);
        editor.putInt("persist_vivo_multi_window", this.mPersisitVivoMultiWindow);
        editor.putInt("video_use_ip_url", this.mVideoUseIpUrl);
        // Written as raw text, so when tryUpdateAppSetting has replaced it, the next loadData sees
        // the new text.
        editor.putString("tt_lite_video_auto_play", this.mVideoAutoPlay);
        editor.putInt("tt_lite_update_js", this.mUpdateJs);
        editor.putInt("tt_lite_applog_event", this.mApplogEvent);
        editor.putInt("tt_lite_share_way", this.mShareWay);
        editor.putInt("push_track_enable", this.mPushTrackEnable);
        editor.putInt("push_use_click_track", this.mPushUseClickTrack);
        editor.putInt("qzone_share_disabled", this.mQzoneShareDisabled);
        editor.putInt("is_gallery_up_return", this.mSwipeBackEnabled);
        editor.putInt("tt_lite_fling_load_image", this.mLoadImageWhenFling);
        editor.putInt("tt_lite_first_favor_unlogin", this.mEnableLoginTipWhenFirstFavor);
        // A null object is written as "" so that loadData's isEmpty check skips it. Otherwise
        // toString() gives the JSON text that loadData parses back into an object.
        editor.putString("tt_main_back_pressed_refresh_setting", this.mMainBackPressedRefreshSettings == null ? "" : this.mMainBackPressedRefreshSettings.toString());
        editor.putString("tt_feed_refresh_settings", this.mFeedRefreshSettingsJson == null ? "" : this.mFeedRefreshSettingsJson.toString());
        editor.putInt("tt_lite_refresh_loading_view_style", this.mSSLoadingViewStyle);
        editor.putInt("tt_lite_launch_opt_flag", this.mLaunchOptFlag);
        editor.putString("tt_lite_silence_refresh", this.mSilenceRefreshSettings == null ? "" : this.mSilenceRefreshSettings.toString());
        // Boolean keys use putBoolean to match getBoolean in loadData; changing only one side
        // breaks the read.
        editor.putBoolean("tt_lite_feed_righttitle_predraw_enable", this.mFeedPreDrawEnable);
        editor.putInt("tt_lite_web_search_enable", this.mWebSearchEnable);
        editor.putString("tt_lite_search_recommend_enable", this.mSearchRecommendSettings == null ? "" : this.mSearchRecommendSettings.toString());
        editor.putBoolean("tt_lite_image_first_feed", this.isFirstFeed);
        editor.putBoolean("tt_lite_image_hide_feed", this.isHideFeed);
        editor.putInt("tt_majia_lockscreen_enable", this.mLockScreenEnable);
        editor.putString("tt_lite_image_shangtang_lic", this.mShangtangLic);
    }

    /**
     * For each known key present, reads the value with the opt getter that matches the field's
     * type. It assigns the value only if it differs and returns true when at least one field
     * changed. Keys absent from the payload leave their fields alone, so a partial payload updates
     * only what it names. The argument must be non-null, because has() is called on it directly.
     */
    @Override
    public boolean tryUpdateAppSetting(JSONObject appSettingJson) {
        // The base version returns false, so the result depends only on the checks below.
        boolean changed = super.tryUpdateAppSetting(appSettingJson);
        // has() separates a missing key from one holding 0. Without it, optInt would return 0 for
        // a missing key and switch the setting off.
        if (appSettingJson.has("is_gallery_laied_flat")) {
            // optInt converts numeric strings, so "1" and 1 both give 1; a value that is not a
            // number gives 0.
            int value = appSettingJson.optInt("is_gallery_laied_flat");
            // Example: stored 0 and payload 1 sets the field and marks the update as changed;
            // stored 1 and payload 1 changes nothing.
            if (value != this.mIsGalleryFlat) {
                this.mIsGalleryFlat = value;
                changed = true;
            }
        }
        if (appSettingJson.has("is_show_watermark")) {
            int value = appSettingJson.optInt("is_show_watermark");
            if (value != this.mIsShowWatermark) {
                this.mIsShowWatermark = value;
                changed = true;
            }
        }
        if (appSettingJson.has("video_multi_resolution_enabled")) {
            int value = appSettingJson.optInt("video_multi_resolution_enabled");
            if (value != this.mIsVideoMultiResolutionEnabled) {
                this.mIsVideoMultiResolutionEnabled = value;
                changed = true;
            }
        }
        if (appSettingJson.has("video_play_diagnosis_enabled")) {
            int value = appSettingJson.optInt("video_play_diagnosis_enabled");
            if (value != this.mIsVideoDiagnosisEnabled) {
                this.mIsVideoDiagnosisEnabled = value;
                changed = true;
            }
        }
        if (appSettingJson.has("video_detail_comment_button_new")) {
            int value = appSettingJson.optInt("video_detail_comment_button_new");
            if (value != this.mIsVideoRelatedButtonEnabled) {
                this.mIsVideoRelatedButtonEnabled = value;
                changed = true;
            }
        }
        if (appSettingJson.has("video_detail_related_back_stack")) {
            int value = appSettingJson.optInt("video_detail_related_back_stack");
            if (value != this.mIsVideoDetailRelatedBackStackEnabled) {
                this.mIsVideoDetailRelatedBackStackEnabled = value;
                changed = true;
            }
        }
        if (appSettingJson.has("video_rec_detail_ad")) {
            int value = appSettingJson.optInt("video_rec_detail_ad");
            if (value != this.videoRecDetailAd) {
                this.videoRecDetailAd = value;
                changed = true;
            }
        }
        if (appSettingJson.has("is_show_big_image_4g")) {
            int value = appSettingJson.optInt("is_show_big_image_4g");
            if (value != this.mIsLoadImage4G) {
                this.mIsLoadImage4G = value;
                changed = true;
            }
        }
        if (appSettingJson.has("article_read_position_enable")) {
            int value = appSettingJson.optInt("article_read_position_enable");
            if (value != this.mEnableArticleRecord) {
                this.mEnableArticleRecord = value;
                changed = true;
            }
        }
        if (appSettingJson.has("enable_lite_immersed_status_bar")) {
            int value = appSettingJson.optInt("enable_lite_immersed_status_bar");
            if (value != this.mIsEnableImmeresedStatusBar) {
                this.mIsEnableImmeresedStatusBar = value;
                changed = true;
            }
        }
        if (appSettingJson.has("feed_back_with_video_log")) {
            int value = appSettingJson.optInt("feed_back_with_video_log");
            if (value != this.mIsFeedBackWithVideoLog) {
                this.mIsFeedBackWithVideoLog = value;
                changed = true;
            }
        }
        // Any int the payload sends is stored as is; no range check is applied.
        if (appSettingJson.has("tcp_read_time_out")) {
            int value = appSettingJson.optInt("tcp_read_time_out");
            if (value != this.mTcpReadTimeOut) {
                this.mTcpReadTimeOut = value;
                changed = true;
            }
        }
        if (appSettingJson.has("video_cdn_statistics")) {
            int value = appSettingJson.optInt("video_cdn_statistics");
            if (value != this.mOpenVideoCdnStatistics) {
                this.mOpenVideoCdnStatistics = value;
                changed = true;
            }
        }
        if (appSettingJson.has("video_cdn_module_enable")) {
            int value = appSettingJson.optInt("video_cdn_module_enable");
            if (value != this.mOpenVideoCdnIpEnable) {
                this.mOpenVideoCdnIpEnable = value;
                changed = true;
            }
        }
        if (appSettingJson.has("bold_font_flag")) {
            int value = appSettingJson.optInt("bold_font_flag");
            if (value != this.mIsTitleBold) {
                this.mIsTitleBold = value;
                changed = true;
            }
        }
        if (appSettingJson.has("open_video_fix_online_question")) {
            int value = appSettingJson.optInt("open_video_fix_online_question");
            if (value != this.mVideoFixOnLineQuestionFlag) {
                this.mVideoFixOnLineQuestionFlag = value;
                changed = true;
            }
        }
        if (appSettingJson.has("fix_load_more")) {
            int value = appSettingJson.optInt("fix_load_more");
            if (value != this.mFixLoadMore) {
                this.mFixLoadMore = value;
                changed = true;
            }
        }
        // Also stored without bounds, so a negative interval is kept as sent.
        if (appSettingJson.has("user_refresh_guide_interval")) {
            int value = appSettingJson.optInt("user_refresh_guide_interval");
            if (value != this.mRefreshGuideInterval) {
                this.mRefreshGuideInterval = value;
                changed = true;
            }
        }
        if (appSettingJson.has("user_refresh_guide_type")) {
            int value = appSettingJson.optInt("user_refresh_guide_type");
            if (value != this.mUserRefreshGuideType) {
                this.mUserRefreshGuideType = value;
                changed = true;
            }
        }
        if (appSettingJson.has("video_finish_new_ui")) {
            int value = appSettingJson.optInt("video_finish_new_ui");
            if (value != this.mVideoFinishNewUI) {
                this.mVideoFinishNewUI = value;
                changed = true;
            }
        }
        if (appSettingJson.has("persist_vivo_multi_window")) {
            int value = appSettingJson.optInt("persist_vivo_multi_window");
            if (value != this.mPersisitVivoMultiWindow) {
                this.mPersisitVivoMultiWindow = value;
                changed = true;
            }
        }
        if (appSettingJson.has("video_use_ip_url")) {
            int value = appSettingJson.optInt("video_use_ip_url");
            if (value != this.mVideoUseIpUrl) {
                this.mVideoUseIpUrl = value;
                changed = true;
            }
        }
        if (appSettingJson.has("tt_lite_video_auto_play")) {
            // optString turns non-string values into text, so an object sent under this key is
            // stored and compared as its serialized form.
            String value = appSettingJson.optString("tt_lite_video_auto_play");
            // value comes from optString and is not null, so equals can be called on it even when
            // the field is null. A null field compares unequal and is replaced.
            if (!value.equals(this.mVideoAutoPlay)) {
                this.mVideoAutoPlay = value;
                changed = true;
            }
        }
        if (appSettingJson.has("tt_lite_update_js")) {
            int value = appSettingJson.optInt("tt_lite_update_js");
            if (value != this.mUpdateJs) {
                this.mUpdateJs = value;
                changed = true;
            }
        }
        // Any int is accepted for the applog mask, but AbSettings tests only its two low bits, so
        // 7 behaves like 3.
        if (appSettingJson.has("tt_lite_applog_event")) {
            int value = appSettingJson.optInt("tt_lite_applog_event");
            if (value != this.mApplogEvent) {
                this.mApplogEvent = value;
                changed = true;
            }
        }
        if (appSettingJson.has("push_track_enable")) {
            int value = appSettingJson.optInt("push_track_enable");
            if (value != this.mPushTrackEnable) {
                this.mPushTrackEnable = value;
                changed = true;
            }
        }
        if (appSettingJson.has("push_use_click_track")) {
            int value = appSettingJson.optInt("push_use_click_track");
            if (value != this.mPushUseClickTrack) {
                this.mPushUseClickTrack = value;
                changed = true;
            }
        }
        if (appSettingJson.has("qzone_share_disabled")) {
            int value = appSettingJson.optInt("qzone_share_disabled");
            if (value != this.mQzoneShareDisabled) {
                this.mQzoneShareDisabled = value;
                changed = true;
            }
        }
        // This block comes later than in loadData, but the order does not matter because each
        // block touches only its own field.
        if (appSettingJson.has("tt_lite_share_way")) {
            int value = appSettingJson.optInt("tt_lite_share_way");
            if (value != this.mShareWay) {
                this.mShareWay = value;
                changed = true;
            }
        }
        if (appSettingJson.has("is_gallery_up_return")) {
            int value = appSettingJson.optInt("is_gallery_up_return");
            if (value != this.mSwipeBackEnabled) {
                this.mSwipeBackEnabled = value;
                changed = true;
            }
        }
        if (appSettingJson.has("tt_lite_fling_load_image")) {
            int value = appSettingJson.optInt("tt_lite_fling_load_image");
            if (value != this.mLoadImageWhenFling) {
                this.mLoadImageWhenFling = value;
                changed = true;
            }
        }
        if (appSettingJson.has("tt_lite_first_favor_unlogin")) {
            int value = appSettingJson.optInt("tt_lite_first_favor_unlogin");
            if (value != this.mEnableLoginTipWhenFirstFavor) {
                this.mEnableLoginTipWhenFirstFavor = value;
                changed = true;
            }
        }
        if (appSettingJson.has("tt_main_back_pressed_refresh_setting")) {
            // optJSONObject returns null when the value is not an object, JSON null included, so
            // such a payload clears the field; saveData then stores "" for it.
            JSONObject value = appSettingJson.optJSONObject("tt_main_back_pressed_refresh_setting");
            // Compared by serialized text through jsonEquals, so a payload with the same content
            // leaves the field and the result unchanged.
            if (!jsonEquals(value, this.mMainBackPressedRefreshSettings)) {
                this.mMainBackPressedRefreshSettings = value;
                changed = true;
            }
        }
        if (appSettingJson.has("tt_feed_refresh_settings")) {
            JSONObject value = appSettingJson.optJSONObject("tt_feed_refresh_settings");
            if (!jsonEquals(value, this.mFeedRefreshSettingsJson)) {
                this.mFeedRefreshSettingsJson = value;
                changed = true;
            }
        }
        if (appSettingJson.has("tt_lite_refresh_loading_view_style")) {
            int value = appSettingJson.optInt("tt_lite_refresh_loading_view_style");
            if (value != this.mSSLoadingViewStyle) {
                this.mSSLoadingViewStyle = value;
                changed = true;
            }
        }
        if (appSettingJson.has("tt_lite_launch_opt_flag")) {
            int value = appSettingJson.optInt("tt_lite_launch_opt_flag");
            if (value != this.mLaunchOptFlag) {
                this.mLaunchOptFlag = value;
                changed = true;
            }
        }
        if (appSettingJson.has("tt_lite_silence_refresh")) {
            JSONObject value = appSettingJson.optJSONObject("tt_lite_silence_refresh");
            if (!jsonEquals(value, this.mSilenceRefreshSettings)) {
                this.mSilenceRefreshSettings = value;
                changed = true;
            }
        }
        if (appSettingJson.has("tt_lite_feed_righttitle_predraw_enable")) {
            // optBoolean also accepts the strings "true" and "false"; any other value reads as
            // false.
            boolean value = appSettingJson.optBoolean("tt_lite_feed_righttitle_predraw_enable");
            if (value != this.mFeedPreDrawEnable) {
                this.mFeedPreDrawEnable = value;
                changed = true;
            }
        }
        if (appSettingJson.has("tt_lite_web_search_enable")) {
            int value = appSettingJson.optInt("tt_lite_web_search_enable");
            if (value != this.mWebSearchEnable) {
                this.mWebSearchEnable = value;
                changed = true;
            }
        }
        if (appSettingJson.has("tt_lite_search_recommend_enable")) {
            JSONObject value = appSettingJson.optJSONObject("tt_lite_search_recommend_enable");
            if (!jsonEquals(value, this.mSearchRecommendSettings)) {
                this.mSearchRecommendSettings = value;
                changed = true;
            }
        }
        if (appSettingJson.has("tt_lite_image_first_feed")) {
            boolean value = appSettingJson.optBoolean("tt_lite_image_first_feed");
            if (value != this.isFirstFeed) {
                this.isFirstFeed = value;
                changed = true;
            }
        }
        if (appSettingJson.has("tt_lite_image_hide_feed")) {
            boolean value = appSettingJson.optBoolean("tt_lite_image_hide_feed");
            if (value != this.isHideFeed) {
                this.isHideFeed = value;
                changed = true;
            }
        }
        if (appSettingJson.has("tt_majia_lockscreen_enable")) {
            int value = appSettingJson.optInt("tt_majia_lockscreen_enable");
            if (value != this.mLockScreenEnable) {
                this.mLockScreenEnable = value;
                changed = true;
            }
        }
        if (appSettingJson.has("tt_lite_image_shangtang_lic")) {
            String value = appSettingJson.optString("tt_lite_image_shangtang_lic");
            if (!value.equals(this.mShangtangLic)) {
                this.mShangtangLic = value;
                // This is the last block, so returning true at once gives the same result as
                // setting the flag and falling through.
                return true;
            }
        }
        // False when the payload only repeats values already held, or names none of the known
        // keys.
        return changed;
    }

    /**
     * Checks identity first, then compares toString text. Both null is equal through the identity
     * check, and exactly one null is unequal. Because the comparison uses text, key order matters:
     * objects parsed from {"a":1,"b":2} and {"b":2,"a":1} print differently and count as a change,
     * which costs one extra write.
     */
    private boolean jsonEquals(Object a, Object b) {
        if (a == b) {
            return true;
        }
        // == binds tighter than ^, and ^ tighter than ||, so this reads (exactly one is null) ||
        // (texts differ). When exactly one side is null, the || short-circuits before toString is
        // called.
        if (a == null ^ (b == null) || !a.toString().equals(b.toString())) {
            return false;
        }
        return true;
    }
}
