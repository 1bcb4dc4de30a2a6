/*
 * Shows a full-screen launch ad and closes itself after a timed delay, a skip or a click. The ad
 * is an image, an image banner with a video above it, or a video alone. startSplashIfNeeded checks
 * cache state, network and timing settings, then launches the activity with a capability bit mask,
 * which onCreate decodes before building the view for the picked ad. All timing runs through one
 * WeakHandler: scheduleFinish posts close messages, and an image wait check pairs with
 * onSplashReady through the pendingTimeout and resumedWaiting flags. Clicks and skips set
 * adFinished, log events, and route to a deep link, browser, app launch or download.
 */
package com.ss.android.article.base.feature.splash;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.article.common.util.UrlUtils;
import com.bytedance.common.utility.collection.WeakHandler;
import com.bytedance.ttstat.TtStatMonitor;
import com.ss.android.ad.AdManager;
import com.ss.android.ad.SplashAdManager;
import com.ss.android.ad.SplashAdManager.AdSettings;
import com.ss.android.ad.SplashAdManager.SplashAd;
import com.ss.android.ad.click.VideoInfo;
import com.ss.android.article.base.R;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.feature.video.IMediaViewLayout;
import com.ss.android.article.base.feature.video.IVideoController;
import com.ss.android.article.common.video.VideoManager;
import com.ss.android.common.ad.AdEventLogger;
import com.ss.android.common.app.permission.PermissionCallback;
import com.ss.android.common.app.permission.PermissionsManager;
import com.ss.android.common.dialog.alert.AlertDialogBuilder;
import com.ss.android.common.util.AppUtils;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.StatusBarHelper;
import com.ss.android.dialog.DialogFactory;
import com.ss.android.newmedia.AbstractAppData;
import com.ss.android.newmedia.NewMediaApplication;
import com.ss.android.newmedia.activity.BaseToastActivity;
import com.ss.android.newmedia.activity.browser.BrowserActivity;
import com.ss.android.newmedia.util.AdSwitchUtils;
import com.ss.android.newmedia.util.AdUrlHandler;

import java.util.EnumSet;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Timed closes arrive in handleMsg through WeakHandler.MessageCallback and end in onBackPressed;
 * click paths that leave the app may also call finish() directly.
 */
public class SplashAdActivity extends BaseToastActivity implements WeakHandler.MessageCallback {

    /**
     * 是否处于横幅模式
     */
    private boolean bannerMode;

    /**
     * 根布局
     */
    private RelativeLayout rootLayout;

    /**
     * 开屏图片
     */
    private ImageView splashView;

    /**
     * 横幅图片
     */
    private ImageView bannerView;

    /**
     * 小面积广告点击区域
     */
    private ImageView adClickSmall;

    /**
     * 大面积广告点击区域
     */
    private LinearLayout adClick;

    /**
     * 跳过广告按钮
     */
    private View adIgnore;

    /**
     * 跳过加载中菊花
     */
    private ImageView skipLoading;

    /**
     * 短视频控制类
     */
    private IVideoController videoController;

    /**
     * Set only in showVideoSplash: onTimeOut, onComplete and onError each close the activity after
     * 500 ms, and onSkip takes the skip path.
     */
    private IVideoController.ISplashAdListener splashAdListener;

    /**
     * Host view handed to createController, into which the player renders.
     */
    private FrameLayout videoFrame;

    /**
     * Made visible for any video ad; type 3 stretches it to fill the space above bannerView, and
     * type 2 uses its current width and height as the play size.
     */
    private ViewGroup videoLayout;

    /**
     * 关闭类型(1代表跳转app关闭 2代表跳过广告关闭  7代表点击home键关闭  0代表没有默认值)
     */
    int closeType = 0;

    /**
     * 视频播放完成
     */
    boolean videoCompleted = false;

    /**
     * Single queue for the wait check and both close messages; scheduleFinish and handleAdAction
     * remove pending messages by their what value before reposting or acting.
     */
    WeakHandler handler = new WeakHandler(this);

    /**
     * Holds the last pause time read in onCreate; a value of zero or less closes the activity
     * before any layout is set.
     */
    private long splashTimeout = -1;

    /**
     * 是否等待超时消息
     */
    private boolean pendingTimeout = false;

    /**
     * 开屏资源是否已经加载完成
     */
    private boolean resumedWaiting = false;

    /**
     * 广告是否完成
     */
    private boolean adFinished = false;

    /**
     * 检测是否开启splash广告，如果开启开启activity
     *
     * @param context    上下文
     * @param fromAppStart 为true时不展示
     */
    public static void startSplashIfNeeded(Context context, boolean fromAppStart) {
        if (fromAppStart || !AdSwitchUtils.isSplashEnabled()) {
            return;
        }

        AbstractAppData appData = AbstractAppData.getInstance2();
        new StringBuilder("shouldShow ").append(appData.shouldShowAd());
        if (!appData.shouldShowAd() || context == null) {
            return;
        }

        // splashAvailable means the picked ad's media is already cached: type 0 needs its image,
        // type 3 both image and video, type 2 only video; a null pick or any other type leaves it
        // false.
        boolean splashAvailable = false;
        SplashAdManager splashAdManager = SplashAdManager.getInstance(context);
        SplashAd splashInfo = splashAdManager.pickSplashAd(false, AdManager.getInstance().getAdEndTime());
        if (splashInfo != null) {
            if (splashInfo.splashType == 0) {
                splashAvailable = splashAdManager.isImageAdCached(splashInfo.image);
            } else if (splashInfo.splashType == 3) {
                splashAvailable = splashAdManager.isImageAdCached(splashInfo.image) && splashAdManager.isVideoAdCached(splashInfo.videoInfo);
            } else if (splashInfo.splashType == 2) {
                splashAvailable = splashAdManager.isVideoAdCached(splashInfo.videoInfo);
            }
        }

        long now = System.currentTimeMillis();
        long adEndTime = AdManager.getInstance().getAdEndTime();
        long lastShowTime = splashAdManager.lastShowTime;
        long lastLaunchTime = AdManager.getInstance().getAdStartTime();
        AdSettings adSettings = SplashAdManager.getInstance(splashAdManager.appContext).adBundle.settings;
        long endInterval = splashAdManager.adBundle.settings.leaveIntervalMs;
        long launchInterval = adSettings.intervalMs;
        long showInterval = adSettings.splashIntervalMs;
        int showMode = adSettings.showMode;
        boolean networkAvailable = NetworkUtils.isNetworkAvailable(splashAdManager.appContext);
        // A banner is possible only in show mode 0 or 2, with network, with an app ad, and when
        // each elapsed time exceeds its interval. Example: with intervalMs 60000 and the last ad
        // start 90000 ms ago the launch check passes; at 30000 ms ago it fails and no banner is
        // offered.
        boolean bannerAvailable = (showMode == 0 || showMode == 2) && networkAvailable
                && now - lastLaunchTime > launchInterval
                && now - lastShowTime > showInterval
                && now - adEndTime > endInterval
                && splashAdManager.hasAppAd();

        if (splashAvailable || bannerAvailable) {
            // The intent action is this class name with the app id appended, so the target is
            // whichever activity declares that action.
            String splashName = "com.ss.android.article.base.feature.splash.SplashAdActivity";
            int aid = AppData.getInstance().getAppInfo().getAid();
            splashName += aid;

            Intent intent = new Intent(splashName);
            // Bit 1 marks a cached splash and bit 2 a possible banner; both together give 3, which
            // onCreate splits back with the same masks.
            int capability = splashAvailable ? 1 : 0;
            if (bannerAvailable) {
                capability |= 2;
            }
            intent.putExtra("show_type_capability", capability);
            intent.putExtra("from_app_start", false);
            // The activity is started only when at least one activity resolves the action;
            // otherwise nothing happens.
            List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, 0);
            if (list != null && list.size() > 0) {
                context.startActivity(intent);
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        TtStatMonitor.onSplashStart(this);
        System.currentTimeMillis();
        super.onCreate(savedInstanceState);
        // A pause time of zero or less ends the activity before setContentView, so every view
        // field stays null; onDestroy checks skipLoading for this reason.
        splashTimeout = AbstractAppData.getInstance2().lastPauseTime;
        if (splashTimeout <= 0) {
            onBackPressed();
            return;
        }

        setContentView(R.layout.splash_activity);
        rootLayout = (RelativeLayout) findViewById(R.id.root_layout);
        splashView = (ImageView) findViewById(R.id.splash_view);
        bannerView = (ImageView) findViewById(R.id.banner_view);
        adClickSmall = (ImageView) findViewById(R.id.ad_click_small);
        adClick = (LinearLayout) findViewById(R.id.ad_click);
        adIgnore = findViewById(R.id.ad_ignore);
        skipLoading = (ImageView) findViewById(R.id.ad_skip_loading);
        videoFrame = (FrameLayout) this.findViewById(R.id.splash_video_frame);
        videoLayout = (ViewGroup) this.findViewById(R.id.splash_video_layout);

        Intent intent = getIntent();
        // Without an intent there is no capability mask to read, so the activity closes.
        if (intent == null) {
            onBackPressed();
            return;
        }

        int capability = intent.getIntExtra("show_type_capability", 0);
        // Example: mask 2 gives splashAvailable false and bannerMode true, which reaches the
        // branch that closes at once; mask 3 shows the splash with bannerMode true, so
        // scheduleFinish uses the banner close message.
        boolean splashAvailable = (capability & 1) == 1;
        bannerMode = (capability & 2) == 2;

        if (splashAvailable) {
            boolean shown = false;

            SplashAdManager splashAdManager = SplashAdManager.getInstance(this);
            // The ad is picked again here, since the intent carries only the capability mask; a
            // null result falls through to closing.
            final SplashAd info = splashAdManager.pickSplashAdNow();
            if (info != null) {
                if (info.splashType == 0) {
                    // One-element array used as an out parameter: whatever value showImageSplash
                    // leaves in it is read right after the call and travels as the wait message
                    // payload.
                    final Boolean[] rendered = {false};
                    // Both callbacks call onSplashReady, so a GIF that has started showing or has
                    // finished animating can end the wait early.
                    shown = splashAdManager.showImageSplash(
                            this,
                            info,
                            bannerView,
                            splashView,
                            new SplashAdManager.ImageListener() {
                                @Override
                                public final void onGifShown() {
                                    SplashAdActivity.this.onSplashReady();
                                }

                                @Override
                                public final void onGifAnimationCompleted() {
                                    SplashAdActivity.this.onSplashReady();
                                }
                            },
                            rendered);

                    // Controls are wired only for a shown image: clickBtn 2 reveals the small
                    // click target, clickBtn 1 the large one, and skipBtn 1 the skip button.
                    if (shown) {
                        rootLayout.setBackgroundResource(R.drawable.splash_bg_no_image);
                        adClickSmall.setVisibility(info.clickBtn == 2 ? View.VISIBLE : View.GONE);
                        adClickSmall.setOnClickListener(
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        onAdClick(info, false);
                                    }
                                }
                        );

                        adClick.setVisibility(info.clickBtn == 1 ? View.VISIBLE : View.GONE);
                        adClick.setOnClickListener(
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        onAdClick(info, false);
                                    }
                                }
                        );

                        adIgnore.setVisibility(info.skipBtn == 1 ? View.VISIBLE : View.GONE);
                        adIgnore.setOnClickListener(
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        skipAd(info);
                                    }
                                }
                        );

                        // Clicks on the image itself report area 0, while the two click targets
                        // report area 1.
                        splashView.setOnClickListener(
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        onAdClick(info, true);
                                    }
                                }
                        );

                        TtStatMonitor.onSplashShown(this);
                        // Fallback close at the longer of the two display times; the wait check
                        // posted next runs at the shorter one.
                        scheduleFinish(Math.max(info.getDisplayTimeMs(), info.getMaxDisplayTimeMs()));

                        // 不管图片加载是否完成，最多只显示一定时间
                        Message message = handler.obtainMessage(MSG_SPLASH_WAIT, rendered[0]);
                        // Example: with a display time of 3000 and a max display time of 5000, the wait check
                        // fires at 3000 ms and the finish message at 5000 ms, unless onSplashReady
                        // or the check moves the finish earlier.
                        handler.sendMessageDelayed(message, Math.min(info.getDisplayTimeMs(), info.getMaxDisplayTimeMs()));
                    }
                } else if (info.splashType == 3 || info.splashType == 2) {// 检测是视频类型的
                    // Types 3 and 2 are video ads; for any other type shown stays false and the
                    // activity closes.
                    shown = showVideoSplash(info);
                }
            }

            // A shown ad keeps the activity open; every other path through onCreate ends in
            // onBackPressed.
            if (shown) {
                return;
            }
        } else if (bannerMode) {
            onBackPressed();
            return;
        }

        onBackPressed();
    }

    /**
     * 拼装短视频开屏页
     */
    private boolean showVideoSplash(SplashAd info) {
        // Returns true only when playback starts, and for type 3 only when the banner image also
        // shows; a null videoInfo or a zero size for type 3 returns false, and onCreate then
        // closes the activity.
        boolean showRet = false;
        VideoInfo videoInfo = info.videoInfo;
        if (videoInfo == null) {
            return false;
        }
        videoLayout.setVisibility(View.VISIBLE);
        // Creates the player inside videoFrame with its close button hidden and a fixed size.
        videoController = VideoManager.getInstance().createController(this, videoFrame, false,
                EnumSet.of(IMediaViewLayout.CtrlFlag.hideCloseBtn, IMediaViewLayout.CtrlFlag.fixedSize));

        // log_extra is attached to the banner_show event below; a JSONException only prints a
        // stack trace and leaves the object empty.
        final JSONObject mInfoJson = new JSONObject();
        try {
            mInfoJson.put("log_extra", info.logExtra);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // onComplete sets videoCompleted, which onStop passes on when releasing the player, and
        // fires the play tracking URLs before closing.
        splashAdListener = new IVideoController.ISplashAdListener() {
            private final VideoInfo video = videoInfo;
            private final SplashAdActivity activity = SplashAdActivity.this;

            @Override
            public void onTimeOut() {
                scheduleFinish(500);
            }

            @Override
            public void onComplete(long posMillis, int totalDuration) {
                videoCompleted = true;
                AdUrlHandler.trackUrls(video.playTrackUrls, NewMediaApplication.getInstance());
                activity.scheduleFinish(500);
            }

            @Override
            public void onSkip(long posMillis, int totalDuration) {
                activity.closeType = 2;
                activity.skipAd(info);
            }

            @Override
            public void onError(long posMillis, int totalDuration) {
                activity.scheduleFinish(500);
            }

            @Override
            public void onVideoClick(long position, int currentState) {
                AdUrlHandler.trackUrls(video.actionTrackUrls, NewMediaApplication.getInstance());
                // Clicks on the video are logged as click, because onBannerClick gets isVideoArea
                // true.
                onBannerClick(info, true);
            }
        };

        videoController.setSplashAdListener(splashAdListener);
        // Type 3 places the video above the banner image, fills the remaining height and centres
        // the video vertically in it.
        if (info.splashType == 3) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) videoLayout.getLayoutParams();
            lp.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            lp.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            lp.addRule(RelativeLayout.ABOVE, R.id.banner_view);
            videoLayout.setLayoutParams(lp);
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            SplashAdManager splashAdManager = SplashAdManager.getInstance(SplashAdActivity.this);
            // Example: a 1920 px screen, splash height 300 and margin 20 give height 1600; with
            // info.image.mHeight 800 and videoHeight 400, playHeight is 400 * (1600 / 800) = 800,
            // and the offset passed below is (1600 - 800) / 2 = 400.
            int height = metrics.heightPixels - splashAdManager.getSplashHeight() - (int) (getResources().getDimension(R.dimen.splash_banner_margin_bottom));
            int width = info.image.mHeight;
            int videoHeight = videoInfo.videoHeight;
            // A zero divisor or zero video height returns here, before the banner is shown or
            // playback starts.
            if (width == 0 || videoHeight == 0) {
                return false;
            }

            // The banner is shown with no listener and no rendered flag, so this path has no wait
            // check and its timing comes only from scheduleFinish.
            boolean bannerShown = SplashAdManager.getInstance(SplashAdActivity.this).showImageSplash(SplashAdActivity.this, info,
                    bannerView, splashView, null, null);
            int playHeight = (int) (videoHeight * ((float) height / width));

            // 宽为屏幕宽度
            showRet = videoController.playSplashUrl(videoInfo.localPath, videoInfo.videoId,
                    null, null, info.adId, metrics.widthPixels, playHeight,
                    videoInfo.videoUrls, null, info.logExtra, (height - playHeight) / 2, false, false);

            // Both the player and the banner must succeed; the controls below are wired either
            // way, but a false result makes onCreate close the activity.
            showRet = showRet && bannerShown;

            if (info.skipBtn == 1) {
                adIgnore.setVisibility(View.VISIBLE);
            } else {
                adIgnore.setVisibility(View.GONE);
            }
            adIgnore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeType = 2;
                    skipAd(info);
                }
            });
            // A tap anywhere on the root layout counts as a banner click: action URLs are tracked,
            // and onBannerClick with isVideoArea false logs banner_click.
            rootLayout.setOnClickListener(new View.OnClickListener() {
                private final VideoInfo video = videoInfo;

                @Override
                public void onClick(View v) {
                    AdUrlHandler.trackUrls(video.actionTrackUrls, NewMediaApplication.getInstance());
                    onBannerClick(info, false);
                }
            });

            // banner_show is logged only for type 3; type 2 instead passes the current time to
            // setLastAdId.
            if (showRet) {
                logAdEvent("splash_ad", "banner_show", info.adId, mInfoJson);
            }
        } else if (info.splashType == 2) { // 纯视频形式
            boolean isShowSkip = (info.skipBtn == 1);
            // Type 2 plays at the layout's current size with zero offset and passes skipBtn == 1
            // as the last flag.
            showRet = videoController.playSplashUrl(videoInfo.localPath, videoInfo.videoId,
                    null, null, info.adId, videoLayout.getWidth(), videoLayout.getHeight(),
                    videoInfo.videoUrls, null, info.logExtra, 0, true, isShowSkip);
            if (showRet) {
                AdManager.getInstance().setLastAdId(System.currentTimeMillis());
            }
        }

        // A successful video gets a fallback finish after the longer of the display time and the
        // max display time. Listener callbacks can replace it with a 500 ms finish.
        if (showRet) {
            scheduleFinish(Math.max(info.getDisplayTimeMs(), info.getMaxDisplayTimeMs()));
        }
        return showRet;
    }

    /**
     * One half of a handshake with the MSG_SPLASH_WAIT check: if that check already fired and is
     * waiting, the ad closes now; otherwise resumedWaiting is set so the check closes at once when
     * it fires. After a click or skip nothing happens.
     */
    final void onSplashReady() {
        if (!adFinished) {
            if (pendingTimeout) {
                scheduleFinish(0);
            } else {
                resumedWaiting = true;
            }
        }
    }

    /**
     * Only one close message of each kind is pending: a later call replaces the earlier delay, so
     * scheduleFinish(5000) then scheduleFinish(500) closes after 500 ms. Banner mode uses
     * MSG_BANNER_WAIT_FINISH and otherwise MSG_SPLASH_WAIT_FINISH; both close the activity.
     */
    final void scheduleFinish(long delay) {
        if (bannerMode) {
            handler.removeMessages(MSG_BANNER_WAIT_FINISH);
            Message message = handler.obtainMessage(MSG_BANNER_WAIT_FINISH);
            handler.sendMessageDelayed(message, delay);
        } else {
            handler.removeMessages(MSG_SPLASH_WAIT_FINISH);
            Message message = handler.obtainMessage(MSG_SPLASH_WAIT_FINISH);
            handler.sendMessageDelayed(message, delay);
        }
    }

    /**
     * Logs skip with the max display time as show_time, or with null extras if building the JSON
     * throws. Sets adFinished so later clicks and readiness do nothing, cancels the wait check,
     * swaps the skip label for a spinner, and closes through a zero-delay message.
     */
    protected final void skipAd(final SplashAd info) {

        JSONObject mInfoJson;
        try {
            mInfoJson = new JSONObject();
            mInfoJson.put("show_time", info.getMaxDisplayTimeMs());
            if (!AppHelpers.isEmpty(info.logExtra)) {
                mInfoJson.put("log_extra", info.logExtra);
            }
        } catch (Exception e) {
            mInfoJson = null;
        }
        AdEventLogger.logEvent(this, "splash_ad", "skip", info.adId, 0, mInfoJson, 3);

        adFinished = true;

        handler.removeMessages(MSG_SPLASH_WAIT);

        adIgnore.findViewById(R.id.skip_real).setVisibility(View.INVISIBLE);
        skipLoading.setVisibility(View.VISIBLE);
        // One full turn every 800 ms around the view's centre, repeated until onDestroy clears the
        // animation.
        RotateAnimation rotateAnimation = new RotateAnimation(
                0, 359, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(800);
        rotateAnimation.setRepeatCount(RotateAnimation.INFINITE);
        rotateAnimation.setRepeatMode(RotateAnimation.RESTART);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        skipLoading.startAnimation(rotateAnimation);

        scheduleFinish(0);
    }

    /**
     * Ignored once the ad has finished. The click is logged before handleAdAction picks the
     * destination, and no video is paused on this path.
     */
    protected final void onAdClick(final SplashAd info, boolean isBigImage) {
        if (adFinished) {
            return;
        }
        JSONObject mInfoJson;
        try {
            mInfoJson = new JSONObject();
            mInfoJson.put("show_time", info.getMaxDisplayTimeMs());
            mInfoJson.put("area", isBigImage ? 0 : 1);
            if (!AppHelpers.isEmpty(info.logExtra)) {
                mInfoJson.put("log_extra", info.logExtra);
            }
        } catch (Exception e) {
            mInfoJson = null;
        }
        AdEventLogger.logEvent(this, "splash_ad", "click", info.adId, 0, mInfoJson, 3);
        handleAdAction(info, false, mInfoJson);
    }

    /**
     * Used by video ads: closeType 1 is set before handling, and the video is paused when the
     * click leaves for another app or the browser.
     */
    protected final void onBannerClick(final SplashAd info, boolean isVideoArea) {
        if (adFinished) {
            return;
        }
        JSONObject mInfoJson;
        try {
            mInfoJson = new JSONObject();

            if (!AppHelpers.isEmpty(info.logExtra)) {
                mInfoJson.put("log_extra", info.logExtra);
            }
        } catch (Exception e) {
            mInfoJson = null;
        }
        logAdEvent("splash_ad", isVideoArea ? "click" : "banner_click", info.adId, mInfoJson);

        closeType = 1;
        handleAdAction(info, true, mInfoJson);
    }

    /**
     * Ends the ad before routing: adFinished is set and every pending wait and close message is
     * removed, so only the branch below decides when the activity closes.
     */
    private void handleAdAction(@NonNull final SplashAd info, boolean pauseVideo, JSONObject mInfoJson) {
        adFinished = true;

        handler.removeMessages(MSG_SPLASH_WAIT);
        handler.removeMessages(MSG_BANNER_WAIT_FINISH);
        handler.removeMessages(MSG_SPLASH_WAIT_FINISH);

        try {
            boolean jumped = false;
            // A non-empty openUrl is tried first; when openAdOpenUrl reports a jump, the video
            // pauses if asked and the activity finishes directly without the handler.
            if (!TextUtils.isEmpty(info.openUrl)) {
                jumped = AppHelpers.openAdOpenUrl(
                        this,
                        info.openUrl,
                        info.logExtra,
                        info.adId,
                        info.forbidJump);

                if (jumped) {
                    if (pauseVideo && videoController != null) {
                        videoController.pauseVideo();
                    }
                }
            }

            if (jumped) {
                finish();
                return;
            }

            // Without a web URL the ad stays for another 4000 ms and then closes.
            if (TextUtils.isEmpty(info.webUrl)) {
                scheduleFinish(4000);
            } else if (2 == info.type
                    && UrlUtils.isBrowsable(info.webUrl)) {
                // Request code 101 links this to onActivityResult, which closes the activity when
                // the browser returns.
                Intent intent = new Intent(this, BrowserActivity.class);

                intent.setData(Uri.parse(info.webUrl));
                // 如果有标题，直接传进去
                if (!AppHelpers.isEmpty(info.webTitle)) {
                    intent.putExtra("title", info.webTitle);
                }

                intent.putExtra("orientation", info.orientation);
                intent.putExtra("ad_id", info.adId);
                intent.putExtra("bundle_download_app_log_extra", info.logExtra);
                intent.putExtra("bundle_forbid_jump", info.forbidJump);
                startActivityForResult(intent, 101);
                if (pauseVideo && videoController != null) {
                    videoController.pauseVideo();
                }

            } else if (1 == info.type) {
                // An installed package is opened and the activity finishes; if building or
                // starting the launch intent throws, the exception is swallowed and the download
                // flow below runs.
                if (!AppHelpers.isEmpty(info.packageName) && AppUtils.isPackageInstalled(this, info.packageName)) {
                    try {
                        Intent rIntent = AppUtils.getOpenAppIntent(this, info.packageName);
                        startActivity(rIntent);
                        finish();
                        return;
                    } catch (Exception e) {
                    }
                }
                // With no alert text the download is requested at once; otherwise a non-cancelable
                // dialog asks first, and its cancel button closes the activity and logs
                // download_cancel.
                if (AppHelpers.isEmpty(info.alertText)) {
                    final JSONObject finalMInfoJson = mInfoJson;
                    // Both branches build the same download parameters: label splash_ad, with
                    // ext_json holding the download URL and the ad id.
                    JSONObject params = new JSONObject();
                    JSONObject extParams = new JSONObject();
                    try {
                        extParams.put("url", info.downloadUrl);
                        extParams.put("ad_id", info.adId);
                        params.put("label", "splash_ad");
                        params.put("ext_json", extParams);
                    } catch (JSONException e) {
                    }
                    final JSONObject finalDownloadParams = params;
                    PermissionsManager.getInstance().requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionCallback() {
                        @Override
                        public void onPermissionGranted() {
                            AdUrlHandler.startDownload(info.downloadUrl, info.appName, SplashAdActivity.this, finalDownloadParams);
                            // Close right after the download starts. On denial the activity
                            // closes as well, because all finish messages were cleared above.
                            handler.sendEmptyMessage(MSG_SPLASH_WAIT_FINISH);
                        }

                        @Override
                        public void onPermissionDenied() {
                            handler.sendEmptyMessage(MSG_SPLASH_WAIT_FINISH);
                        }
                    });

                    // download_confirm is logged right after the permission request is made,
                    // before its result arrives.
                    AdEventLogger.logEvent(SplashAdActivity.this, "splash_ad", "download_confirm", info.adId, 0, finalMInfoJson, 3);
                } else {
                    AlertDialogBuilder builder = DialogFactory.createDialogBuilder(this);
                    builder.setMessage(info.alertText);
                    builder.setCancelable(false);
                    builder.setPositiveButton(R.string.splash_app_download_confirm,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            final JSONObject finalMInfoJson = mInfoJson;
                                            JSONObject params = new JSONObject();
                                            JSONObject extParams = new JSONObject();
                                            try {
                                                extParams.put("url", info.downloadUrl);
                                                extParams.put("ad_id", info.adId);
                                                params.put("label", "splash_ad");
                                                params.put("ext_json", extParams);
                                            } catch (JSONException e) {
                                            }
                                            final JSONObject finalDownloadParams = params;
                                            PermissionsManager.getInstance().requestPermissions(SplashAdActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionCallback() {
                                                @Override
                                                public void onPermissionGranted() {
                                                    AdUrlHandler.startDownload(info.downloadUrl, info.appName, SplashAdActivity.this, finalDownloadParams);
                                                    handler.sendEmptyMessage(MSG_SPLASH_WAIT_FINISH);
                                                }

                                                @Override
                                                public void onPermissionDenied() {
                                                    handler.sendEmptyMessage(MSG_SPLASH_WAIT_FINISH);
                                                }
                                            });

                                            AdEventLogger.logEvent(SplashAdActivity.this, "splash_ad", "download_confirm", info.adId, 0, finalMInfoJson, 3);
                                        }
                                    });
                    builder.setNegativeButton(R.string.splash_app_download_cancel,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            handler.sendEmptyMessage(MSG_SPLASH_WAIT_FINISH);
                                            AdEventLogger.logEvent(SplashAdActivity.this, "splash_ad", "download_cancel", info.adId, 0, mInfoJson, 3);
                                        }
                                    });
                    builder.create().show();
                }
            } else {
                // Any other ad type has nothing to open, so the activity closes at once.
                handler.sendEmptyMessage(MSG_BANNER_WAIT_FINISH);
            }

        } catch (Exception e) {
            AppHelpers.logCaught(e);
        }
    }

    /**
     * Code 104 runs the image wait check; 103 and 102 close in splash and banner mode, and
     * handleMsg treats both close codes alike.
     */
    private final int MSG_SPLASH_WAIT = 104;

    private final int MSG_SPLASH_WAIT_FINISH = 103;

    private final int MSG_BANNER_WAIT_FINISH = 102;

    @Override
    public void handleMsg(Message msg) {
        if (!isViewValid()) {
            return;
        }

        switch (msg.what) {
            case MSG_SPLASH_WAIT: {
                // A missing or non-Boolean payload makes the cast throw; rendered then stays false
                // and the activity closes.
                boolean rendered = false;
                try {
                    rendered = (boolean) msg.obj;
                } catch (Exception e) {
                }

                if (!adFinished) {
                    // Example: rendered true with onSplashReady not yet called sets pendingTimeout
                    // and leaves the close to onSplashReady. If onSplashReady already ran, or the
                    // image was not rendered, the close is scheduled now. After a click or skip
                    // the check does nothing.
                    if (rendered && !resumedWaiting) { // 资源已经下载完且未进入等待状态
                        pendingTimeout = true;
                        break;
                    }
                    scheduleFinish(0);
                }
                break;
            }
            // Both close codes go through onBackPressed, which skips finish() when the activity is
            // already finishing.
            case MSG_SPLASH_WAIT_FINISH:
                onBackPressed();
                break;
            case MSG_BANNER_WAIT_FINISH:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 101 is the browser request from handleAdAction; its return closes the activity without
        // further delay.
        if (requestCode == 101) {
            handler.sendEmptyMessage(MSG_BANNER_WAIT_FINISH);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Back and every timed close end here; a second close after the first finish() does nothing.
     */
    @Override
    public void onBackPressed() {
        if (!isFinishing()) {
            finish();
        }

    }

    @Override
    public StatusBarHelper.Config getImmersedStatusBarConfig() {
        // Fullscreen with a transparent status bar and light status text, not immersive.
        StatusBarHelper.Config config = new StatusBarHelper.Config().setStatusBarColorRes(R.color.transparent);
        config.darkStatusText = false;
        config.immersive = false;
        config.fullscreen = true;
        return config;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // skipLoading is null when onCreate returned before setContentView; the spinner started by
        // skipAd repeats until it is cleared here.
        if (skipLoading != null) {
            skipLoading.clearAnimation();
        }
    }

    /**
     * 普通打点
     *
     * @param tag    事件名
     * @param label  事件结果
     * @param adId   广告ID
     * @param params 附加参数
     */
    private void logAdEvent(final String tag, final String label, final long adId, final JSONObject params) {
        // Wrapper over AdEventLogger passing 0 for the extra value and 3 as the last argument,
        // matching the direct calls in this class.
        AdEventLogger.logEvent(this, tag, label, adId, 0L, params, 3);
    }

    @Override
    public void onStop() {
        // Only a visible video is released. Stopping while not finishing, such as on the home key,
        // records closeType 7; otherwise the type set by a skip (2) or a banner click (1) is kept.
        // The first argument is true when the video did not play to the end.
        if (videoController != null && videoController.isVideoVisible()) {
            if (!isFinishing()) {
                closeType = 7;
            }
            videoController.releaseMediaFromSplash(videoCompleted ? false : true, closeType);
        }

        TtStatMonitor.onSplashStop(this);
        super.onStop();
    }
}
