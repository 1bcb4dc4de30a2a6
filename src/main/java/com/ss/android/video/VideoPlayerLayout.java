/*
 * Drives an inflated video player view: it binds the child views, turns taps, seek-bar drags and
 * fullscreen swipes into calls on an IMediaCallback, and carries out that callback's commands
 * through the IMediaLayout and IMediaViewLayout methods. Those commands show or hide loading,
 * retry, covers, ad and splash panels, the clarity list, the replay/share finish cover and the
 * end-of-video autoplay covers. Mode flags set by the caller (fullScreen, cellType, patchVideo,
 * splashAdVideo, liveVideo, directPlay, plus the fixed ctrlFlags) decide which views any command
 * may show. A WeakHandler hides the controls after a delay, runs the autoplay countdown and
 * debounces sensor rotations, which enter or leave fullscreen through the callback while
 * auto-rotate is enabled. releaseMediaPlayer returns everything to an idle state so the same
 * layout can serve the next video.
 */
package com.ss.android.video;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.article.common.action.EventReporter;
import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.UIUtils;
import com.bytedance.common.utility.collection.WeakHandler;
import com.bytedance.frameworks.baselib.network.http.util.TaskInfo;
import com.ss.android.ad.click.AdModel;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.app.ArticleBaseApplication;
import com.ss.android.article.base.feature.detail2.DetailModelHolder;
import com.ss.android.article.base.feature.share.AutoPlayManager;
import com.ss.android.article.base.feature.feed.ad.DownloadAdInfo;
import com.ss.android.article.base.feature.model.Article;
import com.ss.android.article.base.feature.model.CellRef;
import com.ss.android.article.base.feature.video.DialogShowHelper;
import com.ss.android.article.base.feature.video.IMediaCallback;
import com.ss.android.article.base.feature.video.IMediaLayout;
import com.ss.android.article.base.feature.video.IMediaViewLayout;
import com.ss.android.article.base.ui.AdButtonLayout;
import com.ss.android.article.base.ui.DrawableButton;
import com.ss.android.article.base.utils.TimeFormatter;
import com.ss.android.article.common.AppConfig;
import com.ss.android.common.dialog.alert.AlertDialogBuilder;
import com.ss.android.common.event.EventLogger;
import com.ss.android.common.ui.view.AlphaImageView;
import com.ss.android.image.AsyncImageView;
import com.ss.android.image.ImageManager;
import com.ss.android.image.loader.BaseImageLoader;
import com.ss.android.image.model.ImageInfo;
import com.ss.android.newmedia.NewMediaApplication;
import com.ss.android.theme.ThemeConfig;
import com.ss.android.video.renderview.RenderView;
import com.ss.android.video.renderview.RenderViewCallback;
import com.ss.ttvideoengine.model.VideoInfo;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.EnumSet;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public final class VideoPlayerLayout
    implements WeakHandler.MessageCallback, IMediaLayout, IMediaViewLayout, AppConfig.OrientationCallback,
        RenderViewCallback {

    /**
     * Handler message that hides the control bars; sendDismissToolBarMsg posts it 2000 ms ahead
     * and handleMsg calls dismissToolBar when it arrives.
     */
    private static final int MSG_DISMISS_TOOLBAR = 1;
    /**
     * Handler message carrying a target orientation in arg1; onOrientationChanged posts it,
     * onSurfaceChanged may re-post it, and surface creation or destruction cancels it.
     */
    private static final int MSG_CHANGE_ORIENTATION = 2;

    /**
     * Read once per process; setSystemUiVisible picks its flag set from it (19 and up gets
     * immersive flags, 16 and up low-profile plus fullscreen, older low-profile only).
     */
    private static int sdkVersion = Build.VERSION.SDK_INT;
    /**
     * Finger position at the previous touch event; ACTION_MOVE measures deltas from it and then
     * moves it forward, so each volume or seek step reports only the distance since the last
     * event.
     */
    float lastTouchX;
    float lastTouchY;
    /**
     * Touch-down point in whole pixels, used on ACTION_UP to decide whether the finger travelled
     * more than 20 px.
     */
    int downX;
    int downY;
    /**
     * Article shown on the replay/share finish cover; the replay and share buttons log their
     * events against its groupId, and cancelling autoplay shows it again.
     */
    Article newCoverItem;
    private ImageView watermarkView;
    private TextView backView;
    private ImageView closeButton;
    private ImageView topMoreButton;
    private ImageView fullscreenMoreButton;
    private ImageView topGradientView;
    private SeekBar seekBar;
    private ProgressBar progressBar;
    public RenderView videoSurface;
    private RelativeLayout loadingCoverLayout;
    private AsyncImageView loadingCoverImage;
    private View autoPlayEndCover;
    private TextView autoPlayTitle;
    private AsyncImageView autoPlayCoverImage;
    private TextView autoPlayCancelButton;
    private View autoPlayEndCoverFullscreen;
    private TextView autoPlayFsTitle;
    private AsyncImageView autoPlayFsCoverImage;
    private TextView autoPlayFsCancelButton;
    private Dialog volumeDialog;
    private ProgressBar volumeProgressBar;
    private TextView volumeText;
    private ImageView volumeIcon;
    private Dialog progressDialog;
    private ProgressBar durationProgressBar;
    private ImageView durationIcon;
    private TextView durationCurrentText;
    private TextView durationTotalText;
    private TextView adLeftTimeText;
    private TextView adJumpButton;
    private View adLeftJumpLine;
    private View adBottomLayout;
    private View adGoDetailBottom;
    private ImageView adFullScreenButton;
    private FrameLayout splashIgnoreLayout;
    private TextView remainingTimeText;
    private TextView playTimeText;
    private ImageView fullScreenButton;
    private AsyncImageView thirdPartyImage;
    private TextView titleText;
    private DrawableButton completeReplayButton;
    private DrawableButton completeShareButton;
    private AsyncImageView finishCoverImage;
    private TextView coverTitleText;
    private DrawableButton timeButton;
    private View finishShareLayout;
    private AlphaImageView wechatButton;
    private AlphaImageView momentButton;
    private AlphaImageView qqButton;
    private AlphaImageView qzoneButton;
    private View bannerReplayContainer;
    private ImageView fullscreenBackButton;
    private View loadingProgressView;
    private View loadingRetryView;
    private ImageView retryButton;
    private TextView retryDesText;
    private ImageView coverImage;
    private TextView coverGoDetailButton;
    private ImageView coverReplayButton;
    private TextView adGoDetailButton;
    private AdButtonLayout largeButtonAd;
    View bottomLayout;
    private float savedRemainingTextSize;
    private ColorStateList savedRemainingColors;
    private float savedRemainingAlpha;
    private ColorStateList savedTopTitleColors;
    private float savedTopTitleAlpha;
    /**
     * Last value passed to setPlayIcon, kept so updateFullScreenUI can redraw the play or pause
     * artwork in the style of the new mode.
     */
    private boolean showPlayIcon;
    /**
     * True between surface (or texture) creation and destruction for the render view;
     * isSurfaceViewValid exposes it to the caller.
     */
    private boolean surfaceValid;
    /**
     * Visibility last requested through setVisibility; getVisibility returns this even when
     * alwayShowMediaView keeps the container itself unchanged.
     */
    private int visibilityValue;
    private String thirdImageUrl;
    /**
     * Listener that parks the clarity panel off screen after its first layout; kept so
     * setupListeners can remove the old one before adding another when views are rebound.
     */
    private ViewSizeWaiter clarityLayoutListener;
    private ImageView splashWifiIcon;
    private TextView splashJumpButton;
    private ImageView splashLogo;
    private View liveBottomLayout;
    private DrawableButton liveTipButton;
    private ImageView liveFullscreenButton;
    private View liveCoverContainer;
    private TextView liveStatusText;
    private View coverBackButton;
    private View liveCoverBackButton;
    private TextView clarityButton;
    private int containerWidth;
    private int containerHeight;
    private int videoWidth;
    private int videoHeight;
    private float savedPlayTextSize;
    private ColorStateList savedPlayColors;
    private float savedPlayAlpha;
    ImageView playButton;
    /**
     * Set on ACTION_DOWN when the touch started in the outer 1% band of the screen; such gestures
     * do not drive the fullscreen volume or seek swipes.
     */
    private boolean edgeTouch;
    /**
     * Uptime of the last rotation or surface change; onOrientationChanged delays a new rotation by
     * 500 ms when the previous one is less than 500 ms old.
     */
    private long lastRotateTime;
    View topLayout;
    TextView topTitleText;
    TextView systemTimeText;
    ImageView batteryIcon;
    View finishInfoLayout;
    View loadingLayout;
    RelativeLayout coverContainer;
    RelativeLayout endCoverLayout;
    TextView autoPlayTimeTip;
    TextView autoPlayFsTimeTip;
    View adActionLayout;
    ImageView splashSkipLoading;
    ViewGroup clarityContainer;
    IMediaCallback callback;
    private Dialog noWifiDialog;
    /**
     * Number of clarity entries currently in clarityContainer; rebuilt by
     * restoreClaritySelectByCache, zeroed by resetClaritySelectors and sent as "num" in the
     * clarity events.
     */
    int clarityCount;
    /**
     * Weak-referencing handler whose messages arrive in handleMsg; it also runs countdownRunnable.
     */
    WeakHandler handler;
    boolean fullScreen;
    /**
     * True for a player embedded in a list cell, false for a detail page; it gates the title, back
     * and close buttons, the autoplay end covers and whether the root touch listener consumes
     * events.
     */
    boolean cellType;
    /**
     * Theme value last applied by setTheme; a call with the same value does nothing.
     */
    boolean theme;
    /**
     * Container margins and size captured by enterFullScreen and put back by exitFullScreen; they
     * are not recaptured while keepFullScreen is set.
     */
    private int savedTopMargin;
    private int savedLeftMargin;
    private int savedWidth;
    private int savedHeight;
    /**
     * The parent's RelativeLayout BELOW anchor, saved before fullscreen clears it.
     */
    private int savedRuleBelow;
    /**
     * Parent margins saved on entering fullscreen and restored on exit.
     */
    private Rect savedGroupMargins;
    /**
     * Registered lazily on the first touch-down and unregistered when the surface is destroyed;
     * null means not registered.
     */
    BroadcastReceiver batteryReceiver;
    /**
     * Margins of the time labels and the top title saved by updateFullScreenUI before it changes
     * them, and written back when leaving fullscreen.
     */
    private Rect playTimeMargins;
    private Rect remainingTimeMargins;
    /**
     * Bar heights saved before fullscreen sets both bars to 49 dp.
     */
    private int savedBottomHeight;
    private Rect topTitleMargins;
    private int savedTopHeight;
    /**
     * Start as the display's pixel size at construction; in the multi-window case the layout
     * listener replaces them with the container's size. Fullscreen sizing uses screenHeight as the
     * width, so the values are expected to be taken in portrait.
     */
    int screenWidth;
    int screenHeight;
    /**
     * Layout type of the surrounding list cell; types 2 and 5 keep the title hidden in
     * trySetTitleVisiable. Defaults to 3.
     */
    private int outerCellType;
    /**
     * Whether the current gesture still counts as a tap; ACTION_UP clears it after more than 20 px
     * of travel in fullscreen.
     */
    boolean clickValid;
    /**
     * Set once a fullscreen drag passes 20 px on either axis; from then on verticalSwipe decides
     * whether the drag changes volume or position until ACTION_UP.
     */
    boolean directionLocked;
    boolean verticalSwipe;
    /**
     * Direct-play mode: the controls, the toggle on tap, the cover and the thin progress bar stay
     * hidden.
     */
    boolean directPlay;
    /**
     * Force the volume and progress dialogs to be inflated on their next use; both start true.
     */
    private boolean volumeDialogNeedsInit;
    private boolean progressDialogNeedsInit;
    /**
     * Mode flags for a patch ad, a splash ad and a live stream; each hides parts of the controls,
     * and releaseMediaPlayer clears them all.
     */
    boolean patchVideo;
    boolean splashAdVideo;
    boolean liveVideo;
    /**
     * Result of binding a button ad; while true, showNewCover and showRelatedVideo do nothing.
     */
    private boolean btnAdShown;
    /**
     * Cleared for download ads in mode 1 so showRelatedVideo hides its go-detail button; reset to
     * true on release.
     */
    private boolean goDetailEnabled;
    /**
     * Set before entering fullscreen to keep the previously saved pre-fullscreen layout instead of
     * saving the current one; enterFullScreen and exitFullScreen clear it.
     */
    private boolean keepFullScreen;
    /**
     * Marks that leaving fullscreen replaced the fullscreen end cover with the inline one;
     * showEndCoverNormal reads and clears it.
     */
    private boolean fullScreenEndCoverClosed;
    /**
     * Container size reported by the last layout change, used only in the multi-window case.
     */
    int viewWidth;
    int viewHeight;
    /**
     * Seconds left before the next video auto-plays; 0 means no countdown is running and the tip
     * shows the will-play-next text.
     */
    int autoPlayCountdown;
    /**
     * Article shown on the end covers, kept so leaving fullscreen or reshowEndCover can redraw the
     * cover.
     */
    private Article endCoverItem;
    private View.OnTouchListener touchListener;
    private View.OnLayoutChangeListener layoutChangeListener;
    private boolean autoRotateEnabled;
    /**
     * Orientation from the most recent sensor request, or -1 once onSurfaceChanged has re-posted
     * it.
     */
    private int pendingOrientation;
    private Runnable countdownRunnable;
    /**
     * Orientation sensor helper; enableAutoRotate adds this layout to its callbacks and starts its
     * sensor, disableAutoRotate undoes both.
     */
    final AppConfig orientationListener;
    /**
     * Null when the context is not an Activity, which makes getScreenOrientation return -1.
     */
    private WindowManager windowManager;
    Context appContext;
    /**
     * The view passed in at construction; containerView is the view currently driven, and
     * releaseMediaPlayer points it back at mediaView when they differ.
     */
    private View mediaView;
    private View containerView;
    private BaseImageLoader imageLoader;
    /**
     * Fixed control options chosen by the creator; never null after construction.
     */
    private EnumSet<IMediaViewLayout.CtrlFlag> ctrlFlags;

    /**
     * Whether a touch-down lands on the outermost 1% band of the screen.
     */
    static boolean isEdgeTouch(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            int width = UIUtils.getScreenWidth(NewMediaApplication.getInstance());
            int height = UIUtils.getScreenHeight(NewMediaApplication.getInstance());
            float rawX = event.getRawX();
            float rawY = event.getRawY();
            // Example: on a 1080-wide screen an x at or below 10.8 or at or above 1069.2 counts,
            // and likewise for y against the height. Any action other than ACTION_DOWN returns
            // false.
            if (rawX <= width * 0.01F || rawX >= width * 0.99F || rawY <= height * 0.01F || rawY >= height * 0.99F) {
                return true;
            }
        }
        return false;
    }

    /**
     * Wires the layout to an already inflated view: mediaView must contain every id bindViews
     * looks up, and listCell selects list-cell behaviour. Assignment order matters: ctrlFlags and
     * containerView are set before setVisibility, which reads both, and bindViews runs before
     * setupListeners and the render view listeners, which use the bound views.
     */
    public VideoPlayerLayout(Context context, View mediaView, boolean listCell,
                             EnumSet<IMediaViewLayout.CtrlFlag> flags) {
        WindowManager manager = null;
        noWifiDialog = null;
        clarityCount = 0;
        handler = new WeakHandler(this);
        fullScreen = false;
        this.cellType = true;
        theme = false;
        savedTopMargin = 0;
        savedLeftMargin = 0;
        savedWidth = 0;
        savedHeight = 0;
        savedRuleBelow = 0;
        savedGroupMargins = new Rect();
        batteryReceiver = null;
        playTimeMargins = new Rect();
        remainingTimeMargins = new Rect();
        savedBottomHeight = 0;
        topTitleMargins = new Rect();
        savedTopHeight = 0;
        screenWidth = 0;
        screenHeight = 0;
        outerCellType = 3;
        clickValid = true;
        directionLocked = false;
        verticalSwipe = false;
        directPlay = false;
        volumeDialogNeedsInit = false;
        progressDialogNeedsInit = false;
        patchVideo = false;
        splashAdVideo = false;
        liveVideo = false;
        btnAdShown = false;
        goDetailEnabled = true;
        keepFullScreen = false;
        fullScreenEndCoverClosed = false;
        viewWidth = 0;
        viewHeight = 0;
        // Autoplay countdown starts at five seconds; showEndCover and reshowEndCover reset it to 5
        // as well.
        autoPlayCountdown = 5;
        endCoverItem = null;
        // Root touch handler. A touch-down toggles the control bars and reports the tap to the
        // callback; in fullscreen a drag becomes a volume swipe (vertical) or a seek swipe
        // (horizontal). Every event first slides the clarity panel away.
        touchListener = new View.OnTouchListener() {
            @Override
            public final boolean onTouch(View view, MotionEvent event) {
                boolean handled = true;
                hideClarityPanel(true);
                float x = event.getX();
                float y = event.getY();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        {
                            // The edge test and tap state are recorded before any early exit so
                            // ACTION_UP and ACTION_MOVE see this gesture's values.
                            edgeTouch = VideoPlayerLayout.isEdgeTouch(event);
                            lastTouchX = x;
                            lastTouchY = y;
                            downX = (int) x;
                            downY = (int) y;
                            clickValid = true;
                            // While the finish cover is showing, a touch-down only records its
                            // position; it does not toggle the controls or report a click.
                            if (finishInfoLayout != null && finishInfoLayout.getVisibility() == View.VISIBLE) {
                                break;
                            }
                            // Battery updates are needed only once the user interacts; the
                            // receiver is unregistered in onSurfaceDestroyed and recreated here on
                            // the next touch.
                            if (batteryReceiver == null) {
                                batteryReceiver = new BatteryReceiver();
                                IntentFilter filter = new IntentFilter("android.intent.action.BATTERY_CHANGED");
                                appContext.registerReceiver(batteryReceiver, filter);
                            }
                            // Clock and battery show only in fullscreen; inline the clock text is
                            // cleared and the icon removed.
                            if (isFullScreen()) {
                                String time = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date());
                                systemTimeText.setText(time);
                                batteryIcon.setVisibility(View.VISIBLE);
                            } else {
                                systemTimeText.setText("");
                                batteryIcon.setVisibility(View.GONE);
                            }
                            // clickValid was just set to true above, so this tests only
                            // directPlay: a direct-play view never toggles controls or reports the
                            // tap.
                            if (clickValid && !directPlay) {
                                boolean showToolBar;
                                if (!splashAdVideo && !patchVideo) {
                                    boolean showTitle;
                                    // The tap toggles: visible bars are hidden, hidden bars are
                                    // shown, with the small title added only for an inline list
                                    // cell. Ads skip the toggle and report false.
                                    if (bottomLayout.getVisibility() == View.VISIBLE) {
                                        dismissToolBar();
                                        showToolBar = false;
                                        showTitle = false;
                                    } else if (cellType && !fullScreen) {
                                        showTitle = true;
                                        showToolBar = true;
                                    } else {
                                        showToolBar = true;
                                        showTitle = false;
                                    }
                                    trySetTitleVisiable(showTitle);
                                } else {
                                    showToolBar = false;
                                }
                                // For patch ads the reported state is whether the play button is
                                // hidden, since those ads never show the tool bar; the last
                                // argument tells the callback whether loading is not showing.
                                boolean show = patchVideo ? playButton.getVisibility() != View.VISIBLE : showToolBar;
                                if (hasCallback()) {
                                    callback.handleRootViewClick(VideoPlayerLayout.this, view, show,
                                            loadingLayout.getVisibility() != View.VISIBLE);
                                }
                            }
                            // A fullscreen patch ad keeps its top bar (for back) but without the
                            // title.
                            if (patchVideo && fullScreen) {
                                topLayout.setVisibility(View.VISIBLE);
                                topTitleText.setVisibility(View.GONE);
                            }
                            clickValid = true;
                            break;
                        }
                    case MotionEvent.ACTION_UP:
                        {
                            // A finger that ends more than 20 px from its down point on either
                            // axis was a drag, not a tap; inline views always count as taps.
                            if (Math.abs(x - downX) > 20.0F || Math.abs(y - downY) > 20.0F) {
                                clickValid = false;
                            }
                            if (!fullScreen) {
                                clickValid = true;
                            }
                            // Reset the swipe state so the next gesture picks a fresh direction.
                            directionLocked = false;
                            lastTouchX = 0.0F;
                            lastTouchY = 0.0F;
                            downX = 0;
                            // The volume overlay opened by a swipe closes when the finger lifts.
                            dismissVolume();
                            if (hasCallback()) {
                                callback.handleTouchUp();
                            }
                            edgeTouch = false;
                            break;
                        }
                    case MotionEvent.ACTION_MOVE:
                        // Swipes act only in fullscreen and only when the touch did not start at
                        // the screen edge, so edge gestures do not change volume or position.
                        if (fullScreen && !edgeTouch) {
                            float deltaX = x - lastTouchX;
                            float deltaY = y - lastTouchY;
                            float absX = Math.abs(deltaX);
                            float absY = Math.abs(deltaY);
                            // The first movement over 20 px on either axis fixes the direction for
                            // the rest of the gesture; smaller movements return early. Example: dx
                            // 25, dy 10 locks horizontal; dx 15, dy 30 locks vertical; equal
                            // values lock vertical.
                            if (!directionLocked) {
                                if (!(absX > 20.0F) && !(absY > 20.0F)) {
                                    return handled;
                                }
                                verticalSwipe = absX <= absY;
                                directionLocked = true;
                            }
                            // A swipe hides the controls and the title so they do not cover the
                            // volume or seek overlay.
                            dismissToolBar();
                            trySetTitleVisiable(false);
                            // Moving down (positive dy) reports a decrease and moving up an
                            // increase, each with the distance since the last event and the
                            // current volume bar value (-1 before the volume dialog exists).
                            if (verticalSwipe) {
                                if (deltaY > 0.0F) {
                                    if (fullScreen && hasCallback()) {
                                        callback.handleVolume(absY, false, getVolumeProgress());
                                    }
                                } else if (deltaY < 0.0F) {
                                    if (fullScreen && hasCallback()) {
                                        callback.handleVolume(absY, true, getVolumeProgress());
                                    }
                                }
                            } else if (deltaX > 0.0F) {
                                if (fullScreen && hasCallback() && !patchVideo) {
                                    callback.handleTouchProgress(absX, true);
                                }
                            } else if (deltaX < 0.0F) {
                                if (fullScreen && hasCallback() && !patchVideo) {
                                    callback.handleTouchProgress(absX, false);
                                }
                            }
                            // Move the reference point so the next event reports only its own
                            // delta.
                            lastTouchX = x;
                            lastTouchY = y;
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        {
                            edgeTouch = false;
                            break;
                        }
                    default:
                        break;
                }
                // An inline list-cell player returns false so the view's own touch handling and
                // its parents still see the event, for example to scroll the list.
                if (!fullScreen && cellType) {
                    handled = false;
                }
                return handled;
            }
        };
        // Tracks the container's real size; setupListeners registers it only in the multi-window
        // case. A size change replaces screenWidth and screenHeight and resizes the video surface
        // to match.
        layoutChangeListener = new View.OnLayoutChangeListener() {
            @Override
            public final void onLayoutChange(View view, int left, int top, int right, int bottom,
                                             int oldLeft, int oldTop, int oldRight, int oldBottom) {
                viewWidth = view.getWidth();
                viewHeight = view.getHeight();
                new StringBuilder("width:").append(viewWidth).append(",height:").append(viewHeight);
                if (screenHeight != viewHeight || screenWidth != viewWidth) {
                    screenWidth = viewWidth;
                    screenHeight = viewHeight;
                    setPlayerSurfaceViewSize(true);
                }
            }
        };
        // off until the first play's enableAutoRotate registers the layout with the sensor (true here
        // made that call a no-op: a new layout's first video did not turn to full screen)
        autoRotateEnabled = false;
        // Seed with the current orientation so a sensor request has a known value before any
        // rotation message arrives.
        pendingOrientation = getScreenOrientation();
        // Countdown tick, first posted one second after an autoplay cover appears and then
        // re-posting itself every second. It shows 4, 3, 2, 1 and on reaching 0 closes the covers;
        // on a detail page it then reports the automatic related click and records the next item
        // as played.
        countdownRunnable = new Runnable() {
            @Override
            public final void run() {
                autoPlayCountdown--;
                if (autoPlayCountdown == 0) {
                    // dismissAllEndCover also removes any pending tick, so the loop stops here.
                    dismissAllEndCover();
                    if (hasCallback() && !cellType) {
                        AutoPlayManager videoAutoPlayHelperDetail = callback.getVideoAutoPlayHelperDetail();
                        if (videoAutoPlayHelperDetail != null) {
                            videoAutoPlayHelperDetail.reportRelatedClick(appContext, fullScreen, true, true);
                        }
                        UIUtils.setViewVisibility(endCoverLayout, View.GONE);
                        AutoPlayManager nextHelper = callback.getVideoAutoPlayHelperDetail();
                        if (nextHelper != null) {
                            nextHelper.recordPlayedItem(callback);
                        }
                    }
                } else {
                    // The tip starts with the single remaining digit, coloured ssxinzi4, and the
                    // rest of the text ssxinzi9; 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE.
                    String tip = autoPlayCountdown + appContext.getString(R.string.autoplay_time_tip);
                    int length = tip.length();
                    SpannableStringBuilder builder = new SpannableStringBuilder(tip);
                    ForegroundColorSpan span = new ForegroundColorSpan(appContext.getResources().getColor(R.color.ssxinzi4));
                    ForegroundColorSpan span1 = new ForegroundColorSpan(appContext.getResources().getColor(R.color.ssxinzi9));
                    builder.setSpan(span, 0, 1, 33);
                    builder.setSpan(span1, 1, length, 33);
                    UIUtils.setText(autoPlayFsTimeTip, builder);
                    UIUtils.setText(autoPlayTimeTip, builder);
                    // Only the non-zero branch re-posts, so the tick ends exactly at 0.
                    handler.postDelayed(this, 1000L);
                }
            }
        };
        orientationListener = new AppConfig(context);
        // Only an Activity supplies a window manager; other contexts leave it null.
        windowManager = context instanceof Activity ? ((Activity) context).getWindowManager() : manager;
        appContext = ArticleBaseApplication.getInstance();
        this.mediaView = mediaView;
        containerView = this.mediaView;
        this.cellType = listCell;
        // Display size at construction; used as the fullscreen box and passed to the image loader.
        DisplayMetrics displayMetrics = appContext.getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        imageLoader = new BaseImageLoader(context, new TaskInfo(), 16,
                20, 2, new ImageManager(context), screenWidth, screenHeight);
        // Null flags become an empty set so later contains checks need no null test.
        ctrlFlags = flags == null ? EnumSet.noneOf(IMediaViewLayout.CtrlFlag.class) : flags;
        volumeDialogNeedsInit = true;
        progressDialogNeedsInit = true;
        new PorterDuffColorFilter(Color.parseColor("#CACACA"), PorterDuff.Mode.SRC_IN);
        // Hidden until showMediaPlayer; this reads ctrlFlags and containerView, both assigned
        // above.
        setVisibility(View.GONE);
        bindViews(containerView);
        setupListeners();
        // Window focus listeners need API 18; regaining focus asks the render view for a new
        // layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            containerView.getViewTreeObserver().addOnWindowFocusChangeListener(new WindowFocusListener(videoSurface));
        }
        // The render view reports window visibility changes back to this layout through the
        // handler object.
        videoSurface.setWindowVisibilityChangedListener(new RenderView.WindowVisibilityHandler(this));
    }

    /**
     * Looks up every child view once and caches them in a ViewHolder stored as the view's tag, so
     * a later call on the same view copies the cached references instead of searching again. The
     * view's tag must be null or a ViewHolder; any other tag fails the cast.
     */
    private void bindViews(View view) {
        ViewHolder holder = new ViewHolder();
        if (view.getTag() == null) {
            holder.videoSurface = (RenderView) view.findViewById(R.id.video_surface);
            holder.backView = (TextView) view.findViewById(R.id.video_back);
            holder.watermarkView = (ImageView) view.findViewById(R.id.video_watermark);
            holder.closeButton = (ImageView) view.findViewById(R.id.video_close);
            holder.topLayout = view.findViewById(R.id.video_top_layout);
            holder.fullscreenBackButton = (ImageView) view.findViewById(R.id.video_fullscreen_back);
            holder.titleText = (TextView) view.findViewById(R.id.video_title);
            holder.topTitleText = (TextView) view.findViewById(R.id.video_top_title);
            holder.systemTimeText = (TextView) view.findViewById(R.id.video_current_time);
            holder.batteryIcon = (ImageView) view.findViewById(R.id.battery_level);
            holder.bottomLayout = view.findViewById(R.id.video_bottom_layout);
            holder.playButton = (ImageView) view.findViewById(R.id.video_play);
            holder.topMoreButton = (ImageView) view.findViewById(R.id.video_top_more);
            holder.fullscreenMoreButton = (ImageView) view.findViewById(R.id.video_fullsereen_more);
            holder.topGradientView = (ImageView) view.findViewById(R.id.video_top_gradient_bg);
            holder.seekBar = (SeekBar) view.findViewById(R.id.video_seekbar);
            holder.thirdPartyImage = (AsyncImageView) view.findViewById(R.id.media_third_party);
            holder.progressBar = (ProgressBar) view.findViewById(R.id.video_progress);
            holder.remainingTimeText = (TextView) view.findViewById(R.id.video_time_left_time);
            holder.playTimeText = (TextView) view.findViewById(R.id.video_time_play);
            holder.loadingLayout = view.findViewById(R.id.video_loading_retry_layout);
            holder.fullScreenButton = (ImageView) view.findViewById(R.id.video_full_screen);
            holder.loadingProgressView = view.findViewById(R.id.video_loading_progress);
            holder.loadingRetryView = view.findViewById(R.id.video_loading_retry);
            holder.retryButton = (ImageView) view.findViewById(R.id.video_retry);
            holder.retryDesText = (TextView) view.findViewById(R.id.video_retry_des);
            holder.coverContainer = (RelativeLayout) view.findViewById(R.id.video_cover_container);
            holder.coverImage = (ImageView) view.findViewById(R.id.video_cover_image);
            holder.coverGoDetailButton = (TextView) view.findViewById(R.id.video_cover_godetail);
            holder.coverReplayButton = (ImageView) view.findViewById(R.id.video_cover_replay);
            holder.adGoDetailButton = (TextView) view.findViewById(R.id.video_ad_godetail);
            holder.loadingCoverLayout = (RelativeLayout) view.findViewById(R.id.video_loading_cover);
            holder.loadingCoverImage = (AsyncImageView) view.findViewById(R.id.video_loading_cover_image);
            holder.endCoverLayout = (RelativeLayout) view.findViewById(R.id.video_end_cover);
            view.findViewById(R.id.will_play_text);
            view.findViewById(R.id.next_video_title);
            view.findViewById(R.id.video_end_cover_image);
            view.findViewById(R.id.will_play_animation);
            view.findViewById(R.id.cancel_play);
            holder.autoPlayEndCover = view.findViewById(R.id.video_autoplay_end_cover);
            // The inline and fullscreen autoplay covers reuse the same child ids, so their
            // children are looked up inside each cover rather than from the root.
            holder.autoPlayTimeTip = (TextView) holder.autoPlayEndCover.findViewById(R.id.time_tip);
            holder.autoPlayTitle = (TextView) holder.autoPlayEndCover.findViewById(R.id.video_title);
            holder.autoPlayCoverImage = (AsyncImageView) holder.autoPlayEndCover.findViewById(R.id.video_image);
            holder.autoPlayCancelButton = (TextView) holder.autoPlayEndCover.findViewById(R.id.cancel_play);
            holder.autoPlayEndCover.findViewById(R.id.video_play_btn);
            holder.autoPlayEndCoverFullscreen = view.findViewById(R.id.video_autoplay_end_cover_fullscreen);
            holder.autoPlayFsTimeTip = (TextView) holder.autoPlayEndCoverFullscreen.findViewById(R.id.time_tip);
            holder.autoPlayFsTitle = (TextView) holder.autoPlayEndCoverFullscreen.findViewById(R.id.video_title);
            holder.autoPlayFsCoverImage = (AsyncImageView) holder.autoPlayEndCoverFullscreen.findViewById(R.id.video_image);
            holder.autoPlayFsCancelButton = (TextView) holder.autoPlayEndCoverFullscreen.findViewById(R.id.cancel_play);
            holder.autoPlayEndCoverFullscreen.findViewById(R.id.video_play_btn);
            holder.finishInfoLayout = view.findViewById(R.id.finish_info_layout);
            holder.completeReplayButton = (DrawableButton) view.findViewById(R.id.video_follow_complete_replay);
            holder.completeShareButton = (DrawableButton) view.findViewById(R.id.video_follow_complete_share);
            holder.finishCoverImage = (AsyncImageView) view.findViewById(R.id.video_finish_cover_image);
            // Image tint mode needs API 21.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                holder.finishCoverImage.setImageTintMode(PorterDuff.Mode.SRC_OVER);
            }
            holder.coverTitleText = (TextView) view.findViewById(R.id.cover_title);
            holder.timeButton = (DrawableButton) view.findViewById(R.id.video_time);
            holder.finishShareLayout = view.findViewById(R.id.finish_share_layout);
            holder.wechatButton = (AlphaImageView) view.findViewById(R.id.wechat_btn);
            holder.momentButton = (AlphaImageView) view.findViewById(R.id.moment_btn);
            holder.qqButton = (AlphaImageView) view.findViewById(R.id.qq_btn);
            holder.qzoneButton = (AlphaImageView) view.findViewById(R.id.qzone_btn);
            holder.bannerReplayContainer = view.findViewById(R.id.banner_replay_container);
            holder.adActionLayout = view.findViewById(R.id.ad_action_layout);
            holder.adLeftTimeText = (TextView) view.findViewById(R.id.ad_left_time);
            holder.adJumpButton = (TextView) view.findViewById(R.id.ad_jump_btn);
            holder.adLeftJumpLine = view.findViewById(R.id.ad_left_jump_line);
            holder.adBottomLayout = view.findViewById(R.id.video_ad_bottom_layout);
            holder.adGoDetailBottom = view.findViewById(R.id.video_ad_godetail_bottom);
            holder.adFullScreenButton = (ImageView) view.findViewById(R.id.video_ad_full_screen);
            holder.largeButtonAd = (AdButtonLayout) view.findViewById(R.id.large_button_ad);
            holder.splashJumpButton = (TextView) view.findViewById(R.id.ad_splash_jump_btn);
            holder.splashIgnoreLayout = (FrameLayout) view.findViewById(R.id.ad_splash_ignore);
            holder.splashWifiIcon = (ImageView) view.findViewById(R.id.ad_splash_has_wifi_loaded);
            holder.splashLogo = (ImageView) view.findViewById(R.id.ad_splash_logo);
            holder.splashSkipLoading = (ImageView) view.findViewById(R.id.ad_splash_skip_loading);
            holder.liveBottomLayout = view.findViewById(R.id.video_live_bottom_layout);
            holder.liveTipButton = (DrawableButton) view.findViewById(R.id.video_live_tip);
            holder.liveFullscreenButton = (ImageView) view.findViewById(R.id.video_live_full_screen);
            holder.liveCoverContainer = view.findViewById(R.id.video_live_cover_container);
            holder.liveStatusText = (TextView) view.findViewById(R.id.live_video_status);
            holder.coverBackButton = view.findViewById(R.id.video_cover_back);
            holder.liveCoverBackButton = view.findViewById(R.id.video_live_cover_back);
            holder.clarityButton = (TextView) view.findViewById(R.id.video_action_control_area_right);
            holder.clarityContainer = (ViewGroup) view.findViewById(R.id.video_area_right);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        videoSurface = holder.videoSurface;
        backView = holder.backView;
        watermarkView = holder.watermarkView;
        closeButton = holder.closeButton;
        topLayout = holder.topLayout;
        fullscreenBackButton = holder.fullscreenBackButton;
        titleText = holder.titleText;
        topTitleText = holder.topTitleText;
        systemTimeText = holder.systemTimeText;
        batteryIcon = holder.batteryIcon;
        bottomLayout = holder.bottomLayout;
        playButton = holder.playButton;
        topMoreButton = holder.topMoreButton;
        fullscreenMoreButton = holder.fullscreenMoreButton;
        topGradientView = holder.topGradientView;
        seekBar = holder.seekBar;
        progressBar = holder.progressBar;
        remainingTimeText = holder.remainingTimeText;
        playTimeText = holder.playTimeText;
        thirdPartyImage = holder.thirdPartyImage;
        loadingLayout = holder.loadingLayout;
        fullScreenButton = holder.fullScreenButton;
        loadingProgressView = holder.loadingProgressView;
        loadingRetryView = holder.loadingRetryView;
        retryButton = holder.retryButton;
        retryDesText = holder.retryDesText;
        coverContainer = holder.coverContainer;
        coverImage = holder.coverImage;
        coverGoDetailButton = holder.coverGoDetailButton;
        coverReplayButton = holder.coverReplayButton;
        adGoDetailButton = holder.adGoDetailButton;
        loadingCoverLayout = holder.loadingCoverLayout;
        loadingCoverImage = holder.loadingCoverImage;
        endCoverLayout = holder.endCoverLayout;
        autoPlayEndCover = holder.autoPlayEndCover;
        autoPlayTimeTip = holder.autoPlayTimeTip;
        autoPlayTitle = holder.autoPlayTitle;
        autoPlayCoverImage = holder.autoPlayCoverImage;
        autoPlayCancelButton = holder.autoPlayCancelButton;
        autoPlayEndCoverFullscreen = holder.autoPlayEndCoverFullscreen;
        autoPlayFsTimeTip = holder.autoPlayFsTimeTip;
        autoPlayFsTitle = holder.autoPlayFsTitle;
        autoPlayFsCoverImage = holder.autoPlayFsCoverImage;
        autoPlayFsCancelButton = holder.autoPlayFsCancelButton;
        finishInfoLayout = holder.finishInfoLayout;
        completeReplayButton = holder.completeReplayButton;
        completeShareButton = holder.completeShareButton;
        finishCoverImage = holder.finishCoverImage;
        coverTitleText = holder.coverTitleText;
        timeButton = holder.timeButton;
        finishShareLayout = holder.finishShareLayout;
        wechatButton = holder.wechatButton;
        momentButton = holder.momentButton;
        qqButton = holder.qqButton;
        qzoneButton = holder.qzoneButton;
        bannerReplayContainer = holder.bannerReplayContainer;
        adActionLayout = holder.adActionLayout;
        adLeftTimeText = holder.adLeftTimeText;
        adJumpButton = holder.adJumpButton;
        adLeftJumpLine = holder.adLeftJumpLine;
        adBottomLayout = holder.adBottomLayout;
        adGoDetailBottom = holder.adGoDetailBottom;
        adFullScreenButton = holder.adFullScreenButton;
        largeButtonAd = holder.largeButtonAd;
        splashJumpButton = holder.splashJumpButton;
        splashIgnoreLayout = holder.splashIgnoreLayout;
        splashWifiIcon = holder.splashWifiIcon;
        // The ignore layout draws itself, so it must not skip onDraw.
        splashIgnoreLayout.setWillNotDraw(false);
        splashLogo = holder.splashLogo;
        splashSkipLoading = holder.splashSkipLoading;
        liveBottomLayout = holder.liveBottomLayout;
        liveTipButton = holder.liveTipButton;
        // The live tip button is prepared once per binding, before setIsLiveVideo sets its
        // drawable and text.
        liveTipButton.init();
        liveFullscreenButton = holder.liveFullscreenButton;
        liveCoverContainer = holder.liveCoverContainer;
        liveStatusText = holder.liveStatusText;
        coverBackButton = holder.coverBackButton;
        liveCoverBackButton = holder.liveCoverBackButton;
        clarityButton = holder.clarityButton;
        clarityContainer = holder.clarityContainer;
    }

    /**
     * Shows the go-landing button over the player, or removes it.
     */
    @Override
    public final void setAdGoLanding(boolean show) {
        adGoDetailButton.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Re-applies the themed text colors and drawables only when the theme value changes; each
     * resource id goes through AppHelpers.themedRes, and the play icon is redrawn in its play
     * state.
     */
    @Override
    public final void setTheme(boolean theme) {
        if (this.theme != theme) {
            this.theme = theme;
            titleText.setTextColor(appContext.getResources().getColor(AppHelpers.themedRes(R.color.video_player_text)));
            playTimeText.setTextColor(appContext.getResources().getColor(AppHelpers.themedRes(R.color.video_player_text)));
            remainingTimeText.setTextColor(appContext.getResources().getColor(AppHelpers.themedRes(R.color.video_player_text)));
            setPlayIcon(true, false);
            fullScreenButton.setImageResource(AppHelpers.themedRes(R.drawable.enlarge_video));
            retryButton.setImageResource(AppHelpers.themedRes(R.drawable.refreshing_video_textpage));
            retryDesText.setTextColor(appContext.getResources().getColor(AppHelpers.themedRes(R.color.video_time_color)));
            backView.setCompoundDrawablesWithIntrinsicBounds(AppHelpers.themedRes(R.drawable.shadow_btn_back), 0, 0, 0);
            fullscreenBackButton.setImageResource(AppHelpers.themedRes(R.drawable.leftbackbutton_titlebar_photo_preview));
            closeButton.setImageResource(AppHelpers.themedRes(R.drawable.close_move_detail));
            largeButtonAd.applyTheme(theme);
        }
    }

    @Override
    public final void setCallback(IMediaCallback callback) {
        this.callback = callback;
    }

    /**
     * Null-checks the callback and logs a debug line when it is missing; the callback forwarders
     * in this class go through it before calling.
     */
    final boolean hasCallback() {
        boolean result;
        if (this.callback == null) {
            Logger.debug("MediaViewLayout", "callback is null");
            result = false;
        } else {
            result = true;
        }
        return result;
    }

    /**
     * Attaches the click, touch and seek listeners to the currently bound views and sets the
     * initial close, back and more button visibility. It runs from the constructor and again after
     * releaseMediaPlayer rebinds the views, so each listener replaces the previous one on the same
     * view.
     */
    private void setupListeners() {
        videoSurface.setRenderCallback(this);
        // The layout listener that tracks the container size is needed only when the persist
        // setting is on and isVivoMultiWindow reports true.
        if (AppData.getInstance().getAbSettings().isPersistVivoMultiWindow() && isVivoMultiWindow()) {
            containerView.addOnLayoutChangeListener(layoutChangeListener);
        }
        containerView.setOnTouchListener(touchListener);
        backView.setVisibility(View.VISIBLE);
        bottomLayout.setClickable(true);
        // Close shows only on a detail page without hideCloseBtn; back (below) is hidden in list
        // cells unless alwayShowBackBtn is set.
        closeButton.setVisibility(!cellType && !ctrlFlags.contains(IMediaViewLayout.CtrlFlag.hideCloseBtn)
                ? View.VISIBLE : View.GONE);
        setTopMoreVisibility(View.GONE);
        setFullscreenMoreVisibility(View.GONE);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (hasCallback()) {
                    callback.handleCloseClick(VideoPlayerLayout.this, view);
                }
            }
        });
        backView.setVisibility(cellType && !ctrlFlags.contains(IMediaViewLayout.CtrlFlag.alwayShowBackBtn)
                ? View.GONE : View.VISIBLE);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (hasCallback()) {
                    // While the fullscreen end cover is up, back leaves fullscreen instead of the
                    // page.
                    if (isFullScreenEndCoverVisible()) {
                        callback.handleFullScreenBackClick(VideoPlayerLayout.this, view);
                    } else {
                        callback.handleBackClick(VideoPlayerLayout.this, view);
                    }
                }
            }
        });
        fullscreenBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (hasCallback()) {
                    callback.handleFullScreenBackClick(VideoPlayerLayout.this, view);
                }
            }
        });
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (hasCallback()) {
                    callback.handlePlayClick(VideoPlayerLayout.this, view);
                }
            }
        });
        topMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (hasCallback()) {
                    callback.handleTopMoreClick(VideoPlayerLayout.this, view);
                }
            }
        });
        fullscreenMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (hasCallback()) {
                    callback.handleFullScreenMoreClick(VideoPlayerLayout.this, view);
                }
            }
        });
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Retry switches the icon to the pause state and swaps the retry panel for the
                // spinner before the callback restarts playback.
                setPlayIcon(false, liveVideo);
                dismissRetry();
                showLoading();
                if (hasCallback()) {
                    callback.handleRetryClick(VideoPlayerLayout.this, view);
                }
            }
        });
        adGoDetailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (hasCallback()) {
                    callback.handleAdGoLandingClick(true);
                }
            }
        });
        // The plain fullscreen button is never shown; fullscreen is entered through the ad and
        // live buttons, rotation or the callback.
        fullScreenButton.setVisibility(View.GONE);
        adFullScreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (hasCallback()) {
                    // With auto-rotate on and the sensor reporting 8 (reverse landscape), the
                    // fullscreen request passes true, false so the callback can enter in that
                    // orientation; otherwise the two-argument form is used.
                    if (AppData.getInstance().isVideoAutoRotate()) {
                        if (AppConfig.SensorListener.getOrientation(orientationListener.sensorListener) == 8) {
                            callback.handleFullScreenClick(VideoPlayerLayout.this, view, true, false);
                        } else {
                            callback.handleFullScreenClick(VideoPlayerLayout.this, view);
                        }
                    } else {
                        callback.handleFullScreenClick(VideoPlayerLayout.this, view);
                    }
                }
            }
        });
        adGoDetailBottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (hasCallback()) {
                    callback.handleAdGoLandingClick(true);
                }
            }
        });
        splashJumpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Skip hides itself and spins the loading icon: 800 ms per turn, repeated 10 more
                // times, pivot at the icon's centre (type 1 is relative to self), restarting each
                // turn.
                view.setVisibility(View.INVISIBLE);
                splashSkipLoading.setVisibility(View.VISIBLE);
                RotateAnimation animation = new RotateAnimation(0.0F, 359.0F, 1, 0.5F, 1, 0.5F);
                animation.setDuration(800L);
                animation.setRepeatCount(10);
                animation.setRepeatMode(1);
                animation.setInterpolator(new LinearInterpolator());
                splashSkipLoading.startAnimation(animation);
                if (hasCallback()) {
                    callback.handleSplashSkipClick();
                }
            }
        });
        // Same orientation rule as the ad fullscreen button, for live streams.
        liveFullscreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (hasCallback()) {
                    if (AppData.getInstance().isVideoAutoRotate()) {
                        if (AppConfig.SensorListener.getOrientation(orientationListener.sensorListener) == 8) {
                            callback.handleFullScreenClick(VideoPlayerLayout.this, view, true, false);
                        } else {
                            callback.handleFullScreenClick(VideoPlayerLayout.this, view);
                        }
                    } else {
                        callback.handleFullScreenClick(VideoPlayerLayout.this, view);
                    }
                }
            }
        });
        // The seek bar's three events are forwarded unchanged; the callback does the actual
        // seeking.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public final void onStopTrackingTouch(SeekBar bar) {
                if (hasCallback()) {
                    callback.onStopTrackingTouch(VideoPlayerLayout.this, bar);
                }
            }

            @Override
            public final void onStartTrackingTouch(SeekBar bar) {
                if (hasCallback()) {
                    callback.onStartTrackingTouch(VideoPlayerLayout.this, bar);
                }
            }

            @Override
            public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (hasCallback()) {
                    callback.onProgressChanged(VideoPlayerLayout.this, bar, progress, fromUser);
                }
            }
        });
        // Both cover buttons hide the cover before the callback acts, so it does not linger over
        // the detail page or the replay.
        coverGoDetailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                coverContainer.setVisibility(View.GONE);
                if (hasCallback()) {
                    callback.handleVideoCoverGodetail(VideoPlayerLayout.this, view);
                }
            }
        });
        coverReplayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                coverContainer.setVisibility(View.GONE);
                if (hasCallback()) {
                    callback.handleVideoCoverReplay(VideoPlayerLayout.this, view);
                }
            }
        });
        thirdPartyImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (hasCallback()) {
                    callback.handleThirdPartnerClick();
                }
            }
        });
        // Returns false so the press still reaches the click listener above.
        thirdPartyImage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public final boolean onTouch(View view, MotionEvent event) {
                // dims the partner logo while it is pressed
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        view.setAlpha(0.5F);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        view.setAlpha(1.0F);
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        // Remove the listener from an earlier binding before adding a new one so rebinding does
        // not stack listeners.
        if (clarityLayoutListener != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                clarityContainer.getViewTreeObserver().removeOnGlobalLayoutListener(clarityLayoutListener);
            } else {
                clarityContainer.getViewTreeObserver().removeGlobalOnLayoutListener(clarityLayoutListener);
            }
        }
        // The new listener parks the clarity panel off screen by its width once it has been laid
        // out.
        clarityLayoutListener = new ViewSizeWaiter(clarityContainer);
        clarityContainer.getViewTreeObserver().addOnGlobalLayoutListener(clarityLayoutListener);
        clarityButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The click is logged with the number of clarity entries before the panel toggles.
                try {
                    JSONObject object = new JSONObject();
                    object.put("num", clarityCount);
                    EventLogger.onEvent(appContext, "video", "clarity_click", getGroupId(), 0L, object);
                    EventReporter.reportStatus("video_clarity", 0, null);
                } catch (JSONException ignored) {
                }
                // Toggling needs at least one entry and a measured width; the offset used is the
                // panel's own width.
                if (clarityContainer.getChildCount() > 0 && clarityContainer.getWidth() > 0) {
                    // a non-positive offset means the panel is visible: slide it out, else slide it in
                    VideoPlayerLayout.animateTranslationX(clarityContainer, clarityContainer.getWidth(),
                            AppHelpers.getTranslationX(clarityContainer) <= 0.0F);
                }
            }
        });
        adActionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The tag is the skip countdown set by updateAdLeftTime: above 0 the ad cannot be
                // skipped yet and the callback is asked to try, at 0 or below the jump is taken.
                Object tag = adActionLayout.getTag();
                if (tag != null && tag instanceof Integer && hasCallback()) {
                    if (((Integer) tag).intValue() > 0) {
                        callback.handleTrySkipAdClick();
                    } else {
                        callback.handleAdJumpClick();
                    }
                }
            }
        });
        completeReplayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The finish cover hides first; the replay is logged against the finish cover's
                // article with a list or detail position, then the callback replays.
                UIUtils.setViewVisibility(finishInfoLayout, View.GONE);
                if (newCoverItem != null) {
                    String categoryLabel = callback.getCategoryLabel("click");
                    JSONObject object = new JSONObject();
                    try {
                        if (cellType) {
                            object.put("position", "list_video_over");
                        } else {
                            object.put("position", "detail_video_over");
                        }
                    } catch (Exception ignored) {
                    }
                    EventLogger.onEvent(appContext, "replay", categoryLabel, newCoverItem.groupId, 0L, object);
                }
                if (hasCallback()) {
                    callback.handleReplayClick();
                }
            }
        });
        // The banner variant of the finish cover has its own replay area, hiding the share layout
        // instead.
        bannerReplayContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                UIUtils.setViewVisibility(finishShareLayout, View.GONE);
                if (hasCallback()) {
                    callback.handleReplayClick();
                }
            }
        });
        // Each share button passes its channel code to handleItemShareClick.
        wechatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (hasCallback()) {
                    callback.handleItemShareClick(2);
                }
            }
        });
        momentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (hasCallback()) {
                    callback.handleItemShareClick(1);
                }
            }
        });
        qqButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (hasCallback()) {
                    callback.handleItemShareClick(3);
                }
            }
        });
        qzoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (hasCallback()) {
                    callback.handleItemShareClick(3);
                }
            }
        });
        // Share logs like replay but leaves the finish cover visible.
        completeShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (newCoverItem != null) {
                    String categoryLabel = callback.getCategoryLabel("click");
                    JSONObject object = new JSONObject();
                    try {
                        if (cellType) {
                            object.put("position", "list_video_over");
                        } else {
                            object.put("position", "detail_video_over");
                        }
                    } catch (Exception ignored) {
                    }
                    EventLogger.onEvent(appContext, "share", categoryLabel, newCoverItem.groupId, 0L, object);
                }
                if (hasCallback()) {
                    callback.handleShareClick();
                }
            }
        });
        // Clicking the next video's image ends the countdown and plays it. countingDown is true
        // while the tip still shows a number rather than the will-play-next text, and is reported
        // with the click on detail pages.
        autoPlayCoverImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                boolean countingDown = !AppHelpers.equal(autoPlayTimeTip.getText().toString(),
                        appContext.getString(R.string.will_play_next));
                dismissAllEndCover();
                if (hasCallback() && !cellType) {
                    AutoPlayManager videoAutoPlayHelperDetail = callback.getVideoAutoPlayHelperDetail();
                    if (videoAutoPlayHelperDetail != null) {
                        videoAutoPlayHelperDetail.reportRelatedClick(appContext, fullScreen, false, countingDown);
                        videoAutoPlayHelperDetail.recordPlayedItem(callback);
                    }
                }
            }
        });
        autoPlayFsCoverImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                boolean countingDown = !AppHelpers.equal(autoPlayFsTimeTip.getText().toString(),
                        appContext.getString(R.string.will_play_next));
                dismissAllEndCover();
                if (hasCallback() && !cellType) {
                    AutoPlayManager videoAutoPlayHelperDetail = callback.getVideoAutoPlayHelperDetail();
                    if (videoAutoPlayHelperDetail != null) {
                        videoAutoPlayHelperDetail.reportRelatedClick(appContext, fullScreen, false, countingDown);
                        videoAutoPlayHelperDetail.recordPlayedItem(callback);
                    }
                }
            }
        });
        // Cancel reacts on finger-up and consumes every touch event. On a detail page with a
        // visible end cover it reports the cancel, stops autoplay for the page and falls back to
        // the replay/share cover; in all cases the end covers close.
        autoPlayCancelButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public final boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    boolean countingDown = !AppHelpers.equal(autoPlayTimeTip.getText().toString(),
                            appContext.getString(R.string.will_play_next));
                    if (!cellType) {
                        AutoPlayManager videoAutoPlayHelperDetail = callback.getVideoAutoPlayHelperDetail();
                        if (videoAutoPlayHelperDetail != null) {
                            videoAutoPlayHelperDetail.reportCancelRelated(appContext, fullScreen, countingDown);
                        }
                        if (!cellType && (isEndCoverVisible() || isFullScreenEndCoverVisible())) {
                            if (hasCallback()) {
                                AutoPlayManager helperDetail = callback.getVideoAutoPlayHelperDetail();
                                if (helperDetail != null) {
                                    helperDetail.stopAutoPlayOnQuit(appContext);
                                }
                            }
                            dismissAllEndCover();
                            showNewCover(newCoverItem);
                        }
                    }
                    dismissAllEndCover();
                }
                return true;
            }
        });
        // Fullscreen cancel on a detail page also leaves fullscreen before showing the
        // replay/share cover.
        autoPlayFsCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                boolean countingDown = !AppHelpers.equal(autoPlayFsTimeTip.getText().toString(),
                        appContext.getString(R.string.will_play_next));
                if (!cellType) {
                    AutoPlayManager videoAutoPlayHelperDetail = callback.getVideoAutoPlayHelperDetail();
                    if (videoAutoPlayHelperDetail != null) {
                        videoAutoPlayHelperDetail.reportCancelRelated(appContext, fullScreen, countingDown);
                    }
                    callback.handleFullScreenBackClick(VideoPlayerLayout.this, view);
                    showNewCover(newCoverItem);
                }
                dismissAllEndCover();
            }
        });
    }

    /**
     * Reads (and caches) whether the device runs in vivo multi-window mode.
     */
    private static boolean isVivoMultiWindow() {
        // The answer is cached in AppData as -1 (unknown), 1 (on) or 0 (off); only -1 runs the
        // property reads, and a cached 1 returns true.
        boolean result = true;
        if (AppData.getInstance().vivoMultiWindowState != -1) {
            if (AppData.getInstance().vivoMultiWindowState != 1) {
                result = false;
            }
        } else {
            BufferedReader reader = null;
            try {
                // Both system properties are read with getprop and each must print exactly "true"
                // on its first line for the mode to count as on.
                Process process = Runtime.getRuntime().exec("getprop persist.vivo.multiwindow");
                Process activeProcess = Runtime.getRuntime().exec("getprop persist.vivo.multiwindow_active");
                reader = new BufferedReader(new InputStreamReader(process.getInputStream()), 1024);
                String enabled = reader.readLine();
                reader.close();
                reader = new BufferedReader(new InputStreamReader(activeProcess.getInputStream()), 1024);
                String active = reader.readLine();
                reader.close();
                if (enabled != null && active != null && AppHelpers.equal(enabled, "true")
                        && AppHelpers.equal(active, "true")) {
                    // A positive answer is cached and falls through to the close and the true
                    // result below.
                    AppData.getInstance().setVivoMultiWindowState(1);
                } else {
                    AppData.getInstance().setVivoMultiWindowState(0);
                    try {
                        reader.close();
                    } catch (Exception ignored) {
                    }
                    return false;
                }
            } catch (Throwable e) {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (Exception ignored) {
                    }
                }
                return false;
            }
            try {
                reader.close();
            } catch (Exception ignored) {
            }
        }
        return result;
    }

    /**
     * Animates translationX over 200 ms to offset when hide is true, or back to 0 when false; the
     * clarity panel is shown at 0 and hidden at its own width.
     */
    static void animateTranslationX(View view, float offset, boolean hide) {
        ObjectAnimator.ofFloat(view, "translationX", new float[]{!hide ? 0.0F : offset}).setDuration(200L).start();
    }

    /**
     * Hides the clarity panel only if it has entries and is currently shown (translation at or
     * below 0); animate chooses a 200 ms slide over an immediate jump, which exitFullScreen uses
     * before the layout changes.
     */
    final void hideClarityPanel(boolean animate) {
        if (clarityContainer.getChildCount() > 0 && AppHelpers.getTranslationX(clarityContainer) <= 0.0F) {
            if (animate) {
                animateTranslationX(clarityContainer, clarityContainer.getWidth(), true);
            } else {
                AppHelpers.setTranslationX((View) clarityContainer, (float) clarityContainer.getWidth());
            }
        }
    }

    /**
     * Returns -1 until showVolume has built the volume dialog, and again after clearView drops it.
     */
    public final int getVolumeProgress() {
        return volumeProgressBar != null ? volumeProgressBar.getProgress() : -1;
    }

    /**
     * Builds the volume overlay on first use or after clearView, then shows volume as a
     * percentage. Returns true only when this call made the dialog visible; a null context does
     * nothing.
     */
    @Override
    public final boolean showVolume(Context context, int volume) {
        boolean shown = false;
        if (context != null) {
            if (volumeDialog == null || volumeDialogNeedsInit) {
                volumeDialogNeedsInit = false;
                View view = LayoutInflater.from(context).inflate(R.layout.video_volume_dialog, null);
                volumeProgressBar = (ProgressBar) view.findViewById(R.id.volume_progressbar);
                volumeText = (TextView) view.findViewById(R.id.tv_volume);
                volumeIcon = (ImageView) view.findViewById(R.id.volume_image_tip);
                volumeDialog = new Dialog(context, R.style.volume_dialog);
                volumeDialog.setContentView(view);
                // The overlay never takes touches away from the swipe still in progress.
                volumeDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                volumeDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
                volumeDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                volumeDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                WindowManager.LayoutParams attributes = volumeDialog.getWindow().getAttributes();
                attributes.gravity = Gravity.CENTER;
                volumeDialog.getWindow().setAttributes(attributes);
            }
            if (volumeProgressBar != null) {
                volumeProgressBar.setProgress(volume);
            }
            if (volumeText != null) {
                // The bar receives the raw value while the text is clamped to 0..100, so 130 reads
                // 100% and -5 reads 0%.
                if (volume > 100) {
                    volume = 100;
                }
                if (volume < 0) {
                    volume = 0;
                }
                volumeText.setText(volume + "%");
            }
            // The clamped value decides the icon: 0 shows the muted artwork, anything above the
            // louder one.
            if (volumeIcon != null) {
                if (volume > 0) {
                    volumeIcon.setBackgroundResource(R.drawable.addvolume_video);
                } else {
                    volumeIcon.setBackgroundResource(R.drawable.closevolume_video);
                }
            }
            // Showing can throw, for example if the context's window is gone; the error is
            // swallowed and false returned.
            try {
                if (!volumeDialog.isShowing()) {
                    volumeDialog.show();
                    shown = true;
                }
            } catch (Exception ignored) {
            }
        }
        return shown;
    }

    /**
     * Removing first leaves at most one pending hide, so each call restarts the two-second timer.
     */
    @Override
    public final void sendDismissToolBarMsg() {
        handler.removeMessages(MSG_DISMISS_TOOLBAR);
        Message message = handler.obtainMessage(MSG_DISMISS_TOOLBAR);
        handler.sendMessageDelayed(message, 2000L);
    }

    @Override
    public final void removeDismissToolBarMsg() {
        handler.removeMessages(MSG_DISMISS_TOOLBAR);
    }

    /**
     * Fits the video into the available box while keeping its aspect ratio and hands the result to
     * the render view. Nothing happens until setVideoSize has given positive dimensions and the
     * box width is positive.
     */
    @Override
    public final void setPlayerSurfaceViewSize(boolean resize) {
        int width;
        // In fullscreen the box is the screen turned sideways: the stored width and height swap.
        if (isFullScreen()) {
            width = this.screenHeight;
        } else {
            width = containerWidth;
        }
        int height;
        if (isFullScreen()) {
            height = this.screenWidth;
        } else {
            height = containerHeight;
        }
        if (videoHeight > 0 && videoWidth > 0 && width > 0) {
            // A detail-page player that is neither fullscreen nor fixedSize is capped at the
            // max-height dimension.
            if (!isCellType() && !isFullScreen() && !ctrlFlags.contains(IMediaViewLayout.CtrlFlag.fixedSize)) {
                height = appContext.getResources().getDimensionPixelSize(R.dimen.video_container_maxheight);
            }
            // Fit by width, and by height if that overflows. Example: a box 1080 wide with a
            // 1280x720 video gives 607 high; a 720x1280 video under an 800 cap gives 1920, too
            // tall, so width becomes 800/1280*720 = 450 with height 800.
            int scaledHeight = (int) ((float) width / videoWidth * videoHeight);
            if (scaledHeight > height) {
                width = (int) ((float) height / videoHeight * videoWidth);
            } else {
                height = scaledHeight;
            }
            // Without resize an inline player simply fills its container.
            if (!resize && !isFullScreen()) {
                width = containerWidth;
                height = containerHeight;
            }
            // In multi-window mode the fit uses screenWidth and screenHeight, which the layout
            // listener keeps at the container's size. Fullscreen compares aspect ratios: if the
            // box is relatively taller than the video, width fills and height follows the ratio,
            // otherwise height fills. Inline, only width is replaced.
            if (AppData.getInstance().getAbSettings().isPersistVivoMultiWindow() && isVivoMultiWindow()) {
                if (isFullScreen()) {
                    double ratio;
                    if (videoWidth != 0) {
                        ratio = (double) videoHeight / videoWidth;
                    } else {
                        ratio = 0.0;
                    }
                    // Example: a 1000x2000 box (ratio 2.0) and a 16:9 video (0.5625) fill the
                    // width, giving 1000x562.
                    if ((this.screenWidth != 0 ? (double) this.screenHeight / this.screenWidth : 0.0) >= ratio) {
                        width = this.screenWidth;
                        height = (int) (ratio * this.screenWidth);
                    } else {
                        if (ratio > 0.0) {
                            width = (int) (this.screenHeight / ratio);
                        }
                        height = this.screenHeight;
                    }
                } else {
                    width = this.screenWidth;
                }
            }
            videoSurface.setVideoSize(width, height);
        }
    }

    /**
     * Forces the container visible and applies visibility only to the render view.
     */
    @Override
    public final void setSurfaceViewVisible(int visibility) {
        containerView.setVisibility(View.VISIBLE);
        if (videoSurface != null) {
            videoSurface.setVisibility(visibility);
        }
    }

    /**
     * Stores and applies the container size. A width of -1 means the display width; a width of 0
     * or less changes nothing.
     */
    @Override
    public final void setContainerSize(int width, int height) {
        if (width == -1) {
            width = appContext.getResources().getDisplayMetrics().widthPixels;
        }
        if (width > 0) {
            this.containerWidth = width;
            // A detail-page player not in fullscreen and not fixedSize ignores the given height:
            // with a known video size it uses the width-fitted height clamped between the min and
            // max dimensions, otherwise 0, which setContainerLayoutParams leaves unapplied.
            if (!isCellType() && !isFullScreen() && !ctrlFlags.contains(IMediaViewLayout.CtrlFlag.fixedSize)) {
                if (videoWidth > 0 && videoHeight > 0) {
                    height = appContext.getResources().getDimensionPixelSize(R.dimen.video_container_maxheight);
                    int minHeight = appContext.getResources().getDimensionPixelSize(R.dimen.video_container_minheight);
                    // Example: width 1080 and a 640x360 video give 607; below the minimum the
                    // minimum wins, above the maximum the maximum stays.
                    int scaledHeight = (int) ((float) width / videoWidth * videoHeight);
                    if (scaledHeight <= height) {
                        if (scaledHeight < minHeight) {
                            height = minHeight;
                        } else {
                            height = scaledHeight;
                        }
                    }
                } else {
                    height = 0;
                }
            }
            this.containerHeight = height;
            setContainerLayoutParams(this.containerWidth, this.containerHeight);
        }
    }

    /**
     * showPlayIcon picks the play artwork (live, fullscreen or inline variant) and false picks the
     * pause artwork, the fullscreen one only for non-live video. Direct-play, splash ads and, when
     * the setting asks, patch ads also hide the cover and the button.
     */
    @Override
    public final void setPlayIcon(boolean showPlayIcon, boolean live) {
        if (directPlay || splashAdVideo) {
            coverContainer.setVisibility(View.GONE);
            playButton.setVisibility(View.GONE);
        }
        if (patchVideo && AppData.getInstance().isPatchVideoHidePlayBtn()) {
            coverContainer.setVisibility(View.GONE);
            playButton.setVisibility(View.GONE);
        }
        this.showPlayIcon = showPlayIcon;
        if (playButton != null) {
            if (showPlayIcon) {
                if (live) {
                    playButton.setImageResource(AppHelpers.themedRes(R.drawable.playicon_volcanolivw_selector));
                } else if (fullScreen) {
                    playButton.setImageResource(AppHelpers.themedRes(R.drawable.new_play_video));
                } else {
                    playButton.setImageResource(AppHelpers.themedRes(R.drawable.play_movebar_textpage));
                }
            } else if (!live && fullScreen) {
                playButton.setImageResource(AppHelpers.themedRes(R.drawable.new_pause_video));
            } else {
                playButton.setImageResource(AppHelpers.themedRes(R.drawable.stop_movebar_textpage));
            }
        }
    }

    @Override
    public final void showPlayBtn(boolean show) {
        // Visibility only; the artwork stays as setPlayIcon last chose it.
        playButton.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * The top more button and its gradient show only when one of the two share settings is on and
     * the player is not in a list cell; otherwise both are hidden whatever is asked.
     */
    private void setTopMoreVisibility(int visibility) {
        if (!AppData.getInstance().getAbSettings().isVideoFragmentShare()
                && !AppData.getInstance().getAbSettings().isBottomShare() || isCellType()) {
            topMoreButton.setVisibility(View.GONE);
            topGradientView.setVisibility(View.GONE);
        } else {
            topMoreButton.setVisibility(visibility);
            topGradientView.setVisibility(visibility);
        }
    }

    /**
     * The fullscreen more button follows the same two share settings but ignores cellType.
     */
    private void setFullscreenMoreVisibility(int visibility) {
        if (!AppData.getInstance().getAbSettings().isVideoFragmentShare()
                && !AppData.getInstance().getAbSettings().isBottomShare()) {
            fullscreenMoreButton.setVisibility(View.GONE);
        } else {
            fullscreenMoreButton.setVisibility(visibility);
        }
    }

    /**
     * Ads (patch or splash) never show a title: both title views are hidden instead of filled.
     */
    @Override
    public final void setTitle(String title) {
        if (!patchVideo && !splashAdVideo) {
            if (titleText != null) {
                titleText.setText(title);
            }
            if (topTitleText != null) {
                topTitleText.setText(title);
            }
        } else {
            titleText.setVisibility(View.GONE);
            topTitleText.setVisibility(View.GONE);
        }
    }

    /**
     * Only DownloadAdInfo binds the large ad button. Other ad models hide it; a download ad in
     * mode 1 also hides it and turns off the go-detail button for related videos. btnAdShown takes
     * bindAd's result.
     */
    @Override
    public final void setBtnAdInfo(AdModel adModel, WeakReference<Context> reference) {
        if (largeButtonAd != null) {
            largeButtonAd.setContextRef(reference);
            if (!(adModel instanceof DownloadAdInfo)) {
                largeButtonAd.hideAdButton();
                btnAdShown = false;
            } else if (((DownloadAdInfo) adModel).mode == 1) {
                largeButtonAd.hideAdButton();
                btnAdShown = false;
                goDetailEnabled = false;
            } else {
                btnAdShown = largeButtonAd.bindAd(adModel);
            }
        }
    }

    /**
     * The button text shows only when asked and an ad was bound. show is unboxed, so it must not
     * be null.
     */
    @Override
    public final void handleBtnAdShowOrHide(Boolean show) {
        if (largeButtonAd != null) {
            if (show && btnAdShown) {
                largeButtonAd.setTextVisible(Boolean.valueOf(true));
            } else {
                largeButtonAd.setTextVisible(Boolean.valueOf(false));
            }
        }
    }

    @Override
    public final int getContainerHeight() {
        return containerHeight;
    }

    /**
     * Shows the seconds left in the ad and the skip state. The skip seconds are stored as the
     * action layout's tag for its click handler.
     */
    @Override
    public final void updateAdLeftTime(int leftTime, int skipTime) {
        if (leftTime < 0) {
            leftTime = 0;
        }
        adActionLayout.setTag(Integer.valueOf(skipTime));
        adLeftTimeText.setText(String.valueOf(leftTime));
        // While skipping is still locked the label shows the smaller of the two counts, e.g. left
        // 3 and skip 5 shows 3; at 0 or below it shows the plain skip text with an icon.
        if (skipTime > 0) {
            adJumpButton.setText(appContext.getResources().getString(R.string.video_skip_ad_left_time,
                    Integer.valueOf(skipTime > leftTime ? leftTime : skipTime)));
            adJumpButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else {
            adJumpButton.setText(appContext.getResources().getString(R.string.video_skip_ad));
            adJumpButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, AppHelpers.themedRes(R.drawable.skipicon_ad_video), 0);
            adJumpButton.setCompoundDrawablePadding(10);
        }
    }

    @Override
    public final void setContainerLayoutParams(int width, int height) {
        ViewGroup.LayoutParams layoutParams = containerView.getLayoutParams();
        // Only match_parent, wrap_content or a positive size are applied. 0 or any other
        // negative value leaves that dimension unchanged.
        if (width == ViewGroup.LayoutParams.MATCH_PARENT || width == ViewGroup.LayoutParams.WRAP_CONTENT || width > 0) {
            layoutParams.width = width;
        }
        if (height == ViewGroup.LayoutParams.MATCH_PARENT || height == ViewGroup.LayoutParams.WRAP_CONTENT || height > 0) {
            layoutParams.height = height;
        }
        containerView.setLayoutParams(layoutParams);
    }

    /**
     * Stored for setPlayerSurfaceViewSize and setContainerSize; nothing is resized until one of
     * them runs.
     */
    @Override
    public final void setVideoSize(int videoWidth, int videoHeight) {
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
    }

    /**
     * The thin bottom bar stands in for the seek bar while the controls are hidden: with the
     * controls visible it is hidden and no value is written; otherwise both bars take progress.
     * Ads and direct play never show it.
     */
    @Override
    public final void setSeekProgress(int progress) {
        if (!directPlay && !patchVideo && !splashAdVideo) {
            if (bottomLayout != null && bottomLayout.getVisibility() == View.VISIBLE) {
                progressBar.setVisibility(View.GONE);
            } else {
                progressBar.setVisibility(View.VISIBLE);
                seekBar.setProgress(progress);
                progressBar.setProgress(progress);
            }
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public final void setDirectPlay(boolean directPlay) {
        this.directPlay = directPlay;
    }

    /**
     * Same rule for the buffered (secondary) progress.
     */
    @Override
    public final void setSeekSecondaryProgress(int progress) {
        if (!directPlay && !patchVideo && !splashAdVideo) {
            if (bottomLayout != null && bottomLayout.getVisibility() == View.VISIBLE) {
                progressBar.setVisibility(View.GONE);
            } else {
                progressBar.setVisibility(View.VISIBLE);
                seekBar.setSecondaryProgress(progress);
                progressBar.setSecondaryProgress(progress);
            }
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Writes the total duration and current position as mm:ss and moves the seek bar to the
     * position's percentage; ads keep their own display.
     */
    @Override
    public final void setTimeDesc(long current, long duration) {
        if (!patchVideo && !splashAdVideo) {
            remainingTimeText.setText(formatTime(duration));
            playTimeText.setText(formatTime(current));
            // Example: 30,000 of 120,000 ms gives 25. A duration of 0 or less sets 0 and avoids
            // dividing by zero.
            int progress = duration > 0L ? (int) ((double) current / duration * 100.0) : 0;
            seekBar.setProgress(progress);
        }
    }

    /**
     * Moves the container from any current parent into group, since a view can have only one
     * parent; it then shows the player, hides the cover and resumes the image loader that
     * releaseMediaPlayer stopped.
     */
    @Override
    public final void showMediaPlayer(ViewGroup group) {
        if (containerView.getParent() != null) {
            ((ViewGroup) containerView.getParent()).removeView(containerView);
        }
        group.addView(containerView);
        setVisibility(View.VISIBLE);
        coverContainer.setVisibility(View.GONE);
        imageLoader.resume();
    }

    @Override
    public final void dismissCover() {
        UIUtils.setViewVisibility(coverContainer, View.GONE);
    }

    @Override
    public final void dismissMediaPlayer() {
        setVisibility(View.GONE);
    }

    /**
     * The spinner replaces retry; the play button and control bars are hidden so they do not sit
     * over the spinner.
     */
    @Override
    public final void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
        loadingProgressView.setVisibility(View.VISIBLE);
        loadingRetryView.setVisibility(View.GONE);
        setTopMoreVisibility(View.GONE);
        if (playButton.getVisibility() == View.VISIBLE) {
            playButton.setVisibility(View.GONE);
        }
        if (bottomLayout.getVisibility() == View.VISIBLE) {
            bottomLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public final void showOrHideWatermark(boolean show) {
        // The watermark shows only when the setting allows it and show is true.
        if (AppData.getInstance().getAbSettings().isShowWaterMark()) {
            if (show) {
                UIUtils.setViewVisibility(watermarkView, View.VISIBLE);
            } else {
                UIUtils.setViewVisibility(watermarkView, View.GONE);
            }
        } else {
            UIUtils.setViewVisibility(watermarkView, View.GONE);
        }
    }

    /**
     * Shows the replay/share finish cover for article, unless a button ad is bound. It logs show
     * events for replay and share, hides the other covers and controls, and fills the image from
     * the first non-null of largeImageList, detailVideoLargeImage and middleImage.
     */
    @Override
    public final void showNewCover(Article article) {
        if (!btnAdShown) {
            newCoverItem = article;
            // The events are logged only with a callback, which supplies the category label; the
            // cover itself shows even without one.
            if (hasCallback() && article != null) {
                String categoryLabel = callback.getCategoryLabel("show");
                JSONObject object = new JSONObject();
                try {
                    if (cellType) {
                        object.put("position", "list_video_over");
                    } else {
                        object.put("position", "detail_video_over");
                    }
                } catch (Exception ignored) {
                }
                EventLogger.onEvent(appContext, "replay", categoryLabel, article.groupId, 0L, object);
                EventLogger.onEvent(appContext, "share", categoryLabel, article.groupId, 0L, object);
            }
            UIUtils.setViewVisibility(coverContainer, View.GONE);
            dismissToolBar(false, true);
            if (article != null) {
                if (article.largeImageList != null) {
                    AppHelpers.showImage(finishCoverImage, article.largeImageList);
                } else if (article.detailVideoLargeImage != null) {
                    AppHelpers.showImage(finishCoverImage, article.detailVideoLargeImage);
                } else if (article.middleImage != null) {
                    AppHelpers.showImage(finishCoverImage, article.middleImage);
                }
                UIUtils.setText(coverTitleText, article.title);
                timeButton.setText(TimeFormatter.formatDuration(article.videoDuration), false);
            }
            // Detail pages hide the title and duration and keep back visible.
            if (!cellType) {
                UIUtils.setViewVisibility(coverTitleText, View.GONE);
                UIUtils.setViewVisibility(timeButton, View.GONE);
                UIUtils.setViewVisibility(backView, View.VISIBLE);
            }
            UIUtils.setViewVisibility(playButton, View.GONE);
            setTopMoreVisibility(View.GONE);
            // The share setting chooses between the two finish layouts; releaseMediaPlayer and
            // dismissNewCover make the same choice, so they hide the one shown here.
            if (AppData.getInstance().getAbSettings().isVideoPlayerShare()) {
                UIUtils.setViewVisibility(finishShareLayout, View.VISIBLE);
            } else {
                UIUtils.setViewVisibility(finishInfoLayout, View.VISIBLE);
            }
        }
    }

    @Override
    public final void showLoadingCover(ImageInfo info) {
        loadingCoverLayout.setVisibility(View.VISIBLE);
        AppHelpers.showImage(loadingCoverImage, info);
    }

    @Override
    public final void dismissLoading() {
        loadingLayout.setVisibility(View.GONE);
        loadingProgressView.setVisibility(View.GONE);
    }

    @Override
    public final void dismissLoadingCover() {
        UIUtils.setViewVisibility(loadingCoverLayout, View.GONE);
    }

    /**
     * Detaches the original media view from its parent, if it has one.
     */
    @Override
    public final void removeMediaView() {
        if (mediaView != null && mediaView.getParent() != null) {
            ((ViewGroup) mediaView.getParent()).removeView(mediaView);
        }
    }

    /**
     * Retry replaces the spinner inside the same loading layout.
     */
    @Override
    public final void showRetry() {
        loadingLayout.setVisibility(View.VISIBLE);
        loadingRetryView.setVisibility(View.VISIBLE);
        loadingProgressView.setVisibility(View.GONE);
    }

    @Override
    public final void dismissRetry() {
        loadingLayout.setVisibility(View.GONE);
        loadingRetryView.setVisibility(View.GONE);
    }

    /**
     * A new surface cancels any pending rotation message; only the render view's own holder marks
     * the surface valid and reaches the callback.
     */
    @Override
    public final void onSurfaceCreated(SurfaceHolder holder) {
        handler.removeMessages(MSG_CHANGE_ORIENTATION);
        if (holder == videoSurface.getHolder()) {
            surfaceValid = true;
            if (hasCallback()) {
                callback.surfaceCreated(this, holder);
            }
        }
    }

    /**
     * A surface change counts as a rotation for the debounce. If a rotation message was waiting,
     * it is replaced by one for the latest sensor orientation 500 ms later, and pendingOrientation
     * is cleared so this happens once.
     */
    @Override
    public final void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        lastRotateTime = SystemClock.uptimeMillis();
        if (handler.hasMessages(MSG_CHANGE_ORIENTATION)) {
            handler.removeMessages(MSG_CHANGE_ORIENTATION);
            if (pendingOrientation != -1) {
                handler.sendMessageDelayed(Message.obtain(handler, MSG_CHANGE_ORIENTATION, pendingOrientation, 0), 500L);
                pendingOrientation = -1;
            }
        }
        if (holder == videoSurface.getHolder() && hasCallback()) {
            callback.surfaceChanged(this, holder, format, width, height);
        }
    }

    /**
     * Also unregisters the battery receiver; on failure the stack trace is printed and the field
     * stays set, so a later call tries again.
     */
    @Override
    public final void onSurfaceDestroyed(SurfaceHolder holder) {
        handler.removeMessages(MSG_CHANGE_ORIENTATION);
        if (batteryReceiver != null) {
            try {
                appContext.unregisterReceiver(batteryReceiver);
                batteryReceiver = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (holder == videoSurface.getHolder()) {
            surfaceValid = false;
            if (hasCallback()) {
                callback.surfaceDestroyed(this, holder);
            }
        }
    }

    /**
     * Texture-backed render views report a SurfaceTexture; it is wrapped in a new Surface for the
     * callback.
     */
    @Override
    public final void onSurfaceTextureAvailable(SurfaceTexture texture) {
        surfaceValid = true;
        if (hasCallback()) {
            callback.textureViewCreated(this, new Surface(texture));
        }
    }

    @Override
    public final boolean onSurfaceTextureDestroyed() {
        surfaceValid = false;
        return false;
    }

    /**
     * Returns the layout to its idle state for the next video: screen-on and auto-rotate off,
     * progress and times zeroed, every cover, ad and splash view hidden, images cleared and the
     * loader stopped. Mode flags are reset last so the next video starts as an ordinary one.
     */
    @Override
    public final void releaseMediaPlayer() {
        setKeepScreenOn(false);
        disableAutoRotate();
        seekBar.setProgress(0);
        seekBar.setSecondaryProgress(0);
        progressBar.setProgress(0);
        progressBar.setSecondaryProgress(0);
        setVisibility(View.GONE);
        // With alwayShowMediaView the render view stays visible.
        if (!ctrlFlags.contains(IMediaViewLayout.CtrlFlag.alwayShowMediaView)) {
            videoSurface.setVisibility(View.GONE);
        }
        coverContainer.setVisibility(View.GONE);
        if (AppData.getInstance().getAbSettings().isVideoPlayerShare()) {
            finishShareLayout.setVisibility(View.GONE);
        } else {
            finishInfoLayout.setVisibility(View.GONE);
        }
        adGoDetailButton.setVisibility(View.GONE);
        splashJumpButton.setVisibility(View.INVISIBLE);
        splashIgnoreLayout.setVisibility(View.GONE);
        splashWifiIcon.setVisibility(View.GONE);
        splashLogo.setVisibility(View.GONE);
        splashSkipLoading.setVisibility(View.INVISIBLE);
        liveCoverContainer.setVisibility(View.GONE);
        imageLoader.stop();
        remainingTimeText.setText("00:00");
        playTimeText.setText("00:00");
        if (coverImage != null) {
            coverImage.setImageDrawable(null);
        }
        if (loadingCoverImage != null) {
            loadingCoverImage.setImageDrawable(null);
        }
        // If the layout was driving another container it is rebound to the original media view,
        // and setupListeners reruns so the listeners sit on the rebound views.
        if (containerView != mediaView) {
            containerView = mediaView;
            bindViews(containerView);
            setupListeners();
        }
        setVisibility(View.GONE);
        adActionLayout.setVisibility(View.GONE);
        adBottomLayout.setVisibility(View.GONE);
        patchVideo = false;
        directPlay = false;
        splashAdVideo = false;
        liveVideo = false;
        goDetailEnabled = true;
    }

    @Override
    public final boolean isFullScreen() {
        return fullScreen;
    }

    @Override
    public final boolean isCellType() {
        return cellType;
    }

    /**
     * Switches to fullscreen: saves the container's size and margins, fills the parent, clears
     * group's BELOW anchor and margins, resizes the video, swaps the enlarge icons for shrink
     * ones, hides the system bars and restyles the controls. fullScreen flips first so
     * setPlayerSurfaceViewSize and updateFullScreenUI already see it; the layout work needs
     * MarginLayoutParams on the container.
     */
    @Override
    public final void enterFullScreen(ViewGroup group) {
        fullScreen = true;
        if (containerView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) containerView.getLayoutParams();
            // With keepFullScreen set the earlier saved values stay.
            if (!keepFullScreen) {
                savedLeftMargin = layoutParams.leftMargin;
                savedTopMargin = layoutParams.topMargin;
                savedWidth = layoutParams.width;
                savedHeight = layoutParams.height;
            }
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.topMargin = 0;
            layoutParams.leftMargin = 0;
            containerView.setLayoutParams(layoutParams);
            ViewGroup.LayoutParams groupParams = group.getLayoutParams();
            if (groupParams instanceof RelativeLayout.LayoutParams) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) groupParams;
                int[] rules = params.getRules();
                // The anchor below is saved and cleared so the group can
                // fill the screen, and exitFullScreen restores it.
                savedRuleBelow = rules.length > 0 ? rules[RelativeLayout.BELOW] : 0;
                params.addRule(RelativeLayout.BELOW, 0);
                group.setLayoutParams(params);
            }
            if (groupParams instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) groupParams;
                savedGroupMargins.set(params.leftMargin, params.topMargin, params.rightMargin, params.bottomMargin);
                UIUtils.updateLayoutMargin(group, 0, 0, 0, 0);
            }
            setPlayerSurfaceViewSize(true);
            fullScreenButton.setImageResource(AppHelpers.themedRes(R.drawable.shrink_video));
            adFullScreenButton.setImageResource(AppHelpers.themedRes(R.drawable.shrink_video));
            liveFullscreenButton.setImageResource(AppHelpers.themedRes(R.drawable.shrink_video));
            setSystemUiVisible(Boolean.valueOf(false));
            // One pass only: a second would save the already-enlarged text size, colors and
            // margins over the first, and leaving fullscreen would keep them.
            updateFullScreenUI(fullScreen);
            topLayout.setVisibility(View.GONE);
            // Detail pages hide close and back in fullscreen; list cells hide close only with
            // hideCloseBtn.
            if (!cellType) {
                closeButton.setVisibility(View.GONE);
                backView.setVisibility(View.GONE);
            } else if (ctrlFlags.contains(IMediaViewLayout.CtrlFlag.hideCloseBtn)) {
                UIUtils.setViewVisibility(closeButton, View.GONE);
            }
            // With multi-resolution on, the clarity button shows for non-ad videos and the show is
            // logged with the entry count.
            if (AppData.getInstance().getAbSettings().isVideoMultiResolutionEnabled()) {
                if (!callback.isAd()) {
                    try {
                        JSONObject object = new JSONObject();
                        object.put("num", clarityCount);
                        EventLogger.onEvent(appContext, "video", "clarity_show", getGroupId(), 0L, object);
                    } catch (JSONException ignored) {
                    }
                    clarityButton.setVisibility(View.VISIBLE);
                } else {
                    clarityButton.setVisibility(View.GONE);
                }
            }
            // keepFullScreen applies to one entry only.
            keepFullScreen = false;
            // The autoplay helper receives the new fullscreen, cell, live and splash state.
            if (hasCallback()) {
                AutoPlayManager videoAutoPlayHelperDetail = callback.getVideoAutoPlayHelperDetail();
                if (videoAutoPlayHelperDetail != null) {
                    videoAutoPlayHelperDetail.updateAutoPlayState(fullScreen, cellType, liveVideo, splashAdVideo);
                }
            }
        }
    }

    /**
     * Reverses enterFullScreen: closes the clarity panel without animation, restores the saved
     * container size and margins and group's anchor and margins, resizes the video, restores
     * icons, system bars and control styles, and hides the clarity button. Nothing happens unless
     * the container has MarginLayoutParams.
     */
    @Override
    public final void exitFullScreen(ViewGroup group) {
        if (containerView != null && containerView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            keepFullScreen = false;
            hideClarityPanel(false);
            fullScreen = false;
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) containerView.getLayoutParams();
            layoutParams.width = savedWidth;
            layoutParams.height = savedHeight;
            layoutParams.leftMargin = savedLeftMargin;
            layoutParams.topMargin = savedTopMargin;
            // In multi-window mode, if the display area differs from the tracked
            // screenWidth*screenHeight, the width becomes screenWidth instead of the saved width.
            if (AppData.getInstance().getAbSettings().isPersistVivoMultiWindow() && isVivoMultiWindow()) {
                Display defaultDisplay = ((WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                int width = defaultDisplay.getWidth();
                if (defaultDisplay.getHeight() * width != screenWidth * screenHeight) {
                    layoutParams.width = screenWidth;
                }
            }
            containerView.setLayoutParams(layoutParams);
            ViewGroup.LayoutParams groupParams = group.getLayoutParams();
            if (groupParams instanceof RelativeLayout.LayoutParams) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) groupParams;
                params.addRule(RelativeLayout.BELOW, savedRuleBelow);
                group.setLayoutParams(params);
            }
            if (groupParams instanceof ViewGroup.MarginLayoutParams) {
                UIUtils.updateLayoutMargin(group, savedGroupMargins.left, savedGroupMargins.top,
                        savedGroupMargins.right, savedGroupMargins.bottom);
            }
            // Resize after fullScreen is false so the fit uses the container box again.
            setPlayerSurfaceViewSize(true);
            fullScreenButton.setImageResource(AppHelpers.themedRes(R.drawable.enlarge_video));
            adFullScreenButton.setImageResource(AppHelpers.themedRes(R.drawable.enlarge_video));
            liveFullscreenButton.setImageResource(AppHelpers.themedRes(R.drawable.enlarge_video));
            setSystemUiVisible(Boolean.valueOf(true));
            updateFullScreenUI(fullScreen);
            topLayout.setVisibility(View.GONE);
            // On a detail page the close and back buttons come back only if the control bar is
            // showing.
            if (!cellType && bottomLayout != null && bottomLayout.getVisibility() == View.VISIBLE) {
                if (!ctrlFlags.contains(IMediaViewLayout.CtrlFlag.hideCloseBtn)) {
                    closeButton.setVisibility(View.VISIBLE);
                }
                backView.setVisibility(View.VISIBLE);
            }
            if (ctrlFlags.contains(IMediaViewLayout.CtrlFlag.alwayShowBackBtn)) {
                backView.setVisibility(View.VISIBLE);
            }
            clarityButton.setVisibility(View.GONE);
            if (hasCallback()) {
                AutoPlayManager videoAutoPlayHelperDetail = callback.getVideoAutoPlayHelperDetail();
                if (videoAutoPlayHelperDetail != null) {
                    videoAutoPlayHelperDetail.updateAutoPlayState(fullScreen, cellType, liveVideo, splashAdVideo);
                }
            }
        }
    }

    /**
     * Restyles the bottom bar, top bar, time labels, title and watermark for fullscreen, saving
     * each changed value first, or writes the saved values back when leaving. Saved text sizes are
     * in pixels: setTextSize unit 2 is sp when entering and unit 0 is px when restoring; unit 1 in
     * applyDimension is dp.
     */
    private void updateFullScreenUI(boolean fullScreen) {
        if (fullScreen) {
            DisplayMetrics displayMetrics = appContext.getResources().getDisplayMetrics();
            setFullscreenMoreVisibility(View.VISIBLE);
            setTopMoreVisibility(View.GONE);
            if (playTimeText != null) {
                savedPlayTextSize = playTimeText.getTextSize();
                playTimeText.setTextSize(2, 14.0F);
                savedPlayColors = playTimeText.getTextColors();
                // Colors are overridden only when a saved color exists, so the restore branch
                // changes exactly what was changed here.
                if (savedPlayColors != null) {
                    playTimeText.setTextColor(appContext.getResources().getColor(R.color.ssxinzi15));
                }
                savedPlayAlpha = playTimeText.getAlpha();
                playTimeText.setAlpha(0.85F);
                ViewGroup.LayoutParams layoutParams = playTimeText.getLayoutParams();
                if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) layoutParams;
                    playTimeMargins.set(params.leftMargin, params.topMargin, params.rightMargin, params.bottomMargin);
                    // The play time gets 16 dp on both sides; the remaining time (below) only on
                    // the left.
                    UIUtils.updateLayoutMargin(playTimeText, (int) TypedValue.applyDimension(1, 16.0F, displayMetrics),
                            playTimeMargins.top, (int) TypedValue.applyDimension(1, 16.0F, displayMetrics),
                            playTimeMargins.bottom);
                }
            }
            if (remainingTimeText != null) {
                savedRemainingTextSize = remainingTimeText.getTextSize();
                remainingTimeText.setTextSize(2, 14.0F);
                savedRemainingColors = remainingTimeText.getTextColors();
                if (savedRemainingColors != null) {
                    remainingTimeText.setTextColor(appContext.getResources().getColor(R.color.ssxinzi15));
                }
                savedRemainingAlpha = remainingTimeText.getAlpha();
                remainingTimeText.setAlpha(0.85F);
                ViewGroup.LayoutParams layoutParams = remainingTimeText.getLayoutParams();
                if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) layoutParams;
                    remainingTimeMargins.set(params.leftMargin, params.topMargin, params.rightMargin, params.bottomMargin);
                    UIUtils.updateLayoutMargin(remainingTimeText, (int) TypedValue.applyDimension(1, 16.0F, displayMetrics),
                            remainingTimeMargins.top, remainingTimeMargins.right, remainingTimeMargins.bottom);
                }
            }
            if (fullScreenButton != null) {
                fullScreenButton.setImageResource(AppHelpers.themedRes(R.drawable.shrink_fullscreen));
            }
            if (adFullScreenButton != null) {
                adFullScreenButton.setImageResource(AppHelpers.themedRes(R.drawable.shrink_fullscreen));
            }
            if (liveFullscreenButton != null) {
                liveFullscreenButton.setImageResource(AppHelpers.themedRes(R.drawable.shrink_fullscreen));
            }
            if (watermarkView != null) {
                UIUtils.updateLayoutMargin(watermarkView, -3, (int) UIUtils.dip2Px(appContext, 35.0F),
                        (int) UIUtils.dip2Px(appContext, 20.0F), -3);
            }
            if (bottomLayout != null) {
                ViewGroup.LayoutParams layoutParams = bottomLayout.getLayoutParams();
                savedBottomHeight = layoutParams.height;
                // Both bars are 49 dp tall in fullscreen.
                layoutParams.height = (int) TypedValue.applyDimension(1, 49.0F, displayMetrics);
                bottomLayout.setLayoutParams(layoutParams);
                bottomLayout.setBackgroundResource(R.drawable.shadow_fullscreen);
            }
            if (topTitleText != null) {
                savedTopTitleColors = topTitleText.getTextColors();
                if (savedTopTitleColors != null) {
                    topTitleText.setTextColor(appContext.getResources().getColor(R.color.ssxinzi15));
                }
                savedTopTitleAlpha = topTitleText.getAlpha();
                topTitleText.setAlpha(0.85F);
                ViewGroup.LayoutParams layoutParams = topTitleText.getLayoutParams();
                if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) layoutParams;
                    topTitleMargins.set(params.leftMargin, params.topMargin, params.rightMargin, params.bottomMargin);
                    UIUtils.updateLayoutMargin(topTitleText, (int) TypedValue.applyDimension(1, 1.0F, displayMetrics),
                            topTitleMargins.top, topTitleMargins.right, topTitleMargins.bottom);
                }
            }
            if (topLayout != null) {
                ViewGroup.LayoutParams layoutParams = topLayout.getLayoutParams();
                savedTopHeight = layoutParams.height;
                layoutParams.height = (int) TypedValue.applyDimension(1, 49.0F, displayMetrics);
                topLayout.setLayoutParams(layoutParams);
                topLayout.setBackgroundResource(R.drawable.shadow_fullscreen_top);
            }
            // Redraw the play button in the artwork for the current mode.
            setPlayIcon(showPlayIcon, liveVideo);
        } else {
            setFullscreenMoreVisibility(View.GONE);
            setTopMoreVisibility(View.VISIBLE);
            if (playTimeText != null) {
                playTimeText.setTextSize(0, savedPlayTextSize);
                if (savedPlayColors != null) {
                    playTimeText.setTextColor(savedPlayColors);
                }
                playTimeText.setAlpha(savedPlayAlpha);
                UIUtils.updateLayoutMargin(playTimeText, playTimeMargins.left, playTimeMargins.top,
                        playTimeMargins.right, playTimeMargins.bottom);
            }
            if (remainingTimeText != null) {
                remainingTimeText.setTextSize(0, savedRemainingTextSize);
                if (savedRemainingColors != null) {
                    remainingTimeText.setTextColor(savedRemainingColors);
                }
                remainingTimeText.setAlpha(savedRemainingAlpha);
                UIUtils.updateLayoutMargin(remainingTimeText, remainingTimeMargins.left, remainingTimeMargins.top,
                        remainingTimeMargins.right, remainingTimeMargins.bottom);
            }
            if (fullScreenButton != null) {
                fullScreenButton.setImageResource(AppHelpers.themedRes(R.drawable.enlarge_video));
            }
            if (adFullScreenButton != null) {
                adFullScreenButton.setImageResource(AppHelpers.themedRes(R.drawable.enlarge_video));
            }
            if (liveFullscreenButton != null) {
                liveFullscreenButton.setImageResource(AppHelpers.themedRes(R.drawable.enlarge_video));
            }
            if (bottomLayout != null) {
                ViewGroup.LayoutParams layoutParams = bottomLayout.getLayoutParams();
                layoutParams.height = savedBottomHeight;
                bottomLayout.setLayoutParams(layoutParams);
                bottomLayout.setBackgroundResource(R.color.video_player_bottom_bg_color);
            }
            if (topTitleText != null) {
                if (savedTopTitleColors != null) {
                    topTitleText.setTextColor(savedTopTitleColors);
                }
                topTitleText.setAlpha(savedTopTitleAlpha);
                UIUtils.updateLayoutMargin(topTitleText, topTitleMargins.left, topTitleMargins.top,
                        topTitleMargins.right, topTitleMargins.bottom);
            }
            if (watermarkView != null) {
                UIUtils.updateLayoutMargin(watermarkView, -3, (int) UIUtils.dip2Px(appContext, 20.0F),
                        (int) UIUtils.dip2Px(appContext, 15.0F), -3);
            }
            if (topLayout != null) {
                ViewGroup.LayoutParams layoutParams = topLayout.getLayoutParams();
                layoutParams.height = savedTopHeight;
                topLayout.setLayoutParams(layoutParams);
                topLayout.setBackgroundResource(R.drawable.black_desc_gradient);
            }
            setPlayIcon(showPlayIcon, liveVideo);
            // If the fullscreen autoplay cover was up, it is swapped for the inline one and
            // flagged; a list cell also stops rotation and shows the replay/share cover, and
            // showEndCoverNormal then cancels the countdown there.
            if (isFullScreenEndCoverVisible()) {
                UIUtils.setViewVisibility(autoPlayEndCoverFullscreen, View.GONE);
                fullScreenEndCoverClosed = true;
                if (cellType) {
                    disableAutoRotate();
                    showNewCover(newCoverItem);
                }
                showEndCoverNormal(endCoverItem);
            }
        }
    }

    /**
     * Both end-cover checks treat a missing view as not visible.
     */
    final boolean isEndCoverVisible() {
        return autoPlayEndCover != null && autoPlayEndCover.getVisibility() == View.VISIBLE;
    }

    final boolean isFullScreenEndCoverVisible() {
        return autoPlayEndCoverFullscreen != null && autoPlayEndCoverFullscreen.getVisibility() == View.VISIBLE;
    }

    /**
     * Formats milliseconds as "mm:ss"; minutes are not wrapped at the hour.
     */
    private static String formatTime(long millis) {
        StringBuilder builder = new StringBuilder();
        // Example: 3,725,000 ms gives minutes 62 and seconds 5, so "62:05"; 59,000 ms gives
        // "00:59". The % 3600000 step does not change the seconds.
        long minutes = millis / 60000L;
        long seconds = millis % 3600000L % 60000L / 1000L;
        // Values under 10 get a leading zero; zero and negative values print as "00".
        if (minutes >= 10L) {
            builder.append(minutes);
        } else if (minutes > 0L) {
            builder.append(0);
            builder.append(minutes);
        } else {
            builder.append(0);
            builder.append(0);
        }
        builder.append(":");
        if (seconds >= 10L) {
            builder.append(seconds);
        } else if (seconds > 0L) {
            builder.append(0);
            builder.append(seconds);
        } else {
            builder.append(0);
            builder.append(0);
        }
        return builder.toString();
    }

    /**
     * Runs handler messages. The rotation message acts only while auto-rotate is enabled and the
     * target differs from the current, known orientation.
     */
    @Override
    public final void handleMsg(Message message) {
        switch (message.what) {
            case MSG_DISMISS_TOOLBAR:
                dismissToolBar();
                break;
            case MSG_CHANGE_ORIENTATION:
                {
                    int orientation = message.arg1;
                    if (autoRotateEnabled && orientation != getScreenOrientation() && orientation != -1) {
                        // Portrait (1) leaves fullscreen; reverse landscape (8) or landscape (0)
                        // enters fullscreen or, when already in it, asks the callback to turn to
                        // that side. Each action stamps lastRotateTime for the debounce.
                        if (orientation == 1) {
                            if (isFullScreen() && hasCallback()) {
                                callback.handleFullScreenBackClick(this, null, true);
                            }
                            lastRotateTime = SystemClock.uptimeMillis();
                            break;
                        }
                        if (hasCallback()) {
                            if (isFullScreen()) {
                                callback.requestOrienation(orientation);
                            } else {
                                callback.handleFullScreenClick(this, null, orientation == 8, true);
                            }
                        }
                        lastRotateTime = SystemClock.uptimeMillis();
                    }
                    break;
                }
            default:
                break;
        }
    }

    @Override
    public final void setThirdImageUrl(String thirdImageUrl) {
        // Empty urls are ignored, so the previous logo stays.
        if (!AppHelpers.isEmpty(thirdImageUrl)) {
            this.thirdImageUrl = thirdImageUrl;
            if (thirdPartyImage != null) {
                thirdPartyImage.setUrl(this.thirdImageUrl);
            }
        }
    }

    /**
     * Shows the controls. The main bar appears only for an ordinary on-demand video when hideBars
     * is false and the video is not still loading; live video shows its own bar instead.
     * thirdParty swaps the seek bar and times for the partner logo, which also needs a url. The
     * thin progress bar is hidden while the controls show.
     */
    @Override
    public final void showToolBar(boolean showPlay, boolean thirdParty, boolean hideBars) {
        // Loading means the callback is not prepared while the spinner shows; without a callback
        // the video never counts as loading.
        boolean loading = this.callback != null && !this.callback.isPrepared()
                && loadingProgressView.getVisibility() == View.VISIBLE;
        if (!directPlay && !hideBars && !patchVideo && !splashAdVideo && !liveVideo && !loading) {
            bottomLayout.setVisibility(View.VISIBLE);
        } else {
            bottomLayout.setVisibility(View.GONE);
        }
        liveBottomLayout.setVisibility(liveVideo ? View.VISIBLE : View.GONE);
        seekBar.setVisibility(thirdParty ? View.GONE : View.VISIBLE);
        setTopMoreVisibility(fullScreen ? View.GONE : thirdParty ? View.GONE : View.VISIBLE);
        remainingTimeText.setVisibility(thirdParty ? View.GONE : View.VISIBLE);
        playTimeText.setVisibility(thirdParty ? View.GONE : View.VISIBLE);
        if (thirdParty && !AppHelpers.isEmpty(thirdImageUrl)) {
            thirdPartyImage.setVisibility(View.VISIBLE);
        } else {
            thirdPartyImage.setVisibility(View.GONE);
        }
        progressBar.setVisibility(View.GONE);
        // Fullscreen shows the top bar; patch ads omit its title.
        if (fullScreen) {
            topLayout.setVisibility(View.VISIBLE);
            if (patchVideo) {
                topTitleText.setVisibility(View.GONE);
            } else {
                topTitleText.setVisibility(View.VISIBLE);
            }
        } else if (hideBars) {
            topLayout.setVisibility(View.GONE);
        }
        // The play button never shows over the loading layout or for splash ads; patch ads are
        // also excluded when the setting asks.
        if (AppData.getInstance().isPatchVideoHidePlayBtn()) {
            playButton.setVisibility(showPlay && !splashAdVideo && !patchVideo
                    && loadingLayout.getVisibility() != View.VISIBLE ? View.VISIBLE : View.GONE);
        } else {
            playButton.setVisibility(showPlay && !splashAdVideo
                    && loadingLayout.getVisibility() != View.VISIBLE ? View.VISIBLE : View.GONE);
        }
        // Inline detail pages bring back close (unless hideCloseBtn) and back together with the
        // bars.
        if (!cellType && !fullScreen) {
            if (!ctrlFlags.contains(IMediaViewLayout.CtrlFlag.hideCloseBtn) && !hideBars) {
                closeButton.setVisibility(View.VISIBLE);
            }
            backView.setVisibility(!hideBars ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public final void showToolBar(boolean showPlay) {
        showToolBar(showPlay, false, false);
    }

    /**
     * Hides the controls; showProgress leaves the thin progress bar visible and hideNavButtons
     * also hides close and back. Direct play only needs its bars hidden.
     */
    @Override
    public final void dismissToolBar(boolean showProgress, boolean hideNavButtons) {
        if (directPlay) {
            bottomLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        } else {
            // In fullscreen it re-hides the system bars, which a touch can bring back.
            if (isFullScreen()) {
                setSystemUiVisible(Boolean.valueOf(false));
            }
            liveBottomLayout.setVisibility(View.GONE);
            topLayout.setVisibility(View.GONE);
            setTopMoreVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
            progressBar.setVisibility(showProgress ? View.VISIBLE : View.GONE);
            playButton.setVisibility(View.GONE);
            if (!cellType && !fullScreen) {
                closeButton.setVisibility(View.GONE);
                if (!ctrlFlags.contains(IMediaViewLayout.CtrlFlag.alwayShowBackBtn)) {
                    backView.setVisibility(View.GONE);
                }
            } else if (ctrlFlags.contains(IMediaViewLayout.CtrlFlag.hideCloseBtn)) {
                UIUtils.setViewVisibility(closeButton, View.GONE);
            }
            if (hideNavButtons) {
                UIUtils.setViewVisibility(closeButton, View.GONE);
                UIUtils.setViewVisibility(backView, View.GONE);
            }
            trySetTitleVisiable(false);
            thirdPartyImage.setVisibility(View.GONE);
        }
    }

    @Override
    public final void showPatchRelativeView(boolean show) {
        adBottomLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        adActionLayout.setVisibility(!show ? View.GONE : View.VISIBLE);
    }

    /**
     * The default hide keeps the thin progress bar.
     */
    @Override
    public final void dismissToolBar() {
        dismissToolBar(true, false);
    }

    /**
     * True when progress lies past the buffered (secondary) progress, e.g. 60 against 45; false
     * without a seek bar.
     */
    @Override
    public final boolean outOfBuffer(int progress) {
        return seekBar != null && progress > seekBar.getSecondaryProgress();
    }

    /**
     * Sets the inline title's visibility. Ads always hide it, and list cells of outer types 2 and
     * 5 hide it whatever is asked.
     */
    @Override
    public final void trySetTitleVisiable(boolean visible) {
        if (!patchVideo && !splashAdVideo) {
            if (this.titleText != null) {
                TextView titleView;
                int visibility;
                if (cellType && (outerCellType == 2 || outerCellType == 5)) {
                    titleView = this.titleText;
                    visibility = View.GONE;
                } else {
                    titleView = this.titleText;
                    if (visible) {
                        visibility = View.VISIBLE;
                    } else {
                        visibility = View.GONE;
                    }
                }
                titleView.setVisibility(visibility);
            }
        } else {
            this.titleText.setVisibility(View.GONE);
        }
    }

    @Override
    public final void setOuterVideoCellType(int outerCellType) {
        this.outerCellType = outerCellType;
    }

    /**
     * Shows the cover with the related article's large image; ignored for non-articles, for ads
     * and while a button ad is bound. Go-detail is hidden in direct play or when a download ad
     * turned it off.
     */
    @Override
    public final void showRelatedVideo(Object item, View view) {
        if (item instanceof Article && !patchVideo && !splashAdVideo && !btnAdShown) {
            coverContainer.setVisibility(View.VISIBLE);
            Article article = (Article) item;
            imageLoader.displayImage(coverImage, article.largeImageList, false);
            coverGoDetailButton.setVisibility(directPlay ? View.GONE : View.VISIBLE);
            if (!goDetailEnabled) {
                UIUtils.setViewVisibility(coverGoDetailButton, View.GONE);
            }
            UIUtils.setViewVisibility(coverBackButton, View.GONE);
        }
    }

    @Override
    public final boolean isSurfaceViewValid() {
        return surfaceValid;
    }

    /**
     * Records the value first; alwayShowMediaView then keeps the container visible regardless.
     */
    @Override
    public final void setVisibility(int visibility) {
        this.visibilityValue = visibility;
        if (!ctrlFlags.contains(IMediaViewLayout.CtrlFlag.alwayShowMediaView)) {
            UIUtils.setViewVisibility(containerView, visibility);
        }
    }

    @Override
    public final int getVisibility() {
        return visibilityValue;
    }

    @Override
    public final void setLayoutParams(FrameLayout.LayoutParams params) {
        containerView.setLayoutParams(params);
    }

    /**
     * Builds the seek overlay on first use or after clearView, then shows position against
     * duration. Returns true only when this call made it visible; a null context or a duration of
     * 0 or less shows nothing.
     */
    @Override
    public final boolean showTouchProgress(Context context, boolean forward, long position, long duration) {
        boolean shown;
        if (context != null && duration > 0L) {
            if (progressDialog == null || progressDialogNeedsInit) {
                progressDialogNeedsInit = false;
                View view = LayoutInflater.from(context).inflate(R.layout.video_progress_dialog, null);
                durationProgressBar = (ProgressBar) view.findViewById(R.id.duration_progressbar);
                durationCurrentText = (TextView) view.findViewById(R.id.tv_current);
                durationTotalText = (TextView) view.findViewById(R.id.tv_duration);
                durationIcon = (ImageView) view.findViewById(R.id.duration_image_tip);
                progressDialog = new Dialog(context, R.style.volume_dialog);
                progressDialog.setContentView(view);
                progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
                progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                progressDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                WindowManager.LayoutParams attributes = progressDialog.getWindow().getAttributes();
                attributes.gravity = Gravity.CENTER;
                progressDialog.getWindow().setAttributes(attributes);
            }
            if (durationProgressBar != null) {
                // Example: 45,000 of 180,000 ms sets the bar to 25 and shows "00:45 / 03:00". 100L
                // * position stays a long, so large positions do not overflow before the division.
                durationProgressBar.setProgress((int) (100L * position / duration));
            }
            if (durationCurrentText != null) {
                durationCurrentText.setText(formatTime(position));
            }
            if (durationTotalText != null) {
                durationTotalText.setText(" / " + formatTime(duration));
            }
            if (durationIcon != null) {
                if (forward) {
                    durationIcon.setBackgroundResource(R.drawable.forward_video);
                } else {
                    durationIcon.setBackgroundResource(R.drawable.back_video);
                }
            }
            try {
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                    return true;
                }
            } catch (Exception ignored) {
            }
            shown = false;
        } else {
            shown = false;
        }
        return shown;
    }

    /**
     * Builds a new non-cancelable dialog on each call; continuing sets the mobilePlayAllowed flag
     * and informs the callback, stopping only informs it. Returns true when this dialog was shown.
     */
    @Override
    public final boolean showNoWifiNoticeDialog(Context context) {
        boolean shown = false;
        if (context != null) {
            AppData.getInstance();
            AlertDialogBuilder builder = ThemeConfig.getThemedAlertDlgBuilder(context);
            builder.setMessage(R.string.video_mobile_play_dlg_content);
            builder.setPositiveButton(R.string.video_mobile_play, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    AppData.getInstance().mobilePlayAllowed = true;
                    if (hasCallback()) {
                        callback.handleNoWifiPositiveClick();
                    }
                }
            });
            builder.setNegativeButton(R.string.video_mobile_stop, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    if (hasCallback()) {
                        callback.handleNoWifiCancelClick();
                    }
                }
            });
            builder.setCancelable(false);
            try {
                // The new dialog replaces the stored reference, so dismissNoWifiNoticeDialog acts
                // on the latest one.
                noWifiDialog = builder.create();
                if (noWifiDialog != null && !noWifiDialog.isShowing()) {
                    noWifiDialog.show();
                    shown = true;
                }
            } catch (Exception ignored) {
            }
        }
        return shown;
    }

    /**
     * Both ad panels show or hide together.
     */
    @Override
    public final void updateAdPatchVideoPanel(boolean show) {
        if (show) {
            adBottomLayout.setVisibility(View.VISIBLE);
            adActionLayout.setVisibility(View.VISIBLE);
        } else {
            adBottomLayout.setVisibility(View.GONE);
            adActionLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Returns true only if the overlay was showing and was closed; errors from dismiss are
     * swallowed.
     */
    @Override
    public final boolean dismissVolume() {
        try {
            if (volumeDialog != null && volumeDialog.isShowing()) {
                volumeDialog.dismiss();
                return true;
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    @Override
    public final boolean dismissTouchProgress() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                return true;
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    @Override
    public final boolean dismissNoWifiNoticeDialog() {
        try {
            if (noWifiDialog != null && noWifiDialog.isShowing()) {
                noWifiDialog.dismiss();
                return true;
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    @Override
    public final boolean isNoWifiDialogShowing() {
        return noWifiDialog != null && noWifiDialog.isShowing();
    }

    /**
     * Drops the dialogs and their views so that the next showVolume or showTouchProgress inflates
     * them again, for example with a new context.
     */
    @Override
    public final void clearView() {
        volumeDialog = null;
        volumeProgressBar = null;
        progressDialog = null;
        durationProgressBar = null;
        durationIcon = null;
        durationCurrentText = null;
        durationTotalText = null;
        noWifiDialog = null;
    }

    /**
     * A patch ad hides the control bar and shows skip and its divider unless hideSkip; turning it
     * off hides both ad panels.
     */
    @Override
    public final void setIsPatchVideo(boolean patchVideo, boolean hideSkip) {
        this.patchVideo = patchVideo;
        if (patchVideo) {
            bottomLayout.setVisibility(View.GONE);
            adJumpButton.setVisibility(hideSkip ? View.GONE : View.VISIBLE);
            adLeftJumpLine.setVisibility(!hideSkip ? View.VISIBLE : View.GONE);
        } else {
            adActionLayout.setVisibility(View.GONE);
            adBottomLayout.setVisibility(View.GONE);
        }
    }

    /**
     * A splash ad hides the bars and spinner and may show the logo, wifi icon and skip button;
     * passing false only clears the flag, leaving the views until releaseMediaPlayer.
     */
    @Override
    public final void setIsSplashAdVideo(boolean splashAdVideo, boolean showLogo, boolean showSkip) {
        this.splashAdVideo = splashAdVideo;
        if (this.splashAdVideo) {
            bottomLayout.setVisibility(View.GONE);
            topLayout.setVisibility(View.GONE);
            loadingProgressView.setVisibility(View.GONE);
            if (showLogo) {
                splashLogo.setVisibility(View.VISIBLE);
                splashWifiIcon.setVisibility(View.VISIBLE);
            }
            if (showSkip) {
                splashIgnoreLayout.setVisibility(View.VISIBLE);
                splashJumpButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The live tip icon and text are set whatever the flag's value.
     */
    @Override
    public final void setIsLiveVideo(boolean liveVideo) {
        this.liveVideo = liveVideo;
        liveTipButton.setDrawable(AppHelpers.getDrawable(appContext, R.drawable.live_video_tip), true);
        liveTipButton.setText(appContext.getString(R.string.live_video_tip), true);
    }

    @Override
    public final void onAccountRefresh(boolean refreshed) {}

    @Override
    public final void showHideBottomLayout(boolean show) {}

    /**
     * Shows the live status message over the player; back appears only when showBack is true.
     */
    @Override
    public final void showLiveError(String message, boolean showBack) {
        liveCoverContainer.setVisibility(View.VISIBLE);
        liveStatusText.setText(message);
        UIUtils.setViewVisibility(liveCoverBackButton, !showBack ? View.GONE : View.VISIBLE);
    }

    /**
     * Go-detail shows only inline when asked; the cover's back button shows exactly when go-detail
     * was not asked for.
     */
    @Override
    public final void showCover(ImageInfo info, boolean showGoDetail) {
        coverContainer.setVisibility(View.VISIBLE);
        imageLoader.displayImage(coverImage, info, false);
        coverGoDetailButton.setVisibility(showGoDetail && !fullScreen ? View.VISIBLE : View.GONE);
        UIUtils.setViewVisibility(coverBackButton, showGoDetail ? View.GONE : View.VISIBLE);
    }

    /**
     * Returns null unless the container sits in a FrameLayout-style parent.
     */
    @Override
    public final FrameLayout.LayoutParams getLayoutParams() {
        return containerView.getLayoutParams() instanceof FrameLayout.LayoutParams
                ? (FrameLayout.LayoutParams) containerView.getLayoutParams() : null;
    }

    @Override
    public final void setTitleTextSize(int size) {
        if (titleText != null) {
            titleText.setTextSize(2, size);
        }
    }

    /**
     * Rebuilds the clarity list from array and selects the entry whose definition equals
     * definition; an empty definition leaves the list untouched. Null entries are skipped and not
     * counted.
     */
    @Override
    public final void restoreClaritySelectByCache(String definition, SparseArray<VideoInfo> array) {
        if (!TextUtils.isEmpty(definition)) {
            if (this.clarityContainer.getChildCount() > 0) {
                this.clarityContainer.removeAllViews();
            }
            clarityCount = 0;
            for (int index = 0; index < array.size(); index++) {
                VideoInfo videoInfo = array.valueAt(index);
                if (videoInfo != null) {
                    ViewGroup container = this.clarityContainer;
                    TextView view = (TextView) LayoutInflater.from(this.appContext)
                            .inflate(R.layout.video_clarity_item, container, false);
                    // The first entry drops its margins.
                    if (container.getChildCount() <= 0) {
                        UIUtils.updateLayoutMargin(view, 0, 0, 0, 0);
                    }
                    view.setSelected(false);
                    // 720p, 480p and 360p get fixed labels; other definitions show as they are.
                    if (TextUtils.equals(videoInfo.definition, "720p")) {
                        view.setText("\u8d85\u6e05");
                    } else if (TextUtils.equals(videoInfo.definition, "480p")) {
                        view.setText("\u9ad8\u6e05");
                    } else if (TextUtils.equals(videoInfo.definition, "360p")) {
                        view.setText("\u6807\u6e05");
                    } else {
                        view.setText(videoInfo.definition);
                    }
                    // The VideoInfo tag is what setSelectClarityItem and getSelectClarity read
                    // back from each entry.
                    view.setTag(videoInfo);
                    view.setOnClickListener(new VideoPlayerLayout$29(this));
                    container.addView(view);
                    // Every entry whose definition matches is selected.
                    view.setSelected(TextUtils.equals(definition, videoInfo.definition));
                    clarityCount++;
                }
            }
            updateClarityButtonColor();
        }
    }

    /**
     * Empties the panel; the button colour switches to the no-entries colour.
     */
    @Override
    public final void resetClaritySelectors() {
        clarityContainer.removeAllViews();
        clarityCount = 0;
        updateClarityButtonColor();
    }

    /**
     * Stops the sensor, drops any pending rotation, resets the helper and unregisters this layout;
     * calls after the first do nothing until enableAutoRotate runs again.
     */
    @Override
    public final void disableAutoRotate() {
        if (autoRotateEnabled) {
            autoRotateEnabled = false;
            handler.removeMessages(MSG_CHANGE_ORIENTATION);
            orientationListener.sensorListener.disable();
            orientationListener.resetOrientation();
            AppConfig helper = orientationListener;
            if (this != null) {
                helper.callbacks.remove(this);
            }
        }
    }

    /**
     * Starts rotation handling only when the auto-rotate setting is on and it is not already
     * running: registers for callbacks, resets the helper's orientation, then enables the sensor.
     */
    @Override
    public final void enableAutoRotate() {
        if (!autoRotateEnabled && AppData.getInstance().isVideoAutoRotate()) {
            autoRotateEnabled = true;
            AppConfig helper = orientationListener;
            if (this != null) {
                helper.callbacks.add(this);
            }
            orientationListener.resetOrientation();
            orientationListener.sensorListener.enable();
        }
    }

    /**
     * One colour when any clarity entries exist, another when the panel is empty.
     */
    private void updateClarityButtonColor() {
        int colorRes = clarityContainer.getChildCount() > 0 ? R.color.ssxinzi12 : R.color.ssxinzi11;
        clarityButton.setTextColor(appContext.getResources().getColor(colorRes));
    }

    /**
     * Marks videoInfo's definition as selected in the panel. A non-null view means the user
     * clicked: the choice is logged, the callback hears of a real change, and the panel slides
     * away; a null view selects silently.
     */
    @Override
    public final void setSelectClarityItem(VideoInfo videoInfo, View view) {
        if (videoInfo != null) {
            if (view != null) {
                try {
                    JSONObject object = new JSONObject();
                    object.put("num", clarityCount);
                    object.put("definition", videoInfo.definition);
                    EventLogger.onEvent(appContext, "video", "clarity_select", getGroupId(), 0L, object);
                    EventReporter.reportStatus("video_clarity", 1, null);
                } catch (JSONException ignored) {
                }
            }
            // The previous selection is read before the loop changes it, so the comparison below
            // is between old and new.
            VideoInfo selectClarity = getSelectClarity();
            for (int index = 0; index < clarityContainer.getChildCount(); index++) {
                View childAt = clarityContainer.getChildAt(index);
                if (childAt.getTag() instanceof VideoInfo) {
                    childAt.setSelected(TextUtils.equals(((VideoInfo) childAt.getTag()).definition, videoInfo.definition));
                }
            }
            if (selectClarity != null && view != null && !TextUtils.equals(selectClarity.definition, videoInfo.definition)) {
                callback.handleClarityChange();
            }
            updateClarityButtonColor();
            if (view != null) {
                hideClarityPanel(true);
            }
        }
    }

    /**
     * Returns the first selected entry's VideoInfo, or null when none is selected.
     */
    @Override
    public final VideoInfo getSelectClarity() {
        for (int index = 0; index < clarityContainer.getChildCount(); index++) {
            View childAt = clarityContainer.getChildAt(index);
            if (childAt.isSelected() && childAt.getTag() instanceof VideoInfo) {
                return (VideoInfo) childAt.getTag();
            }
        }
        return null;
    }

    /**
     * 0 stands in for the group id in events when no callback is set.
     */
    final long getGroupId() {
        return callback != null ? callback.getGroupId() : 0L;
    }

    /**
     * visible is unboxed and must not be null.
     */
    private void setSystemUiVisible(Boolean visible) {
        if (visible) {
            // No flag set restores the system bars when leaving fullscreen.
            containerView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        } else if (sdkVersion >= 19) {
            containerView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE);
        } else if (sdkVersion >= 16) {
            containerView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_FULLSCREEN);
        } else {
            containerView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        }
    }

    /**
     * Sensor callback from the orientation helper, active only while the setting and auto-rotate
     * are both on. It cancels any pending rotation for -1 (unknown), 9 (reverse portrait) or the
     * current orientation.
     */
    @Override
    public final void onOrientationChanged(int orientation) {
        if (AppData.getInstance().isVideoAutoRotate() && autoRotateEnabled) {
            if (orientation != -1 && orientation != 9) {
                int current = getScreenOrientation();
                if (orientation == current) {
                    // A new orientation is scheduled only when the system rotation setting is on,
                    // or when the screen is landscape on either side and the new value is either
                    // landscape side.
                    handler.removeMessages(MSG_CHANGE_ORIENTATION);
                } else if (Settings.System.getInt(orientationListener.context.getContentResolver(),
                        "accelerometer_rotation", 0) == 1
                        || (current == 0 || current == 8) && (orientation == 0 || orientation == 8)) {
                    handler.removeMessages(MSG_CHANGE_ORIENTATION);
                    // debounce rotations that follow each other within half a second
                    long delay = SystemClock.uptimeMillis() - lastRotateTime >= 500L ? 0L : 500L;
                    lastRotateTime = SystemClock.uptimeMillis();
                    // Example: a rotation 300 ms after the last one waits 500 ms; one 800 ms after
                    // goes at once.
                    handler.sendMessageDelayed(Message.obtain(handler, MSG_CHANGE_ORIENTATION, orientation, 0), delay);
                    // Kept so onSurfaceChanged can re-post it if the surface changes before the
                    // message runs.
                    this.pendingOrientation = orientation;
                }
            } else {
                handler.removeMessages(MSG_CHANGE_ORIENTATION);
            }
        }
    }

    /**
     * Maps the display rotation to a screen orientation constant, or -1 when unknown.
     */
    private int getScreenOrientation() {
        if (windowManager != null) {
            // Rotations 0, 1, 2 and 3 map to portrait 1, landscape 0, reverse portrait 9 and
            // reverse landscape 8, the ActivityInfo screen-orientation values.
            switch (windowManager.getDefaultDisplay().getRotation()) {
                case 0:
                    return 1;
                case 1:
                    return 0;
                case 2:
                    return 9;
                case 3:
                    return 8;
                default:
                    break;
            }
        }
        return -1;
    }

    /**
     * Stops the countdown, turns off auto-rotate and hides both autoplay covers; list cells also
     * hide back.
     */
    @Override
    public final void dismissAllEndCover() {
        autoPlayCountdown = 0;
        handler.removeCallbacks(countdownRunnable);
        disableAutoRotate();
        if (cellType) {
            UIUtils.setViewVisibility(backView, View.GONE);
        }
        UIUtils.setViewVisibility(autoPlayEndCover, View.GONE);
        UIUtils.setViewVisibility(autoPlayEndCoverFullscreen, View.GONE);
    }

    /**
     * Starts the end-of-video autoplay cover for endCoverItem; without a callback nothing happens.
     * It hides the finish cover, resets the countdown to 5 and re-registers the stop and reshow
     * callbacks.
     */
    @Override
    public final void showEndCover(CellRef cellRef, Article endCoverItem) {
        if (hasCallback()) {
            dismissNewCover();
            callback.unregisterStopEndCoverCallback();
            callback.unregisterReshowEndCoverCallback();
            autoPlayCountdown = 5;
            this.endCoverItem = endCoverItem;
            if (!cellType) {
                AutoPlayManager videoAutoPlayHelperDetail = callback.getVideoAutoPlayHelperDetail();
                if (videoAutoPlayHelperDetail != null) {
                    DetailModelHolder host = null;
                    if (videoAutoPlayHelperDetail.detailRef != null) {
                        host = videoAutoPlayHelperDetail.detailRef.get();
                    }
                    // On a detail page that is blocked or under a dialog, and not fullscreen, the
                    // cover shows the will-play-next text with no countdown and is reported as not
                    // counting down.
                    if ((host != null && host.isBlocked() || DialogShowHelper.getInst().isDlgShow())
                            && !isFullScreen()) {
                        autoPlayCountdown = 0;
                        callback.registerStopEndCoverCallback();
                        callback.registerReshowEndCoverCallback();
                        showEndCoverNormal(this.endCoverItem);
                        videoAutoPlayHelperDetail.reportShowRelated(appContext, fullScreen, false);
                        return;
                    }
                }
            }
            callback.registerStopEndCoverCallback();
            callback.registerReshowEndCoverCallback();
            if (isFullScreen()) {
                showEndCoverFullScreen(this.endCoverItem);
            } else {
                showEndCoverNormal(this.endCoverItem);
            }
            if (!cellType) {
                AutoPlayManager videoAutoPlayHelperDetail = callback.getVideoAutoPlayHelperDetail();
                if (videoAutoPlayHelperDetail != null) {
                    videoAutoPlayHelperDetail.reportShowRelated(appContext, fullScreen, true);
                }
            }
            // The tick starts one second later on detail pages or in fullscreen; an inline list
            // cell shows no countdown.
            if (!cellType || isFullScreen()) {
                handler.postDelayed(countdownRunnable, 1000L);
            }
        }
    }

    /**
     * Shows the inline autoplay cover for article. After a fullscreen cover was closed in a list
     * cell it only stops the countdown and clears the flag; on a detail page it clears the flag,
     * stops the countdown and continues with the static text.
     */
    private void showEndCoverNormal(Article article) {
        if (hasCallback() && this.appContext != null && article != null) {
            if (fullScreenEndCoverClosed && cellType) {
                handler.removeCallbacks(countdownRunnable);
                UIUtils.setViewVisibility(backView, View.GONE);
                fullScreenEndCoverClosed = false;
            } else {
                if (fullScreenEndCoverClosed && !cellType) {
                    fullScreenEndCoverClosed = false;
                    handler.removeCallbacks(countdownRunnable);
                    autoPlayCountdown = 0;
                }
                // The cover itself shows only on detail pages or in fullscreen, with auto-rotate
                // following the autoplay-next setting.
                if (!cellType || isFullScreen()) {
                    if (!AppData.getInstance().getAbSettings().isFullScreenAutoPlayNext()) {
                        disableAutoRotate();
                    } else if (callback.isCurrentVideoAutoRotatable()) {
                        enableAutoRotate();
                    }
                    UIUtils.setViewVisibility(coverContainer, View.GONE);
                    dismissToolBar(false, true);
                    if (cellType) {
                        UIUtils.setViewVisibility(backView, View.GONE);
                    } else {
                        UIUtils.setViewVisibility(backView, View.VISIBLE);
                    }
                    UIUtils.setViewVisibility(autoPlayEndCoverFullscreen, View.GONE);
                    UIUtils.setViewVisibility(autoPlayEndCover, View.VISIBLE);
                    if (article != null) {
                        ImageInfo imageInfo = article.detailVideoLargeImage;
                        int widthPixels = this.appContext.getResources().getDisplayMetrics().widthPixels;
                        int heightPixels = this.appContext.getResources().getDisplayMetrics().heightPixels;
                        // The thumbnail is a third of the shorter screen side minus padding, at
                        // 16:9. Example: a 1080 shorter side and 60 px padding give 340 by 191.
                        int imageWidth = ((widthPixels <= heightPixels ? widthPixels : heightPixels)
                                - this.appContext.getResources().getDimensionPixelOffset(R.dimen.item_image_total_padding)) / 3;
                        int imageHeight = imageWidth * 9 / 16;
                        resizeImage(autoPlayCoverImage, imageWidth, imageHeight);
                        AppHelpers.showImage(autoPlayCoverImage, imageInfo);
                        String title = article.title;
                        UIUtils.setText(autoPlayTitle, title);
                        String tip = autoPlayCountdown + this.appContext.getString(R.string.autoplay_time_tip);
                        // At 0 the whole tip is the will-play-next text in one colour; otherwise
                        // the leading digit is highlighted.
                        if (autoPlayCountdown == 0) {
                            tip = this.appContext.getString(R.string.will_play_next);
                        }
                        int length = tip.length();
                        SpannableStringBuilder builder = new SpannableStringBuilder(tip);
                        ForegroundColorSpan span = new ForegroundColorSpan(this.appContext.getResources()
                                .getColor(R.color.ssxinzi4));
                        ForegroundColorSpan span1 = new ForegroundColorSpan(this.appContext.getResources()
                                .getColor(R.color.ssxinzi9));
                        if (autoPlayCountdown == 0) {
                            builder.setSpan(span1, 0, length, 33);
                        } else {
                            builder.setSpan(span, 0, 1, 33);
                            builder.setSpan(span1, 1, length, 33);
                        }
                        UIUtils.setText(autoPlayTimeTip, builder);
                        UIUtils.setText(autoPlayCancelButton, this.appContext.getString(R.string.cancel_play_next));
                    }
                }
            }
        }
    }

    /**
     * Fullscreen variant: same content with the thumbnail doubled (e.g. 680 by 382), back kept
     * visible and rotation enabled when the callback allows it for this video.
     */
    private void showEndCoverFullScreen(Article article) {
        if (hasCallback() && this.appContext != null) {
            if (callback.isCurrentVideoAutoRotatable()) {
                enableAutoRotate();
            }
            UIUtils.setViewVisibility(coverContainer, View.GONE);
            dismissToolBar(false, true);
            UIUtils.setViewVisibility(autoPlayEndCover, View.GONE);
            UIUtils.setViewVisibility(autoPlayEndCoverFullscreen, View.VISIBLE);
            UIUtils.setViewVisibility(backView, View.VISIBLE);
            if (article != null) {
                ImageInfo imageInfo = article.detailVideoLargeImage;
                int widthPixels = this.appContext.getResources().getDisplayMetrics().widthPixels;
                int heightPixels = this.appContext.getResources().getDisplayMetrics().heightPixels;
                int imageWidth = ((widthPixels <= heightPixels ? widthPixels : heightPixels)
                        - this.appContext.getResources().getDimensionPixelOffset(R.dimen.item_image_total_padding)) / 3;
                int imageHeight = imageWidth * 9 / 16;
                resizeImage(autoPlayFsCoverImage, imageWidth << 1, imageHeight << 1);
                AppHelpers.showImage(autoPlayFsCoverImage, imageInfo);
                String title = article.title;
                UIUtils.setText(autoPlayFsTitle, title);
                String tip = autoPlayCountdown + this.appContext.getString(R.string.autoplay_time_tip);
                if (autoPlayCountdown == 0) {
                    tip = this.appContext.getString(R.string.will_play_next);
                }
                int length = tip.length();
                SpannableStringBuilder builder = new SpannableStringBuilder(tip);
                ForegroundColorSpan span = new ForegroundColorSpan(this.appContext.getResources().getColor(R.color.ssxinzi4));
                ForegroundColorSpan span1 = new ForegroundColorSpan(this.appContext.getResources().getColor(R.color.ssxinzi9));
                if (autoPlayCountdown == 0) {
                    builder.setSpan(span1, 0, length, 33);
                } else {
                    builder.setSpan(span, 0, 1, 33);
                    builder.setSpan(span1, 1, length, 33);
                }
                UIUtils.setText(autoPlayFsTimeTip, builder);
                UIUtils.setText(autoPlayFsCancelButton, this.appContext.getString(R.string.cancel_play_next));
            }
        }
    }

    /**
     * Only positive sizes are applied; a view without layout params is left alone.
     */
    private static void resizeImage(ImageView view, int width, int height) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams != null) {
            if (width > 0) {
                layoutParams.width = width;
            }
            if (height > 0) {
                layoutParams.height = height;
            }
            view.setLayoutParams(layoutParams);
        }
    }

    @Override
    public final void setDetailAutoPlayKeepFullScreen(boolean keepFullScreen) {
        this.keepFullScreen = keepFullScreen;
    }

    /**
     * Freezes a visible autoplay cover: stops the tick, sets the countdown to 0 and shows
     * will-play-next on both covers.
     */
    @Override
    public final void stopAutoPlayEndCover() {
        if (isFullScreenEndCoverVisible() || isEndCoverVisible()) {
            String willPlayNext = appContext.getString(R.string.will_play_next);
            handler.removeCallbacks(countdownRunnable);
            autoPlayCountdown = 0;
            int length = willPlayNext.length();
            SpannableStringBuilder builder = new SpannableStringBuilder(willPlayNext);
            builder.setSpan(new ForegroundColorSpan(appContext.getResources().getColor(R.color.ssxinzi9)), 0, length, 33);
            UIUtils.setText(autoPlayFsTimeTip, builder);
            UIUtils.setText(autoPlayTimeTip, builder);
        }
    }

    @Override
    public final boolean isEndCoverLayoutVisible() {
        return autoPlayEndCover != null && autoPlayEndCover.getVisibility() == View.VISIBLE;
    }

    /**
     * Redraws the inline cover without a countdown, only on a detail page not in fullscreen.
     */
    @Override
    public final void showEndCoverOnResume(Article article) {
        autoPlayCountdown = 0;
        if (!cellType && !isFullScreen()) {
            showEndCoverNormal(article);
        }
    }

    /**
     * Only a TextureView-backed render view gets the flag.
     */
    @Override
    public final void setKeepScreenOn(boolean keepScreenOn) {
        if (videoSurface != null) {
            View view = videoSurface.getView();
            if (view instanceof TextureView) {
                view.setKeepScreenOn(keepScreenOn);
            }
        }
    }

    /**
     * Hides whichever finish layout the share setting selects.
     */
    @Override
    public final void dismissNewCover() {
        if (AppData.getInstance().getAbSettings().isVideoPlayerShare()) {
            UIUtils.setViewVisibility(finishShareLayout, View.GONE);
        } else {
            UIUtils.setViewVisibility(finishInfoLayout, View.GONE);
        }
    }

    /**
     * Restarts a stopped countdown (at 0 or below) from 5 on a detail page whose autoplay cover is
     * still visible, redrawing the matching cover first.
     */
    @Override
    public final void reshowEndCover() {
        boolean endCoverVisible = autoPlayEndCover != null && autoPlayEndCover.getVisibility() == View.VISIBLE;
        if ((isFullScreenEndCoverVisible() || endCoverVisible) && autoPlayCountdown <= 0 && !cellType) {
            autoPlayCountdown = 5;
            if (isFullScreen()) {
                showEndCoverFullScreen(endCoverItem);
            } else {
                showEndCoverNormal(endCoverItem);
            }
            handler.postDelayed(countdownRunnable, 1000L);
        }
    }

    @Override
    public final boolean isAutoRotateEnabled() {
        return autoRotateEnabled;
    }

    @Override
    public final int getClarityCount() {
        return clarityCount;
    }

    /**
     * Holder stored as the media view's tag by bindViews, so the view lookups run once per
     * inflated view.
     */
    static final class ViewHolder {
        RelativeLayout coverContainer;
        ImageView coverImage;
        TextView coverGoDetailButton;
        ImageView coverReplayButton;
        TextView adGoDetailButton;
        RelativeLayout loadingCoverLayout;
        AsyncImageView loadingCoverImage;
        RelativeLayout endCoverLayout;
        View autoPlayEndCover;
        TextView autoPlayTimeTip;
        TextView autoPlayTitle;
        AsyncImageView autoPlayCoverImage;
        TextView autoPlayCancelButton;
        View autoPlayEndCoverFullscreen;
        TextView autoPlayFsTimeTip;
        TextView autoPlayFsTitle;
        AsyncImageView autoPlayFsCoverImage;
        TextView autoPlayFsCancelButton;
        View finishInfoLayout;
        DrawableButton completeReplayButton;
        DrawableButton completeShareButton;
        AsyncImageView finishCoverImage;
        TextView coverTitleText;
        DrawableButton timeButton;
        View finishShareLayout;
        AlphaImageView wechatButton;
        RenderView videoSurface;
        AlphaImageView momentButton;
        AlphaImageView qqButton;
        AlphaImageView qzoneButton;
        View bannerReplayContainer;
        View adActionLayout;
        TextView adLeftTimeText;
        TextView adJumpButton;
        View adLeftJumpLine;
        View adBottomLayout;
        ImageView adFullScreenButton;
        View adGoDetailBottom;
        View liveBottomLayout;
        DrawableButton liveTipButton;
        ImageView liveFullscreenButton;
        AdButtonLayout largeButtonAd;
        TextView splashJumpButton;
        FrameLayout splashIgnoreLayout;
        ImageView splashLogo;
        ImageView splashSkipLoading;
        ImageView splashWifiIcon;
        View liveCoverContainer;
        TextView liveStatusText;
        View coverBackButton;
        View liveCoverBackButton;
        TextView clarityButton;
        ViewGroup clarityContainer;
        TextView backView;
        ImageView watermarkView;
        ImageView closeButton;
        View topLayout;
        ImageView fullscreenBackButton;
        TextView titleText;
        TextView topTitleText;
        TextView systemTimeText;
        ImageView batteryIcon;
        View bottomLayout;
        ImageView playButton;
        ImageView topMoreButton;
        ImageView fullscreenMoreButton;
        ImageView topGradientView;
        SeekBar seekBar;
        ProgressBar progressBar;
        TextView remainingTimeText;
        TextView playTimeText;
        AsyncImageView thirdPartyImage;
        View loadingLayout;
        ImageView fullScreenButton;
        View loadingProgressView;
        View loadingRetryView;
        ImageView retryButton;
        TextView retryDesText;
    }

    /**
     * Turns battery broadcasts into one of six icons for the fullscreen status area.
     */
    final class BatteryReceiver extends BroadcastReceiver {

        BatteryReceiver() {
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            // level*100/scale is the percentage, e.g. level 45 of scale 50 gives 90, which falls
            // in the 80 to 99 bucket. Buckets: 100, 80-99, 60-79, 40-59, 10-39, below 10.
            int level = intent.getExtras().getInt("level") * 100 / intent.getExtras().getInt("scale");
            if (level == 100) {
                batteryIcon.setImageResource(AppHelpers.themedRes(R.drawable.battery_level_100));
            } else if (level < 100 && level >= 80) {
                batteryIcon.setImageResource(AppHelpers.themedRes(R.drawable.battery_level_90));
            } else if (level < 80 && level >= 60) {
                batteryIcon.setImageResource(AppHelpers.themedRes(R.drawable.battery_level_70));
            } else if (level < 60 && level >= 40) {
                batteryIcon.setImageResource(AppHelpers.themedRes(R.drawable.battery_level_50));
            } else if (level < 40 && level >= 10) {
                batteryIcon.setImageResource(AppHelpers.themedRes(R.drawable.battery_level_30));
            } else if (level < 10) {
                batteryIcon.setImageResource(AppHelpers.themedRes(R.drawable.battery_level_10));
            }
        }
    }

    /**
     * Moves the target view out by its own width once it has been laid out.
     */
    static final class ViewSizeWaiter implements ViewTreeObserver.OnGlobalLayoutListener {
        private WeakReference<View> targetViewRef;

        ViewSizeWaiter(View targetView) {
            targetViewRef = new WeakReference<>(targetView);
        }

        /**
         * Waits for the first layout with a positive width, then shifts the view right by that
         * width and removes itself; the weak reference lets the panel be collected.
         */
        @Override
        public final void onGlobalLayout() {
            View view = targetViewRef.get();
            if (view != null && view.getWidth() > 0) {
                AppHelpers.setTranslationX(view, (float) view.getWidth());
                view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        }
    }

    /**
     * On regaining window focus, asks the render view's view to lay out again; the render view is
     * held weakly, and focus listeners need API 18.
     */
    @TargetApi(18)
    static final class WindowFocusListener implements ViewTreeObserver.OnWindowFocusChangeListener {
        private WeakReference<RenderView> renderViewRef;

        WindowFocusListener(RenderView renderView) {
            renderViewRef = new WeakReference<>(renderView);
        }

        @Override
        public final void onWindowFocusChanged(boolean hasFocus) {
            RenderView renderView = renderViewRef.get();
            if (renderView != null && hasFocus && renderView.getView() != null) {
                renderView.getView().requestLayout();
            }
        }
    }
}
