/*
 * Holds the app's server-driven switches as fields and exposes them through typed getters, some of
 * which implement the ISettings, StatusBarHelper.ImmersionSwitch, PushTrackConfig and
 * ShareConfigService interfaces. Fields marked @SettingKey are the ones AbSettings$$Impl loads,
 * saves and merges by key; the unmarked fields are derived or cached. The getters test ints as
 * flags (> 0, != 0 or == 1, depending on the getter) or as bit masks for the applog and share-way
 * settings. afterLoadAppSetting and afterUpdateAppSetting parse the JSON settings into plain
 * fields, while the video auto-play string is parsed lazily on first access.
 */
package com.ss.android.article.base.app.setting;

import android.content.SharedPreferences;
import android.support.annotation.Keep;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.article.common.setting.ISettings;
import com.bytedance.article.common.setting.SettingKey;
import com.ss.android.article.base.app.AppData;
import com.ss.android.common.util.StatusBarHelper;
import com.ss.android.newmedia.config.PushTrackConfig;
import com.ss.android.newmedia.service.ShareConfigService;

import org.json.JSONObject;

/**
 * Its own loadData, saveData and tryUpdateAppSetting do nothing, so a plain AbSettings instance
 * keeps every field at its declared initial value.
 */
@Keep
public class AbSettings implements ISettings, StatusBarHelper.ImmersionSwitch, PushTrackConfig, ShareConfigService {
    /**
     * Any positive value enables it; 0 and negative values do not.
     */
    public boolean videoRecForDetailAd() {
        return videoRecDetailAd > 0;
    }

    @SettingKey
    protected boolean mFeedPreDrawEnable;
    @SettingKey
    protected int mWebSearchEnable;
    /**
     * Persisted. parseSearchRecommendSettings copies two values from it into the unannotated
     * fields below, which are never stored themselves.
     */
    @SettingKey
    JSONObject mSearchRecommendSettings;
    protected boolean mSearchRecommendEnable;
    protected int mSearchRecommendNum;
    @SettingKey
    protected int mLockScreenEnable = 0;
    /**
     * Inverted: the default 0 gives true, and any non-zero value turns it off.
     */
    public boolean isUpdateJs() {
        return mUpdateJs == 0;
    }

    public int getApplogEvent() {
        return mApplogEvent;
    }

    /**
     * Tests bit 1 of the mask. Example: mask 2 gives false here, true in isAppLogNew and false in
     * isApplogStaging.
     */
    public boolean isAppLogOld() {
        return (mApplogEvent & 1) == 1;
    }

    public boolean isAppLogNew() {
        return (mApplogEvent & 2) == 2;
    }

    /**
     * Needs both low bits set, so whenever this is true, the two checks above are also true.
     */
    public boolean isApplogStaging() {
        return (mApplogEvent & 3) == 3;
    }

    @Override
    public boolean isStagingEnv() {
        return isApplogStaging();
    }

    @SettingKey
    int mPushTrackEnable;
    @SettingKey
    int mPushUseClickTrack;

    @Override
    public boolean isPushTrackEnabled() {
        return mPushTrackEnable > 0;
    }

    @Override
    public boolean isClickTrackEnabled() {
        return mPushUseClickTrack > 0;
    }

    /** The server's switch "qzone_share_disabled": the share dialogs leave out QZone when it is on. */
    @SettingKey
    int mQzoneShareDisabled;

    @Override
    public boolean isQzoneShareDisabled() {
        return mQzoneShareDisabled > 0;
    }

    //  展示类型。0=normal  1=top 2=bottom 4=videolist 8=videoplayer 16=video fragment
    public int getShareWay() {
        return mShareWay;
    }

    /**
     * True only when no bit is set. Mask 6 (2|4) enables bottom and video-list sharing and makes
     * this false.
     */
    public boolean isNormalShare() {
        return mShareWay == 0;
    }

    public boolean isTopShare() {
        return (mShareWay & 1) == 1;
    }

    public boolean isBottomShare() {
        return (mShareWay & 2) == 2;
    }

    public boolean isVideoListShare() {
        return (mShareWay & 4) == 4;
    }

    public boolean isVideoPlayerShare() {
        return (mShareWay & 8) == 8;
    }

    public boolean isVideoFragmentShare() {
        return (mShareWay & 16) == 16;
    }

    /**
     * Bit 32, beyond the bits listed at getShareWay.
     */
    public boolean isQQTopShare() {
        return (mShareWay & 32) == 32;
    }

    public boolean isPersistVivoMultiWindow() {
        return mPersisitVivoMultiWindow != 0;
    }

    public boolean isUseVideoFinishNewUI() {
        return mVideoFinishNewUI != 0;
    }

    public boolean isGalleryFlat() {
        return mIsGalleryFlat != 0;
    }

    @SettingKey
    protected boolean isFirstFeed;
    @SettingKey
    protected boolean isHideFeed;

    public boolean isFirstFeed() {
        return isFirstFeed;
    }

    public boolean isHideFeed() {
        return isHideFeed;
    }

    public boolean isVideoMultiResolutionEnabled() {
        return mIsVideoMultiResolutionEnabled > 0;
    }

    public boolean isVideoDiagnosisEnabled() {
        return mIsVideoDiagnosisEnabled > 0;
    }

    public boolean isVideoDetailRelatedButtonEnabled() {
        return mIsVideoRelatedButtonEnabled > 0;
    }

    public boolean isTitleBold() {
        return mIsTitleBold > 0;
    }

    public boolean isLoadImage4G() {
        return mIsLoadImage4G > 0;
    }

    @Override
    public boolean isEnableImmersedStatusBar() {
        return mIsEnableImmeresedStatusBar > 0;
    }

    public int getRefreshGuideInterval() {
        return mRefreshGuideInterval;
    }

    /**
     * Only exactly 1 enables it, whereas many other flags here accept any positive or non-zero
     * value; a payload of 2 turns it off.
     */
    public boolean isSwipeBackEnabled() {
        return mSwipeBackEnabled == 1;
    }

    public boolean isVideoDetailRelatedBackStackEnabled() {
        return mIsVideoDetailRelatedBackStackEnabled > 0;
    }

    /**
     * Left empty; AbSettings$$Impl supplies the key-by-key logic for this hook and the two below.
     */
    @Override
    public void loadData(SharedPreferences preferences) {
    }

    @Override
    public void saveData(SharedPreferences.Editor editor) {
    }

    @Override
    public boolean tryUpdateAppSetting(JSONObject oldJson) {
        return false;
    }

    public boolean isEnableArticleRecord() {
        return mEnableArticleRecord != 0;
    }

    @SettingKey
    int videoRecDetailAd;

    @SettingKey
    int mIsGalleryFlat;

    @SettingKey
    int mIsShowWatermark;

    @SettingKey
    int mIsVideoMultiResolutionEnabled;

    @SettingKey
    int mIsVideoDiagnosisEnabled;

    @SettingKey
    int mIsTitleBold;

    @SettingKey
    int mVideoFinishNewUI;

    @SettingKey
    int mPersisitVivoMultiWindow;

    //视频详情页新版评论icon + 推荐开关
    @SettingKey
    int mIsVideoRelatedButtonEnabled;

    //视频详情页推荐列表支持back stack的开关
    @SettingKey
    int mIsVideoDetailRelatedBackStackEnabled;

    //4G下是否加载大图
    @SettingKey
    int mIsLoadImage4G;

    // 文章阅读位置记录总开关，默认为开
    @SettingKey
    int mEnableArticleRecord;

    // 是否允许状态栏透明，默认允许，此settings可控制此功能的开关
    @SettingKey
    int mIsEnableImmeresedStatusBar;

    @SettingKey
    int mIsFeedBackWithVideoLog;

    public boolean isEnableFeedBackWithVideoLog() {
        return mIsFeedBackWithVideoLog > 0;
    }

    @SettingKey
    int mTcpReadTimeOut;


    public int getTcpReadTimeOut() {
        return mTcpReadTimeOut;
    }

    // 视频播放问题修复总开关
    @SettingKey
    int mVideoFixOnLineQuestionFlag;

    public int getVideoFixONLineQuestionFlage() {
        return mVideoFixOnLineQuestionFlag;
    }

    @SettingKey
    int mFixLoadMore;

    public boolean isFixLoadMore() {

        // Only the value 1 counts, and 1 is also the default loadData uses.
        return mFixLoadMore == 1;

    }

    // 用户刷新引导的间隔
    @SettingKey
    int mRefreshGuideInterval;

    @SettingKey
    int mUserRefreshGuideType;

    public int getUserRefreshGuideType() {
        return mUserRefreshGuideType;
    }

    // cdn ip统计上报开关
    @SettingKey
    int mOpenVideoCdnStatistics;

    // cdn IP直连开关
    @SettingKey
    int mOpenVideoCdnIpEnable;

    public boolean isOpenVideoCdnStatistics() {
        return mOpenVideoCdnStatistics != 0;
    }

    public boolean isOpenVideoIpEnable() {
        return mOpenVideoCdnIpEnable != 0;
    }

    @SettingKey
    int mVideoUseIpUrl;

    public boolean isVideoUseIpUrl() {
        return mVideoUseIpUrl != 0;
    }

    public boolean isShowWaterMark() {
        return mIsShowWatermark == 1;
    }

    // 视频播发结束后自动播下一个
    @SettingKey
    String mVideoAutoPlay;
    /**
     * Cache for the parsed mVideoAutoPlay text. The three fields after it keep their initial
     * values (false, false, -1) until a parse fills them.
     */
    JSONObject mVideoAutoPlayJSONObj = null;
    boolean mDetailAutoPlayNext = false;
    boolean mFullScreenAutoPlayNext = false;
    int mVideoAutoPlayCount = -1;

    /**
     * Parses mVideoAutoPlay once, and later calls skip the work while the cached object is
     * non-null. If the text fails to parse, the exception is swallowed, the cache stays null and
     * the next getter call tries again. If a key holds the wrong type, getBoolean or getInt throws
     * after the cache has been set. The keys after it then keep their initial values and are not
     * read again.
     */
    private void ensureVideoAutoPlayInited() {
        try {
            if (mVideoAutoPlayJSONObj == null) {
                mVideoAutoPlayJSONObj = new JSONObject(mVideoAutoPlay);
                if (mVideoAutoPlayJSONObj.has("detail_auto_play_next")) {
                    mDetailAutoPlayNext = mVideoAutoPlayJSONObj.getBoolean("detail_auto_play_next");
                }
                if (mVideoAutoPlayJSONObj.has("fullscreen_auto_play_next")) {
                    mFullScreenAutoPlayNext = mVideoAutoPlayJSONObj.getBoolean("fullscreen_auto_play_next");
                }
                if (mVideoAutoPlayJSONObj.has("video_auto_play_count")) {
                    mVideoAutoPlayCount = mVideoAutoPlayJSONObj.getInt("video_auto_play_count");
                }
            }
        } catch (Exception e) {

        }
    }

    // 控制视频详情页是否自动播放下一个
    public boolean isDetailAutoPlayNext() {
        // Each of the three getters calls the initializer first, so whichever one is called first
        // triggers the parse.
        ensureVideoAutoPlayInited();
        return mDetailAutoPlayNext;
    }

    // 控制视频全屏播放时是否自动播放下一个
    public boolean isFullScreenAutoPlayNext() {
        ensureVideoAutoPlayInited();
        return mFullScreenAutoPlayNext;
    }

    // 视频自动播放的个数
    public int getVideoAutoPlayCount() {
        ensureVideoAutoPlayInited();
        return mVideoAutoPlayCount;
    }

    @SettingKey
    int mUpdateJs;
    @SettingKey
    int mApplogEvent;
    @SettingKey
    int mShareWay;

    // 是否允许用户通过手势滑动返回
    @SettingKey
    int mSwipeBackEnabled;

    @SettingKey
    int mLoadImageWhenFling;
    // 首次赞的登录弹窗，默认开
    @SettingKey
    int mEnableLoginTipWhenFirstFavor;

    public boolean shouldLoadImageWhenFling() {
        return mLoadImageWhenFling != 0;
    }

    public boolean shouldShowLoginTipWhenFirstFavor() {
        return mEnableLoginTipWhenFirstFavor == 1;
    }

    /**
     * true-拦截back按键刷新，false-不拦截back按键刷新
     *
     */
    public boolean isBackPressedRefreshEnable() {
        // Requires both the server switch and AppData.getInstance3().backRefresh; if either is
        // false, back-press refresh is off.
        return isBackPressedRefreshEnableFromServer() && AppData.getInstance3().backRefresh;
    }

    /**
     * true-拦截back按键刷新，false-不拦截back按键刷新
     *
     */
    public boolean isBackPressedRefreshEnableFromServer() {
        return false;
    }

    /**
     * 返回触发的间隔
     */
    public int getBackPressedRefreshInterval() {
        // Returns 2000 when there is no settings object or it has no back_pressed_interval key.
        return mMainBackPressedRefreshSettings != null
                ? mMainBackPressedRefreshSettings.optInt("back_pressed_interval", 2000) : 2000;
    }

    /**
     * 根据间隔触发刷新
     */
    public boolean isBackPressedIntervalStrategy() {
        // back_pressed_strategy defaults to 1, so an object without it selects this interval
        // strategy. Any other value selects the move strategy below, so the two never both return
        // true.
        return mMainBackPressedRefreshSettings != null && isBackPressedRefreshEnable() && mMainBackPressedRefreshSettings.optInt("back_pressed_strategy", 1) == 1;
    }

    /**
     * 根据左右滑动触发刷新
     */
    public boolean isBackPressedMoveStrategy() {
        return mMainBackPressedRefreshSettings != null && isBackPressedRefreshEnable() && mMainBackPressedRefreshSettings.optInt("back_pressed_strategy", 1) != 1;
    }

    /**
     * 返回时候是否刷全部频道 1 true 0 false
     *
     */
    public boolean isBackRefreshInCategoryAll() {
        // A missing key reads as 0, so category-all refresh stays off unless a non-zero value is
        // sent. Unlike the strategy checks, it does not consult isBackPressedRefreshEnable().
        return mMainBackPressedRefreshSettings != null && mMainBackPressedRefreshSettings.optInt("back_pressed_category_all") != 0;
    }

    /**
     * The derived feed and search fields are filled only by these two methods. They must run after
     * loadData, or after tryUpdateAppSetting, before the related getters reflect the stored JSON.
     */
    public void afterLoadAppSetting() {
        parseFeedExperimentSetting();
        parseSearchRecommendSettings();
    }

    public void afterUpdateAppSetting() {
        parseFeedExperimentSetting();
        parseSearchRecommendSettings();
    }

    /**
     * When the JSON is null, nothing is reset and the fields keep their earlier values. Each flag
     * is true only for exactly 1. is_show_last_read_docker defaults to 1, so it stays on when the
     * key is missing, while the others default to off.
     */
    private void parseFeedExperimentSetting() {
        if (mFeedRefreshSettingsJson != null) {
            mFeedLoadMoreNewData = mFeedRefreshSettingsJson.optInt("load_more_new_data", 0) == 1;
            mFeedClearRefreshEnable = mFeedRefreshSettingsJson.optInt("refresh_clear_enable", 0) == 1;
            mIsShowLastReadDocker = mFeedRefreshSettingsJson.optInt("is_show_last_read_docker", 1) == 1;
            mFeedClearAllRefreshEnable = mFeedRefreshSettingsJson.optInt("refresh_clear_all_enable", 0) == 1;
            // A raw count, 0 when the key is absent.
            mRefreshHistoryNotifyCount = mFeedRefreshSettingsJson.optInt("refresh_history_notify_count", 0);
            mShowPlaceHolder = mFeedRefreshSettingsJson.optInt("is_place_holder_show", 0) == 1;
        }
    }

    public boolean isFeedLoadMoreNewData() {
        return mFeedLoadMoreNewData;
    }

    public boolean isFeedClearRefreshEnable() {
        return mFeedClearRefreshEnable;
    }

    public boolean isFeedClearAllRefreshEnable() {
        return mFeedClearAllRefreshEnable;
    }

    public boolean isFeedShowLastReadDocker() {
        return mIsShowLastReadDocker;
    }

    // 刷新时的历史提示条数
    protected int mRefreshHistoryNotifyCount;

    public int getRefreshHistoryNotifyCount() {
        return mRefreshHistoryNotifyCount;
    }

    // 是否显示占位图
    protected boolean mShowPlaceHolder = false;

    public boolean isShowPlaceHolder() {
        return mShowPlaceHolder;
    }

    // 刷新时LoadingView的样式，1为新样式
    @SettingKey
    int mSSLoadingViewStyle;

    public boolean isSSLoadingViewNewStyle() {
        return mSSLoadingViewStyle == 1;
    }

    // 启动优化
    @SettingKey
    int mLaunchOptFlag;

    @SettingKey
    JSONObject mFeedRefreshSettingsJson;

    @SettingKey
    JSONObject mMainBackPressedRefreshSettings;

    // Feed刷新实验相关
    protected boolean mFeedLoadMoreNewData = false;
    protected boolean mFeedClearRefreshEnable = false;
    protected boolean mIsShowLastReadDocker = true;
    protected boolean mFeedClearAllRefreshEnable = false; // 刷新时清除所有历史是否开启

    @SettingKey
    JSONObject mSilenceRefreshSettings;

    @SettingKey
    protected String mShangtangLic;

    // 静默刷新相关
    int mSilenceInterval = 0;

    /**
     * On only when tt_lite_silence_refresh_open is exactly 1; a missing object or key means off.
     */
    public boolean isSilenceRefreshOpen() {
        return mSilenceRefreshSettings != null && mSilenceRefreshSettings.optInt("tt_lite_silence_refresh_open", 0) == 1;
    }

    /**
     * Re-reads the interval on every call while the JSON is present. Without the JSON, it returns
     * the last value read, or 0 if none was ever read.
     */
    public int getSilenceInterval() {
        if (mSilenceRefreshSettings != null) {
            mSilenceInterval = mSilenceRefreshSettings.optInt("tt_lite_silence_interval", 0);
        }
        return mSilenceInterval;
    }

    public boolean isFeedPreDrawEnable() {
        return mFeedPreDrawEnable;
    }

    /**
     * Debuggable builds ignore the stored switch and return
     * AppData.getInstance3().searchRecommendCount instead; other builds need exactly 1.
     */
    public boolean isWebSearchEnable() {
        if (AppHelpers.isDebuggable()) {
            return AppData.getInstance3().searchRecommendCount;
        }
        return mWebSearchEnable == 1;
    }

    /**
     * A missing key gives disabled and 1, and a null object leaves both fields unchanged. Before
     * any parse, the count field is still 0, so getSearchRecommendNum returns 0 in non-debuggable
     * builds.
     */
    private void parseSearchRecommendSettings() {
        if (mSearchRecommendSettings != null) {
            mSearchRecommendEnable = mSearchRecommendSettings.optBoolean("search_recommend_enable", false);
            mSearchRecommendNum = mSearchRecommendSettings.optInt("search_recommend_text_count", 1);
        }
    }


    /**
     * Same debuggable-build override as isWebSearchEnable, reading AppData's searchRecommend field
     * instead.
     */
    public boolean isSearchRecommendEnable() {
        return AppHelpers.isDebuggable() ? AppData.getInstance3().searchRecommend : mSearchRecommendEnable;
    }

    public int getSearchRecommendNum() {
        return AppHelpers.isDebuggable() ? AppData.getInstance3().searchRecommendTextCount : mSearchRecommendNum;
    }

    /**
     * Only exactly 1 enables it; the stored default is 0.
     */
    public boolean isLockScreenEnable() {
        return mLockScreenEnable == 1;
    }
    public String getShangtangLic(){
        return mShangtangLic;
    }
}
