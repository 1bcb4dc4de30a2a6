/*
 * Runs a camera preview page: it wires controls and gestures to a CameraGLRenderer, keeps beauty,
 * reshape, filter and sticker effects in one shared EffectPreset, and turns a captured preview
 * frame into a JPEG that opens the editing screen. onViewCreated builds the listeners, the
 * main-thread Handler, the effect defaults and the category list. onResume/startCamera and
 * onPause/pauseCamera bracket the preview, coordinated through the cameraStarted, isResumed and
 * shouldResume flags. A capture sets a frame callback on the renderer, crops the frame to the
 * chosen aspect mode, posts a PhotoSaveTask to the Handler, and that task writes the file and
 * launches the editor. A bottom sheet for filters, stickers and face tweaks slides in and out with
 * paired animations, and a horizontal category list snaps the item nearest the screen center.
 */
package com.ss.android.eyeu.camera;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ss.android.common.util.AppHelpers;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bytedance.common.utility.DimensUtils;
import com.bytedance.common.utility.compat.EditorCompat;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.app.LiteStyleConfig;
import com.ss.android.bling.picker.PickImgActivity;
import com.ss.android.bling.utils.MediaNavigator;
import com.ss.android.eyeu.R;
import com.ss.android.common.app.permission.PermissionsManager;
import com.ss.android.common.app.permission.PermissionsResultAction;
import com.ss.android.eyeu.base.BaseFragment;
import com.ss.android.eyeu.camera.effect.BeautyConfig;
import com.ss.android.eyeu.camera.effect.EffectPreset;
import com.ss.android.eyeu.camera.effect.FilterItem;
import com.ss.android.eyeu.camera.effect.ReshapeConfig;
import com.ss.android.eyeu.camera.effect.StickerItem;
import com.ss.android.eyeu.camera.utils.Accelerometer;
import com.ss.android.eyeu.camera.utils.CameraHelper;
import com.ss.android.eyeu.camera.utils.FileUtils2;
import com.ss.android.eyeu.common.CommonConstants;
import com.ss.android.eyeu.common.data.DataManager;
import com.ss.android.eyeu.common.data.provider.StickerDataProvider;
import com.ss.android.eyeu.common.event.EventTracker;
import com.ss.android.eyeu.common.download.BackgroundExecutor;
import com.ss.android.eyeu.common.main.AppPrefs;
import com.ss.android.eyeu.edit.ClassifyAdapter;
import com.ss.android.eyeu.edit.EditActivity;
import com.ss.android.eyeu.scorepopup.ScorePopupWindow;
import com.ss.android.eyeu.setting.SimpleSettingsActivity;
import com.ss.android.eyeu.camera.ImageUtils;
import com.ss.android.messagebus.EventBus;
import com.ss.android.messagebus.Subscriber;
import com.ss.baselibrary.retrofitMode.mode.ShareInfo;

import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.wasabeef.blurry.Blurry;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 相机拍摄界面
 */

public class CameraFragment extends BaseFragment {

    /**
     * A host activity that implements this receives the editor Intent from PhotoSaveTask, instead
     * of the fragment starting the editor itself for result.
     */
    public interface IntentHandler {
        void handleIntent(Intent intent);
    }

    /**
     * The feed button calls openFeed only when the hosting activity implements this interface;
     * otherwise the click does nothing.
     */
    public interface FeedHost {
        void openFeed();
    }

    /**
     * Fallback names used by loadStickers when the sticker provider returns null or an empty list.
     * Each name becomes a FilterItem in a single "recommend" group.
     */
    private static final String[] recommendFilters = new String[]{
            "blackwhite",
            "years",
            "rise",
    };


    /**
     * Set on ACTION_DOWN of the shutter press. gifRunnable measures the elapsed recording time
     * from this value.
     */
    private long pressStartTime;

    /**
     * Guards captureFrame so that repeated triggers before PhotoSaveTask runs are ignored.
     * PhotoSaveTask clears it first thing.
     */
    private boolean isTakingPhoto;
    /**
     * Toggled by the flash control. It only reaches the hardware at capture time: captureFrame
     * passes it to setTorch, and PhotoSaveTask turns the torch off again.
     */
    private boolean flashOn;
    LinearLayoutManager classifyLayoutManager;

    /**
     * Started in startCamera and stopped in pauseCamera, so it only runs while the preview does.
     */
    private Accelerometer accelerometer = null;
    /**
     * captureFrame sets this to 1, and PhotoSaveTask sends it to the editor under the
     * "meida_type_key" extra.
     */
    private int mediaType;
    CameraGLRenderer cameraController;
    private BackgroundExecutor executorManager;
    /**
     * Set when a photo goes to the editor. On the next startCamera it allows the rating popup to
     * appear.
     */
    private boolean returnedFromEditor = false;

    public ScorePopupWindow ratingDialog;

    /**
     * True from a successful startCamera until pauseCamera. It makes a repeated startCamera a
     * no-op and tells pauseCamera whether there is anything to pause.
     */
    private boolean cameraStarted;
    /**
     * When true, every touch on the preview goes to the shutter touchListener instead of the
     * gesture detector. It is read from prefs on setup and written back in pauseCamera.
     */
    private boolean touchShotEnabled;

    /**
     * Aspect mode: 0 is full screen, 1 is 3:4 and 2 is 1:1, matching the tracking labels and size
     * icons used elsewhere. The size button cycles it 0, 1, 2, 0.
     */
    int previewSizeMode = 0;

    /**
     * Limits the rating popup to one appearance per fragment instance, even if the activity was
     * finishing when it was due.
     */
    private boolean ratingShown = false;

    /**
     * Read from prefs with a default of true and persisted in pauseCamera. PhotoSaveTask clears
     * firstVideoRecord after each saved photo.
     */
    private boolean firstGifRecord;
    private boolean firstVideoRecord;
    private AppPrefs appPrefs;

    ClassifyAdapter classifyAdapter;
    private OrientationEventListener orientationListener;
    /**
     * The most recent StickerLoadTask. Each mask event replaces it, and onDestroy cancels
     * whichever task it holds.
     */
    private StickerLoadTask mLoadTask = null;

    /**
     * Half the screen width in pixels. Category items are centered on this x, and the list uses it
     * as its outer padding.
     */
    int screenCenterX;
    /**
     * Starts as SCROLL_STATE_DRAGGING. classifyGestureListener only acts on a fling while this
     * equals SCROLL_STATE_IDLE.
     */
    private int scrollState;
    /**
     * Index into mClassifyKeys and mClassifyNames of the category currently snapped to the center.
     */
    private int currentClassifyPosition;

    /**
     * Last quantized device rotation, always 0, 90, 180 or 270. It is sent to the editor and used
     * to rotate the icons.
     */
    int rotationDegree;
    /**
     * True while the shutter is held down. It blocks a second ACTION_DOWN and keeps the shutter
     * visible in updateLayoutForSize.
     */
    boolean isPressing;

    /**
     * Screen coordinates of the shutter press, recorded on ACTION_DOWN.
     */
    private float downRawX;
    private float downRawY;

    /**
     * Mirrors the fragment's resumed state. startCamera refuses to run while it is false.
     */
    private boolean isResumed = false;
    /**
     * Cleared when pauseCamera finds no running camera, so a later onResume does not start the
     * preview. startCamera sets it back to true.
     */
    private boolean shouldResume = true;
    /**
     * Tracking label for the active camera: "self" when the front camera is in use, "front"
     * otherwise.
     */
    private String direction = "self";

    /**
     * Reported with the confirm event. -1 is the initial value.
     */
    int filterId = -1;
    int pendantId = -1;
    /**
     * Both levels are on a 0..100 scale and start at 40. beautyLevel is passed to applyFilterLevel
     * (BeautyConfig), and faceLevel is passed to applyBeautyLevel (ReshapeConfig).
     */
    int beautyLevel = 40;
    int faceLevel = 40;
    /**
     * Main-thread Handler created in onViewCreated. Message 101 reapplies both effect levels, and
     * message 102 carries a sticker list for the bottom sheet. Frame callbacks also post work
     * here.
     */
    private Handler handler;
    /**
     * Maps each category key to its items. Every list starts with a blank placeholder item that is
     * added when the list is created.
     */
    private HashMap<String, List<FilterItem>> mStickerMap = new HashMap<>();
    /**
     * Parallel lists: mClassifyNames holds the labels shown in the category list, and
     * mClassifyKeys holds their mStickerMap keys at the same index.
     */
    private List<String> mClassifyNames = new ArrayList<>();
    private List<String> mClassifyKeys = new ArrayList<>();

    /**
     * Shared effect state. Each apply* method replaces one part and resubmits the whole preset to
     * the renderer, so the other effects are kept.
     */
    EffectPreset cameraParams;

    /**
     * Moved up by 80dp while the bottom sheet is shown and back to 0 when it hides.
     */
    @BindView(R.id.camera_action_container)
    View mActionContainer;

    @BindView(R.id.gl_surface)
    GLSurfaceView mGlSurfaceView;

    @BindView(R.id.fragment_camera_root)
    RelativeLayout mRoot;

    @BindView(R.id.fl_preview)
    View mPreviewFrameLayout;

    /**
     * Shows a blurred copy of the last frame while an aspect-mode change animates. The animation's
     * end handler hides it again.
     */
    @BindView(R.id.iv_blur)
    ImageView mBlurImage;

    @BindView(R.id.fl_shelter)
    View mShelterLayout;

    /**
     * The two shelter bars are shifted by computeShelterOffsets to mask the preview down to the
     * chosen aspect.
     */
    @BindView(R.id.iv_top_shelter)
    ImageView mTopShelter;

    @BindView(R.id.iv_bottom_shelter)
    ImageView mBottomShelter;

    @BindView(R.id.rv_classify)
    RecyclerView mClassifyRecycleView;

    /**
     * The shutter button. It uses touchListener rather than a click listener so that press and
     * release can be handled separately.
     */
    @BindView(R.id.customProgressButton)
    CustomProgressButton mCustomProgressButton;

    @BindView(R.id.filter_icon)
    AppCompatImageView mFilterIconView;

    @BindView(R.id.sticker_icon)
    AppCompatImageView mStickerIconView;

    @BindView(R.id.face_icon)
    AppCompatImageView mFaceIconView;

    @BindView(R.id.bottom_bar)
    View mBottomBar;

    @BindView(R.id.iv_more)
    ImageView mMore;

    @BindView(R.id.iv_touch)
    ImageView mTouchShot;

    @BindView(R.id.iv_flash)
    ImageView mFlash;

    @BindView(R.id.iv_setting)
    ImageView mSetting;

    @BindView(R.id.ll_setting)
    View mSettingRootView;

    @BindView(R.id.iv_change_preview_size)
    ImageView mChangePreviewSize;

    @BindView(R.id.mine_icon)
    View mMineIconView;

    @BindView(R.id.feed_icon)
    View mFeedIconView;

    @BindView(R.id.ll_flash)
    View mFlashRootView;

    @BindView(R.id.ll_touch)
    View mTouchShotRootView;

    @BindView(R.id.take_photo_view)
    View mTakePhotoView;

    @BindView(R.id.tv_layout_tips)
    View mTipsLayout;

    /**
     * Sheet with filter, sticker and face tabs. Its state numbers are set by the tab clicks.
     */
    @BindView(R.id.camera_bottom_sheet_view)
    CameraBottomSheetView mBottomSheetView;

    /**
     * Popup that scrolling, taps and most controls close before doing their own work.
     */
    @BindView(R.id.ll_pop_more)
    View mPopMore;

    @BindView(R.id.iv_image_tips)
    ImageView mTipsImageView;

    @BindView(R.id.tv_text_tips)
    TextView mTipsTextView;

    @BindView(R.id.iv_reverse)
    ImageView mReverse;

    /**
     * Inflates the layout without a parent, binds the views with ButterKnife, and hides the feed
     * and mine entries when the A/B setting asks for it.
     */
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(com.ss.android.eyeu.R.layout.fragment_camera, null);
        ButterKnife.bind(CameraFragment.this, view);
        if (AppData.getInstance3().getAbSettings().isHideFeed()) {
            mFeedIconView.setVisibility(View.GONE);
            mMineIconView.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Subscribes onMaskEvent. The matching unregister is in onDestroy.
        EventBus.register(this);
        executorManager = new BackgroundExecutor();
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Message 101 is sent 3000 ms after setup to apply both effect levels a second
                // time.
                if (msg.what == 101) {
                    applyFilterLevel(beautyLevel);
                    applyBeautyLevel(faceLevel);
                }else if(msg.what == 102){
                    // Unchecked cast: whoever sends message 102 must put a List<StickerItem> in
                    // obj. A null list or a destroyed view is skipped.
                    List<StickerItem> stickerList = (List<StickerItem>) msg.obj;
                    if(mBottomSheetView != null && stickerList != null) {
                        mBottomSheetView.setStickerList(stickerList);
                        if (!stickerList.isEmpty()) {
                            // The first sticker becomes current, and the sheet's selection index
                            // is set to 1.
                            StickerItem item = stickerList.get(0);
                            mBottomSheetView.setCurrentSticker(item);
                            mBottomSheetView.setLastStickerIndex(1);
                            mBottomSheetView.selectSticker(1);
                        }
                    }
                }
            }
        };
        appPrefs = (AppPrefs) AppPrefs.getInstance();
        // Default preset with an empty StickerItem, so no sticker is active until one is chosen.
        cameraParams = new EffectPreset(
                EffectPreset.createDefaultBeauty(),
                EffectPreset.createDefaultReshape(), new StickerItem(),
                EffectPreset.createDefaultFilter());
        firstGifRecord = appPrefs.getPrefs().getBoolean("camera_first_record_gif", true);
        firstVideoRecord = appPrefs.getPrefs().getBoolean("camera_first_record_video", true);
        touchShotEnabled = appPrefs.getPrefs().getBoolean("camera_touch_shot", false);
        previewSizeMode = appPrefs.getPrefs().getInt("camera_preview_size", 0);
        // Tracks the restored mode: 0 maps to full, 1 to 3:4, and any other value to 1:1.
        EventTracker.trackPreviewSize(previewSizeMode == 0 ? EventTracker.PREVIEW_SIZE_FULL :
                previewSizeMode == 1 ? EventTracker.PREVIEW_SIZE_3_4 : EventTracker.PREVIEW_SIZE_1_1);

        // The accelerometer and renderer receive the application context rather than the activity.
        accelerometer = new Accelerometer(getContext().getApplicationContext());
        cameraController = new CameraGLRenderer(getContext().getApplicationContext(), controllerListener, mGlSurfaceView);
        mReverse.setOnClickListener(clickListener);
        mMore.setOnClickListener(clickListener);
        mChangePreviewSize.setOnClickListener(clickListener);
        mTouchShotRootView.setOnClickListener(clickListener);
        mFlashRootView.setOnClickListener(clickListener);
        mSettingRootView.setOnClickListener(clickListener);
        mTopShelter.setOnClickListener(clickListener);
        mBottomShelter.setOnClickListener(clickListener);
        mFeedIconView.setOnClickListener(clickListener);
        mMineIconView.setOnClickListener(clickListener);
        mFilterIconView.setOnClickListener(clickListener);
        mFaceIconView.setOnClickListener(clickListener);
        mStickerIconView.setOnClickListener(clickListener);
        mTakePhotoView.setOnClickListener(clickListener);
        mCustomProgressButton.setOnTouchListener(touchListener);
        final GestureDetector detector = new GestureDetector(getContext(), gestureListener);
        // Routes preview touches: with touch shot on, the whole preview acts as the shutter;
        // otherwise the gesture detector handles focus, camera switching and hiding the sheet.
        mGlSurfaceView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                new StringBuilder("GlSurfaceView onTouch event=").append(event);
                return touchShotEnabled ? touchListener.onTouch(v, event) : detector.onTouchEvent(event);
            }
        });

        // Must run before the adapter is built, because the adapter is constructed on
        // mClassifyNames, which loadStickers fills.
        loadStickers(getContext());
        screenCenterX = DimensUtils.getScreenWidth(getContext()) / 2;
        classifyLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        mClassifyRecycleView.setLayoutManager(classifyLayoutManager);

        classifyAdapter = new ClassifyAdapter(getContext(), mClassifyNames, new ClassifyAdapter.OnScrollRequestListener() {
            @Override
            public void onItemClick(int pos, int itemCenter) {
                // Scrolls by the tapped item's offset from the screen center. For example, an item
                // centered at 700 with screenCenterX 540 scrolls 160 px, which brings it to the
                // middle.
                mClassifyRecycleView.smoothScrollBy(itemCenter - screenCenterX, 0);
            }
        });
        classifyAdapter.textSize = 12;
        classifyAdapter.unselectedAlpha = 0.9f;
        classifyAdapter.fixedHeight = (int) DimensUtils.dpToPx(getContext(), 23);
        mClassifyRecycleView.setAdapter(classifyAdapter);
        mClassifyRecycleView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Any scroll state change closes the popup.
                if (mPopMore.getVisibility() != View.GONE) {
                    mPopMore.setVisibility(View.GONE);
                }
                // State 0 is SCROLL_STATE_IDLE: once scrolling stops, the list snaps to the
                // nearest item.
                if (newState == 0) {
                    snapToCenter();
                }
            }
        });

        // The first item gets a left inset of screenCenterX and the last item gets a right inset
        // of screenCenterX. On a 1080 px screen that is 540 px, so either end item can scroll to
        // the middle.
        mClassifyRecycleView.addItemDecoration(new RecyclerView.ItemDecoration() {
            private int itemHorizontalSpacing = (int) DimensUtils.dpToPx(getContext(), 24f);
            private int itemBottomSpacing = (int) DimensUtils.dpToPx(getContext(), 4f);
            private int itemTopSpacing = (int) DimensUtils.dpToPx(getContext(), 13f);

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int position = parent.getChildAdapterPosition(view);
                if (position == 0) {
                    outRect.left = screenCenterX;
                } else {
                    outRect.left = itemHorizontalSpacing;
                }
                if (position == parent.getAdapter().getItemCount() - 1) {
                    outRect.right = screenCenterX;
                } else {
                    outRect.right = 0;
                }
                outRect.bottom = itemBottomSpacing;
                outRect.top = itemTopSpacing;
            }
        });

        currentClassifyPosition = 0;
        DimensUtils.dpToPx(getContext(), 0);
        DimensUtils.getScreenWidth(getContext());
        DimensUtils.dpToPx(getContext(), 80);
        // Starts as dragging, so classifyGestureListener's fling handling, which requires idle,
        // does not run from this initial value.
        scrollState = RecyclerView.SCROLL_STATE_DRAGGING;
        // Quantizes the sensor angle to a screen rotation. Only angles within 10 degrees of 0, 90,
        // 180 or 270 count; angles between those bands give -1 and are ignored.
        orientationListener = new OrientationEventListener(getActivity(), SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int orientation) {
                // In 1:1 mode rotation tracking stops, and computeShelterOffsets pins the icons at
                // 0.
                if (previewSizeMode == 2)
                    return;
                int degRotation;
                // Angles below 10 or above 350 give 0. This includes ORIENTATION_UNKNOWN (-1),
                // which the listener reports when the device lies flat.
                if (orientation <= 350 && orientation >= 10) {
                    // Device and screen rotation run opposite ways: a sensor angle of 95 maps to
                    // 270, and 265 maps to 90.
                    if (orientation > 80 && orientation < 100) {
                        degRotation = 270;
                    } else if (orientation > 170 && orientation < 190) {
                        degRotation = 180;
                    } else if (orientation > 260 && orientation < 280) {
                        degRotation = 90;
                    } else {
                        degRotation = -1;
                    }
                } else {
                    degRotation = 0;
                }
                // Only a new, valid angle updates rotationDegree.
                if (degRotation == -1 || rotationDegree == degRotation)
                    return;
                rotationDegree = degRotation;
                System.currentTimeMillis();
            }
        };

        //底栏初始化
        isBottomSheetVisible = true;
        // The sheet starts shown on the sticker tab: sheet state 1 pairs with icon state 2.
        mBottomSheetView.setCurrentState(1);
        updateTabIcons(2);

        // Puts the controls directly in the "sheet shown" pose that showBottomSheetInline would
        // animate to: the shutter at 0.6 scale and 80 px lower, and the action container 80dp
        // higher.
        final float actionOffset = DimensUtils.dpToPx(getActivity(), 80);
        mTakePhotoView.setScaleX(0.6f);
        mTakePhotoView.setScaleY(0.6f);
        mTakePhotoView.setTranslationY(80f);
        mActionContainer.setTranslationY(-actionOffset);

        mBottomSheetView.setOnSelectItemListener(new CameraBottomSheetView.SelectItemListener(this));

        //下载贴纸
        CameraHelper.getInstance(getActivity()).fetchStickers(new CameraHelper.StickerFetchListener(this));
        // Applies both levels now; message 101 applies them again after 3 s.
        applyFilterLevel(beautyLevel);
        applyBeautyLevel(faceLevel);
        handler.sendEmptyMessageDelayed(101, 3000);
        hideSystemUi();
    }

    /**
     * Static accessor used by the inner runnables and callbacks to post work onto the fragment's
     * main-thread Handler.
     */
    public static Handler getHandler(CameraFragment fragment) {
        return fragment.handler;
    }

    /**
     * 隐藏底部弹框.
     */
    public void hideBottomSheet() {
        // Returns early if the sheet is already hidden. Because the flag clears only when the
        // slide ends, a second call during the slide passes this check.
        if (!isBottomSheetVisible) {
            return;
        }
        // Returns early if the views are not bound or the activity is going away.
        if (mBottomSheetView == null || mTakePhotoView == null || mActionContainer == null
                || getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        float bottomSheetOffset = DimensUtils.dpToPx(getActivity(), 200);
        // Slides the sheet 200dp down from its resting place.
        ObjectAnimator bottomMove = ObjectAnimator.ofFloat(mBottomSheetView, "translationY", 0, bottomSheetOffset);
        bottomMove.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // Icon state 4 shows all three tabs as disabled and logs no event.
                updateTabIcons(4);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                isBottomSheetVisible = false;
            }
        });
        //底部控件动画.
        final float actionOffset = DimensUtils.dpToPx(getActivity(), 80);
        // These reverse showBottomSheetInline: the shutter grows from 0.6 to full size and drops
        // back by 80 px, and the action container returns to 0.
        ObjectAnimator take_scaleX = ObjectAnimator.ofFloat(mTakePhotoView, "scaleX", 0.6f, 1.0f);
        ObjectAnimator take_scaleY = ObjectAnimator.ofFloat(mTakePhotoView, "scaleY", 0.6f, 1.0f);
        ObjectAnimator take_move = ObjectAnimator.ofFloat(mTakePhotoView, "translationY", 80f, 0);
        ObjectAnimator button_move = ObjectAnimator.ofFloat(mActionContainer, "translationY", -actionOffset, 0);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(bottomMove, take_move, take_scaleX, take_scaleY, button_move);
        // The set's duration overrides each child's duration, so all five animations take 300 ms.
        animatorSet.setDuration(300);
        animatorSet.start();
        mTakePhotoView.setScaleX(0.6f);
        mTakePhotoView.setScaleY(0.6f);
        mTakePhotoView.setTranslationY(80f);
        mActionContainer.setTranslationY(-actionOffset);
    }

    @Override
    public void onResume() {
        super.onResume();
        isResumed = true;
        // Starts only if no external pause cleared shouldResume.
        if (shouldResume) {
            startCamera();
        }

        // On API 23 and above, the camera permission is also requested and startCamera runs on
        // grant. Because of the cameraStarted check, a duplicate call does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PermissionsManager.getInstance().requestPermissions(getActivity(),
                    new String[]{Manifest.permission.CAMERA},
                    new PermissionsResultAction() {
                        @Override
                        public void onGranted() {
                            startCamera();
                        }

                        @Override
                        public void onDenied() {
                            // do nothing
                        }
                    });
        }
    }

    public void startCamera() {
        // Any explicit start re-enables automatic starts in onResume.
        shouldResume = true;
        // Runs only once per pause cycle and only while the fragment is resumed.
        if (!cameraStarted && isResumed) {
            accelerometer.start();
            cameraController.onResume();
            // The front camera has no flash control, so its toggle is hidden.
            if (cameraController.cameraManager.isFrontCamera()) {
                mFlashRootView.setVisibility(View.GONE);
            }
            int previewSizeMode = this.previewSizeMode;
            // Places the shelters for the current mode and centers the preview between them. If
            // offsets come back as 0 and -560, the preview moves up by 280 px.
            final float[] shelterOffsets = computeShelterOffsets(previewSizeMode);
            mTopShelter.setTranslationY(shelterOffsets[0]);
            mBottomShelter.setTranslationY(shelterOffsets[1]);
            mPreviewFrameLayout.setTranslationY((shelterOffsets[0] + shelterOffsets[1]) / 2);
            updateLayoutForSize(previewSizeMode, true, true);

            if (mClassifyRecycleView.getVisibility() == View.VISIBLE) {
                snapToCenter();
            }
            cameraStarted = true;

            // Uses rotation updates when the sensor can provide them; otherwise keeps the listener
            // off.
            if (orientationListener.canDetectOrientation()) {
                orientationListener.enable();
            } else {
                orientationListener.disable();
            }

            // The rating popup needs a return from the editor, no popup yet in this instance, and
            // the prefs' own permission.
            if (returnedFromEditor && !ratingShown && appPrefs != null && appPrefs.shouldPopRatingWindow()) {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    if (ratingDialog == null) {
                        ratingDialog = new ScorePopupWindow(getActivity());
                    }
                    if (!ratingDialog.isShowing()) {
                        ratingDialog.showAtLocation(mRoot, Gravity.CENTER, 0, 0);
                    }

                }
                // Counts as shown even when the activity was finishing and no popup appeared.
                ratingShown = true;

                long time = System.currentTimeMillis();
                SharedPreferences.Editor editor = appPrefs.getPrefs().edit();
                editor.putLong("last_pop_score_window_time", time);
                EditorCompat.apply(editor);
                // Increments the stored popup counter. The event label uses the value from before
                // the increment: "one" when it was 1, and "two" for any other value.
                int num = appPrefs.getPopScoreWindowNum();
                appPrefs.setPopMarkWindowNum(num + 1);

                EventTracker.onEvent("praise", "trigger", num == 1 ? "one" : "two");
            }
        }
    }

    public void pauseCamera() {
        // Called while not started, for example from update() before the camera ever ran. In that
        // case it only blocks the next automatic start.
        if (!cameraStarted) {
            shouldResume = false;
            return;
        }
        cameraStarted = false;
        // Persists the mode and flags so that the next onViewCreated restores them.
        appPrefs.setPreviewSize(previewSizeMode);
        appPrefs.setTouchShot(touchShotEnabled);
        appPrefs.setRecordGifFlag(firstGifRecord);
        appPrefs.setRecordVideoFlag(firstVideoRecord);
        // Cancels a running shutter press animation so it does not finish after the preview stops.
        Animation gifStartAnimation = mCustomProgressButton.getAnimation();
        if (gifStartAnimation != null) {
            gifStartAnimation.cancel();
        }
        accelerometer.stop();
        cameraController.onPause();
    }

    @Override
    public void onPause() {
        super.onPause();
        // pauseCamera runs while isResumed is still true; the flag is cleared afterwards.
        pauseCamera();
        isResumed = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.unregister(this);
        // Releases the renderer's render resources and the background executor, stops orientation
        // callbacks, and cancels a pending sticker reload.
        cameraController.renderManager.release();
        executorManager.release();
        orientationListener.disable();
        if (mLoadTask != null) {
            mLoadTask.cancel(true);
        }
    }

    @Subscriber
    public void onMaskEvent(AppHelpers maskDownloadEvent) {
        if (maskDownloadEvent != null) {
            mLoadTask = new StickerLoadTask(getActivity());
            mLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    public void onActivityResult(int request, int result, Intent data) {
        new StringBuilder("onActivityResult request=").append(request).append(", result=").append(result);
        super.onActivityResult(request, result, data);
        // Request code 2 is the editor started by PhotoSaveTask. An OK result is forwarded to the
        // host activity, which then finishes.
        if (result == Activity.RESULT_OK && request == 2 && getActivity() != null) {
            getActivity().setResult(Activity.RESULT_OK, data);
            getActivity().finish();
        }
    }

    /**
     * A single listener that dispatches by view identity. Each branch handles one control.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == mMore) {
                MediaNavigator.navigationMode = 16777218;
                PickImgActivity.start(getContext(), "all_piv_id", "\u6240\u6709\u7167\u7247", "home");
                AppHelpers.onEvent("click_upload_photo", null);
            } else if (view == mTouchShotRootView) {
                // Toggles touch shot. The alpha of 1.0 or 0.5 shows the state, and pauseCamera
                // persists the value.
                touchShotEnabled = !touchShotEnabled;
                mTouchShotRootView.setAlpha(touchShotEnabled ? 1.0f : 0.5f);
                EventTracker.trackTouchShot(touchShotEnabled ? "\u6709=yes" : "\u6ca1\u6709=no");
            } else if (view == mFlashRootView) {
                // Only changes the icon and the flag here; the torch is switched at capture time.
                flashOn = !flashOn;
                mFlash.setImageResource(flashOn ? com.ss.android.eyeu.R.mipmap.flash_on
                        : com.ss.android.eyeu.R.mipmap.flash_off);
                if (flashOn) {
                    EventTracker.trackEvent("flash_lamp_opened");
                }
            } else if (view == mSettingRootView) {
                if (mPopMore.getVisibility() != View.GONE) {
                    mPopMore.setVisibility(View.GONE);
                }
                Intent intent = new Intent(getContext(), SimpleSettingsActivity.class);
                startActivity(intent);
            } else if (view == mChangePreviewSize) {
                if (mPopMore.getVisibility() != View.GONE) {
                    mPopMore.setVisibility(View.GONE);
                }
                // Pre-increments, then wraps: 0 goes to 1, 1 to 2, and 2 back to 0.
                previewSizeMode = ++previewSizeMode % 3;
                // A final copy for the animation listener, since the field may change again before
                // the callbacks run.
                final int previewSizeMode = CameraFragment.this.previewSizeMode;
                final AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // At the start, the controls are hidden and the blur is shown. At the end,
                        // the icons are reset for the new mode and the controls come back.
                        updateLayoutForSize(previewSizeMode, false, false);
                        mBlurImage.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        updateLayoutForSize(previewSizeMode, true, true);
                        mBlurImage.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                // All three moves run together for 300 ms from the current translations to the new
                // mode's offsets and the preview center between them.
                final float[] shelterOffsets = computeShelterOffsets(previewSizeMode);
                ObjectAnimator shelterQMove = ObjectAnimator.ofFloat(mTopShelter, "translationY",
                        mTopShelter.getTranslationY(), shelterOffsets[0]).setDuration(300);
                ObjectAnimator shelterWMove = ObjectAnimator.ofFloat(mBottomShelter, "translationY",
                        mBottomShelter.getTranslationY(), shelterOffsets[1]).setDuration(300);
                ObjectAnimator previewMove = ObjectAnimator.ofFloat(mPreviewFrameLayout, "translationY",
                        new float[]{mPreviewFrameLayout.getTranslationY(), (shelterOffsets[0] + shelterOffsets[1])/2}).setDuration(300);
                animatorSet.playTogether(shelterQMove, shelterWMove, previewMove);
                // The animation does not start on click. It starts on the main thread once the
                // renderer delivers a frame and that frame has been handed to Blurry.
                cameraController.setFrameCallback(new CameraGLRenderer.FrameCallback() {
                    @Override
                    public void onFrame(final ByteBuffer buffer, final int width, final int height) {
                        getHandler(CameraFragment.this).post(new Runnable() {
                            @Override
                            public void run() {
                                // Copies the RGBA frame into a bitmap. The buffer is rewound first
                                // because copyPixelsFromBuffer reads from the current position.
                                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                                buffer.position(0);
                                bitmap.copyPixelsFromBuffer(buffer);
                                Blurry.with(getContext()).async().from(bitmap).into(mBlurImage);
                                animatorSet.start();
                            }
                        });
                    }
                });
            } else if (view == mReverse) {
                if (mPopMore.getVisibility() != View.GONE) {
                    mPopMore.setVisibility(View.GONE);
                }
                // Switches only when the device has more than one camera and the renderer is not
                // already paused. The mode flips between 0 and 1, and the restart is queued on the
                // GL thread before a render is requested.
                if (Camera.getNumberOfCameras() != 1 && !cameraController.paused) {
                    cameraController.mode = 1 - cameraController.mode;
                    cameraController.paused = true;
                    cameraController.cameraManager.openCamera(cameraController.mode);
                    cameraController.glView.queueEvent(new RestartTask(cameraController));
                    cameraController.glView.requestRender();
                }
                // Updates the tracking label and flash control from the camera now open, whether
                // or not a switch happened.
                if (cameraController.cameraManager.isFrontCamera()) {
                    direction = "self";
                    mFlashRootView.setVisibility(View.GONE);
                } else {
                    direction = "front";
                    mFlashRootView.setVisibility(View.VISIBLE);
                }
                Bundle bundle = new Bundle();
                bundle.putString("direction", direction);
                AppHelpers.onEventBundle("click_switch_camera", bundle);
            } else if (view == mTopShelter || view == mBottomShelter) {
                if (mPopMore.getVisibility() != View.GONE) {
                    mPopMore.setVisibility(View.GONE);
                }
            } else if (view == mFeedIconView) {
                // Without a FeedHost activity the click is ignored, including its tracking.
                if (getActivity() instanceof FeedHost) {
                    ((FeedHost) getActivity()).openFeed();
                    hideSystemUi();
                    AppHelpers.onEvent("click_to_feed", null);
                }
            } else if (view == mMineIconView) {
                AppHelpers.onEvent("click_to_mine", null);
                Intent intent = new Intent();
                // Opens the mine screen by class name.
                intent.setClassName(getActivity(), "com.ss.android.mine.MineActivity");
                startActivity(intent);
            } else if (view == mFilterIconView) {
                hideSystemUi();
                if (mBottomSheetView != null) {
                    // Sheet state and icon state numbers differ: filter is sheet 2 with icons 1,
                    // sticker is sheet 1 with icons 2, and face is 3 for both.
                    mBottomSheetView.setCurrentState(2);
                    updateTabIcons(1);
                    if (!isBottomSheetVisible) {
                        showBottomSheetInline();
                    }
                }
            } else if (view == mStickerIconView) {
                hideSystemUi();
                if (mBottomSheetView != null) {
                    mBottomSheetView.setCurrentState(1);
                    updateTabIcons(2);
                    if (!isBottomSheetVisible) {
                        showBottomSheetInline();
                    }
                }
            } else if (view == mFaceIconView) {
                hideSystemUi();
                if (mBottomSheetView != null) {
                    mBottomSheetView.setCurrentState(3);
                    updateTabIcons(3);
                    if (!isBottomSheetVisible) {
                        showBottomSheetInline();
                    }
                }
            } else if (view == mTakePhotoView) {
                // Captures first; the tracking bundle reports the values held at the moment of the
                // tap.
                captureFrame();
                Bundle bundle = new Bundle();
                bundle.putString("direction", direction);
                bundle.putInt("filter_id", filterId);
                bundle.putInt("pendant_id", pendantId);
                bundle.putInt("beauty_level", beautyLevel);
                bundle.putInt("face_level", faceLevel);
                AppHelpers.onEventBundle("click_confirm", bundle);
            }
        }
    };

    /**
     * Starts true, matching the "shown" pose set in onViewCreated. It becomes true when the show
     * animation starts and false when the hide animation ends.
     */
    public boolean isBottomSheetVisible = true;

    private Runnable gifRunnable = new Runnable() {
        @Override
        public void run() {
            // The first 500 ms of a press, the length of the press animation, are not counted. A
            // press 1700 ms ago reports 1200 ms.
            long duration = (System.currentTimeMillis() - pressStartTime) - 500;
            if (duration < 0) {
                duration = 0;
            }
            mCustomProgressButton.setRecordingTime(duration);
            // Stops rescheduling once 10000 ms is reached; before that it reposts itself every 20
            // ms.
            if (duration >= 10000L) {
                return;
            }
            getHandler(CameraFragment.this).postDelayed(gifRunnable, 20);
        }
    };

    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    // A second ACTION_DOWN during a press returns false and is ignored.
                    if (!isPressing) {
                        // With the popup open, a press only closes it. Returning false means the
                        // rest of this gesture is not delivered to the listener.
                        if (mPopMore.getVisibility() == View.VISIBLE) {
                            if (mPopMore.getVisibility() != View.GONE) {
                                mPopMore.setVisibility(View.GONE);
                            }
                            return false;
                        } else {
                            isPressing = true;
                            pressStartTime = System.currentTimeMillis();
                            downRawY = event.getRawY();
                            downRawX = event.getRawX();
                            // Scales the button about its center to CommonConstants.scale over 500
                            // ms with a bounce.
                            ScaleAnimation animation = new ScaleAnimation(1.0F, CommonConstants.scale, 1.0F,
                                    CommonConstants.scale, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
                            animation.setDuration(500L);
                            animation.setInterpolator(new BounceInterpolator());
                            animation.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    // If the finger is still down when the scale finishes, the
                                    // button is resized to 86dp with a -5dp bottom margin, and the
                                    // animation is cleared so the resize is what stays.
                                    if (isPressing) {
                                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mCustomProgressButton.getLayoutParams();
                                        params.bottomMargin = -(int) DimensUtils.dpToPx(getContext(), 5);
                                        params.width = (int) DimensUtils.dpToPx(getContext(), 86);
                                        params.height = params.width;
                                        mCustomProgressButton.setLayoutParams(params);
                                    }
                                    mCustomProgressButton.clearAnimation();
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });
                            mCustomProgressButton.startAnimation(animation);
                        }

                        return true;
                    }
                    return false;
                }
                case MotionEvent.ACTION_MOVE: {
                    // Squared distance of the finger from the press point, in screen pixels.
                    float y = event.getRawY();
                    float x = event.getRawX();
                    double s = Math.pow(x - downRawX, 2.0D) + Math.pow(y - downRawY, 2.0D);
                    break;
                }
                case MotionEvent.ACTION_UP:
                    // Releasing the press captures the frame, then the button returns to its 80dp
                    // size with no bottom margin.
                    captureFrame();
                    Animation animation = mCustomProgressButton.getAnimation();
                    if (animation != null) {
                        animation.cancel();
                        mCustomProgressButton.clearAnimation();
                    }
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mCustomProgressButton.getLayoutParams();
                    params.bottomMargin = 0;
                    params.width = (int) DimensUtils.dpToPx(getContext(), 80);
                    params.height = params.width;
                    mCustomProgressButton.setLayoutParams(params);
                    // Mode -1 with setResDefault false skips the icon and color switch and only
                    // restores control visibility.
                    updateLayoutForSize(-1, true, false);
                    isPressing = false;
                    break;
                // Any other action, such as ACTION_CANCEL, ends the press and shows the top
                // controls again.
                default:
                    isPressing = false;
                    mReverse.setVisibility(View.VISIBLE);
                    mMore.setVisibility(View.VISIBLE);
                    mChangePreviewSize.setVisibility(View.VISIBLE);
                    break;

            }
            // Every action except the ACTION_DOWN cases that return false is consumed.
            return true;
        }
    };

    public void captureFrame() {
        // Ignores new captures until PhotoSaveTask resets the flag.
        if (isTakingPhoto) {
            return;
        }
        isTakingPhoto = true;
        mediaType = 1;
        // Lights the torch for the capture when the flash toggle is on.
        cameraController.setTorch(flashOn);
        cameraController.setFrameCallback(new CameraGLRenderer.FrameCallback() {
            @Override
            public void onFrame(ByteBuffer buffer, int width, int height) {
                // The delivered frame is full screen. Modes 1 and 2 skip the rows above the
                // visible area and reduce the height.
                if (previewSizeMode != 0) {
                    if (previewSizeMode == 1) {
                        // Crop bitmap, 4 bytes per pixel.
                        height = (width << 2) / 3;
                        // The skipped row count is the preview's upward translation scaled from
                        // screen pixels to frame rows. For example, -280 / 1080 * 720 gives 186
                        // rows, and 186 * 720 * 4 bytes are skipped. compact then moves the rest
                        // of the buffer to the front.
                        buffer.position(((int) (-mPreviewFrameLayout.getTranslationY() / DimensUtils.getScreenWidth(getContext()) * width) * width) << 2);
                        buffer.compact();
                    } else if (previewSizeMode == 2) {
                        // In 1:1 mode the 58dp top shelter is added to the skipped height, and the
                        // result is square, so height equals width.
                        buffer.position(((int) ((DimensUtils.dpToPx(getContext(), 58) - mPreviewFrameLayout.getTranslationY()) / DimensUtils.getScreenWidth(getContext()) * width)
                                * width) << 2);
                        buffer.compact();
                        height = width;
                    }
                }
                // Saving and starting the editor happen on the main thread through the Handler.
                getHandler(CameraFragment.this).post(new PhotoSaveTask(buffer, width, height));
            }
        });
    }

    /**
     * 将预览帧保存为图片并进入编辑页.
     */
    final class PhotoSaveTask implements Runnable {

        /**
         * The frame to save, already cropped, so the pixel data starts at index 0.
         */
        private ByteBuffer frameBuffer;
        private int frameWidth;
        private int frameHeight;

        PhotoSaveTask(ByteBuffer byteBuffer, int width, int height) {
            frameBuffer = byteBuffer;
            frameWidth = width;
            frameHeight = height;
        }

        @Override
        public void run() {
            // Turns the torch off and allows new captures before validation, so an empty frame
            // does not block later shots.
            cameraController.setTorch(false);
            isTakingPhoto = false;
            if (frameWidth <= 0 || frameHeight <= 0) {
                return;
            }
            Bitmap bitmap = android.graphics.Bitmap.createBitmap(frameWidth, frameHeight, android.graphics.Bitmap.Config.ARGB_8888);
            // Rewinds the buffer, because copyPixelsFromBuffer reads from the current position and
            // compact leaves it after the data.
            frameBuffer.position(0);
            bitmap.copyPixelsFromBuffer(frameBuffer);

            String name = FileUtils2.getLastImagePath(getContext());
            BufferedOutputStream bos = null;
            try {
                // Writes a JPEG at quality 90 to the path given by FileUtils2. If the file cannot
                // be opened, the error is printed and the editor still starts with that path.
                bos = new BufferedOutputStream(
                        new FileOutputStream(name));
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bos);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                if (bos != null) {
                    try {
                        bos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Frees the pixel memory once the JPEG is written; the editor loads the image from the
            // file.
            bitmap.recycle();

            firstVideoRecord = false;

            new StringBuilder("拍照成功: ").append(frameWidth).append("x").append(frameHeight).append(", imagePath=").append(name);

            // The editor receives the file path, the size after cropping, the preview mode and the
            // rotation at capture time.
            Intent intent = new Intent(getContext(), EditActivity.class);
            intent.putExtra("meida_type_key", CameraFragment.this.mediaType);
            intent.putExtra("CAMERA_POSITION", 0);
            intent.putExtra("CAMERA_ROTATION", rotationDegree);
            intent.putExtra("IMAGE_WIDTH", frameWidth);
            intent.putExtra("IMAGE_HEIGHT", frameHeight);
            intent.putExtra("IMAGE_PATH", name);
            intent.putExtra("preview_size", previewSizeMode);
            // Marks that the editor was reached, so the rating popup may show on the next
            // startCamera.
            returnedFromEditor = true;
            if (getActivity() instanceof IntentHandler) {
                ((IntentHandler) getActivity()).handleIntent(intent);
            } else {
                // Request code 2 is the one onActivityResult watches for. The zero transitions
                // switch without animation.
                CameraFragment.this.startActivityForResult(intent, 2);
                getActivity().overridePendingTransition(0, 0);
            }
        }

    }

    /**
     * Replaces only the filter in the shared preset and resubmits all effects to the renderer.
     */
    void applyFilter(FilterItem filter) {
        cameraParams.filter = filter;
        cameraController.applyEffects(cameraParams, new LiteStyleConfig.StyleListener() {
            @Override
            public void onStyleChanged() {
                if (getActivity() != null) {
                    final CameraGLRenderer renderer = cameraController;
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }
            }
        });
    }

    /**
     * Replaces only the sticker in the shared preset; the other effects are resubmitted unchanged.
     */
    void applySticker(StickerItem sticker) {
        cameraParams.sticker = sticker;
        cameraController.applyEffects(cameraParams, new LiteStyleConfig.StyleListener() {
            @Override
            public void onStyleChanged() {
                if (getActivity() != null) {
                    final CameraGLRenderer renderer = cameraController;
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }
            }
        });
    }

    /**
     * Builds the beauty config from a 0..100 level. For example, 40 gives 0.4 and 0.4 * 0.7936 =
     * 0.31744 for the two strengths.
     */
    final void applyFilterLevel(int level) {
        cameraParams.beauty = new BeautyConfig(EffectPreset.beautyDir, level / 100f, level / 100f * 0.7936f);
        cameraController.applyEffects(cameraParams, new LiteStyleConfig.StyleListener() {
            @Override
            public void onStyleChanged() {
                if (getActivity() != null) {
                    final CameraGLRenderer renderer = cameraController;
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }
            }
        });
    }

    /**
     * Builds the reshape config from a 0..100 level; for example, 40 gives 0.4.
     */
    final void applyBeautyLevel(int level) {
        cameraParams.reshape = new ReshapeConfig(EffectPreset.reshapeDir, level / 100f);
        cameraController.applyEffects(this.cameraParams, new LiteStyleConfig.StyleListener() {
            @Override
            public void onStyleChanged() {
                if (getActivity() != null) {
                    final CameraGLRenderer renderer = cameraController;
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }
            }
        });
    }

    /**
     * Whether the camera takes the page's touches: while its bottom sheet is up.
     */
    public boolean handlesTouch;

    /**
     * The feed came over the camera: the sheet goes down.
     */
    public void onFeedShown() {
        // Hides the sheet and stops the camera handling page touches.
        hideBottomSheet();
        handlesTouch = false;
    }

    /**
     * The feed covers the camera: the preview stops.
     */
    public void update() {
        // Pauses before hiding the surface. If the camera was not running, this also blocks the
        // next automatic start until startCamera runs.
        pauseCamera();
        hideGlSurface();
    }

    /**
     * The feed went away: the preview runs again.
     */
    public void onFeedDismissed() {
        // Shows the surface first so the restarted preview has a visible view to draw into.
        showGlSurface();
        startCamera();
    }

    /**
     * Every screen above the camera is closed.
     */
    public void onBackStackCleared() {
        showGlSurface();
        hideSystemUi();
    }

    /**
     * The main page's filter button: the filter sheet comes up.
     */
    public void onFilterClick() {
        // Does nothing if the sheet is already visible; the touch flag is set either way.
        showBottomSheetInline();
        handlesTouch = true;
    }

    /**
     * The null check covers calls before the views are bound.
     */
    public void showGlSurface() {
        if (mGlSurfaceView != null) {
            mGlSurfaceView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * INVISIBLE keeps the surface's place in the layout, unlike GONE.
     */
    public void hideGlSurface() {
        if (mGlSurfaceView != null) {
            mGlSurfaceView.setVisibility(View.INVISIBLE);
        }
    }

    public void hideSystemUi() {
        if (mRoot != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // On API 19 and above, immersive flags hide both the navigation bar and the status
                // bar. Older releases fall back to low-profile flags.
                mRoot.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                mRoot.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_FULLSCREEN);
            } else {
                mRoot.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
            }
        }
    }

    /**
     * The field initializer runs when the fragment is constructed, so the listener exists before
     * onViewCreated passes it to the renderer.
     */
    CameraGLRenderer.FragmentHolder controllerListener = new CameraGLRenderer.FragmentHolder(this);

    /**
     * 显示底部弹框.
     */
    private void showBottomSheetInline() {
        // Skips when the sheet is already up or when views or the activity are unavailable.
        if (isBottomSheetVisible || mBottomSheetView == null || mTakePhotoView == null || mActionContainer == null
                || getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        //底部弹框.
        float bottomSheetOffset = DimensUtils.dpToPx(getActivity(), 200);
        // Slides the sheet up from 200dp below to its resting place.
        ObjectAnimator bottomMove = ObjectAnimator.ofFloat(mBottomSheetView, "translationY", bottomSheetOffset, 0);
        bottomMove.setDuration(300);
        bottomMove.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // Set when the slide starts, so repeated taps during the slide return early.
                isBottomSheetVisible = true;
            }
        });
        //底部控件动画.
        final float actionOffset = DimensUtils.dpToPx(getActivity(), 80);
        // The shutter shrinks to 0.6 and drops 80 px, a pixel amount, while the action container
        // rises by 80dp.
        ObjectAnimator take_scaleX = ObjectAnimator.ofFloat(mTakePhotoView, "scaleX", 1.0f, 0.6f);
        ObjectAnimator take_scaleY = ObjectAnimator.ofFloat(mTakePhotoView, "scaleY", 1.0f, 0.6f);
        ObjectAnimator take_move = ObjectAnimator.ofFloat(mTakePhotoView, "translationY", 0, 80f);
        ObjectAnimator button_move = ObjectAnimator.ofFloat(mActionContainer, "translationY", 0, -actionOffset);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(bottomMove, take_move, take_scaleX, take_scaleY, button_move);
        animatorSet.setDuration(300);
        animatorSet.start();
    }

    /**
     * States 1, 2 and 3 highlight the filter, sticker or face tab and log click_ps_type. State 4
     * disables all three tabs without logging. Any other value changes nothing.
     */
    private void updateTabIcons(int state) {
        if (mFilterIconView == null || mStickerIconView == null || mFaceIconView == null)
            return;
        switch (state) {
            case 1:
                mFilterIconView.setImageDrawable(getResources().getDrawable(com.ss.android.eyeu.R.drawable.new_filter_enable));
                mStickerIconView.setImageDrawable(getResources().getDrawable(com.ss.android.eyeu.R.drawable.new_tags_disable));
                mFaceIconView.setImageDrawable(getResources().getDrawable(com.ss.android.eyeu.R.drawable.new_face_opt_disable));
                Bundle bundle = new Bundle();
                bundle.putString("filter_type", "filter");
                AppHelpers.onEventBundle("click_ps_type", bundle);
                break;
            case 2:
                mFilterIconView.setImageDrawable(getResources().getDrawable(com.ss.android.eyeu.R.drawable.new_filter_disable));
                mStickerIconView.setImageDrawable(getResources().getDrawable(com.ss.android.eyeu.R.drawable.new_tags_enable));
                mFaceIconView.setImageDrawable(getResources().getDrawable(com.ss.android.eyeu.R.drawable.new_face_opt_disable));
                Bundle bundle2 = new Bundle();
                bundle2.putString("filter_type", "pendant");
                AppHelpers.onEventBundle("click_ps_type", bundle2);
                break;
            case 3:
                mFilterIconView.setImageDrawable(getResources().getDrawable(com.ss.android.eyeu.R.drawable.new_filter_disable));
                mStickerIconView.setImageDrawable(getResources().getDrawable(com.ss.android.eyeu.R.drawable.new_tags_disable));
                mFaceIconView.setImageDrawable(getResources().getDrawable(com.ss.android.eyeu.R.drawable.new_face_opt_enable));
                Bundle bundle3 = new Bundle();
                bundle3.putString("filter_type", "beauty");
                AppHelpers.onEventBundle("click_ps_type", bundle3);
                break;
            case 4:
                mFilterIconView.setImageDrawable(getResources().getDrawable(com.ss.android.eyeu.R.drawable.new_filter_disable));
                mStickerIconView.setImageDrawable(getResources().getDrawable(com.ss.android.eyeu.R.drawable.new_tags_disable));
                mFaceIconView.setImageDrawable(getResources().getDrawable(com.ss.android.eyeu.R.drawable.new_face_opt_disable));
                break;
        }
    }

    void snapToCenter() {
        final Rect screenRect = new Rect();
        ((View) mClassifyRecycleView.getParent()).getGlobalVisibleRect(screenRect);
        int firstItem = classifyLayoutManager.findFirstVisibleItemPosition();
        int lastItem = classifyLayoutManager.findLastVisibleItemPosition();
        // 10000 is a sentinel larger than any on-screen distance. It stays unchanged when no
        // visible holder is found.
        int shortestDistance = 10000;
        int index = -1;
        // Checks every visible item and keeps the one whose text center is closest to the screen
        // center.
        for (int i = firstItem; i < lastItem + 1; i++) {
            ClassifyAdapter.ClassifyViewHolder holder = (ClassifyAdapter.ClassifyViewHolder) mClassifyRecycleView.findViewHolderForLayoutPosition(i);
            if (holder != null) {
                Rect rect = new Rect();
                holder.textView.getGlobalVisibleRect(rect);
                // Positive when the item sits left of the center. For example, center 540 and an
                // item centered at 440 give 100.
                int distance = screenCenterX - (rect.right + rect.left) / 2;
                if (Math.abs(distance) < Math.abs(shortestDistance)) {
                    shortestDistance = distance;
                    index = i;
                }
            }
        }
        boolean needsRetry = false;
        // Within 2 px counts as centered; the selection and sticker list only change when the
        // index differs from the current one.
        if (Math.abs(shortestDistance) <= 2) {
            if (index != currentClassifyPosition) {
                currentClassifyPosition = index;
                classifyAdapter.setSelectedPosition(currentClassifyPosition);
                updateStickerForClassify(currentClassifyPosition);
            }
        } else {
            // Otherwise a correcting scroll is posted for the next layout pass.
            needsRetry = true;
        }
        if (needsRetry && mClassifyRecycleView != null) {
            mClassifyRecycleView.post(new Runnable() {
                @Override
                public void run() {
                    final Rect screenRect = new Rect();
                    ((View) mClassifyRecycleView.getParent()).getGlobalVisibleRect(screenRect);
                    int firstItem = classifyLayoutManager.findFirstVisibleItemPosition();
                    int lastItem = classifyLayoutManager.findLastVisibleItemPosition();
                    int shortestDistance = 10000;
                    for (int i = firstItem; i < lastItem + 1; i++) {
                        ClassifyAdapter.ClassifyViewHolder holder = (ClassifyAdapter.ClassifyViewHolder) mClassifyRecycleView.findViewHolderForLayoutPosition(i);
                        if (holder != null) {
                            Rect rect = new Rect();
                            holder.textView.getGlobalVisibleRect(rect);
                            int distance = screenCenterX - (rect.right + rect.left) / 2;
                            if (Math.abs(distance) < Math.abs(shortestDistance)) {
                                shortestDistance = distance;
                            }
                        }
                    }
                    // Scrolling by -distance moves the nearest item onto the center. For example,
                    // a distance of 100 scrolls by -100. When that scroll goes idle, snapToCenter
                    // runs again and selects the item.
                    if (shortestDistance != 10000) {
                        mClassifyRecycleView.smoothScrollBy(-shortestDistance, 0);
                    }
                }
            });
        }
    }

    /**
     * Rotates the top controls and the feed and mine entries together so they read upright.
     */
    private void rotateIcons(int rotationDegree) {
        mMore.setRotation(rotationDegree);
        mChangePreviewSize.setRotation(rotationDegree);
        mReverse.setRotation(rotationDegree);
        mFeedIconView.setRotation(rotationDegree);
        mMineIconView.setRotation(rotationDegree);
    }

    /**
     * 计算上下遮挡的偏移量
     *
     * @param previewSizeMode
     */
    private float[] computeShelterOffsets(int previewSizeMode) {
        // Both offsets stay 0 for mode 0 or any unknown mode; in the unknown case the icons are
        // not rotated either.
        float shelterQOffset = 0;
        float shelterWOffset = 0;
        float feedHeight = DimensUtils.dpToPx(getContext(), 58);
        int screenWidth = DimensUtils.getScreenWidth(getContext());
        int screenHeight = DimensUtils.getScreenHeight(getContext());
        Point navigationBarSize = AppHelpers.realScreenSize(getContext());
        // The total height adds the y of the point returned by AppHelpers.realScreenSize to the
        // screen height.
        int totalScreenHeight = screenHeight + navigationBarSize.y;
        switch (previewSizeMode) {
            case 0:
                shelterQOffset = 0;
                shelterWOffset = 0;
                rotateIcons(rotationDegree);
                break;
            case 1:
                shelterQOffset = 0;
                // Moves the bottom shelter up by whatever remains below a 3:4 area. The integer
                // division happens first: width 1080 gives 360 * 4 = 1440, so a total height of
                // 2160 gives -720.
                shelterWOffset = -(totalScreenHeight - (screenWidth / 3) * 4);
                rotateIcons(rotationDegree);
                break;
            case 2:
                // In 1:1 mode the top shelter moves down by 58dp and the bottom one rises to leave
                // a screen-wide square. For example, 2160 - 1080 - 174 gives -906 at 3x density.
                shelterQOffset = feedHeight;
                shelterWOffset = -(totalScreenHeight - screenWidth - feedHeight);
                // The icons are forced upright in 1:1 mode, matching the orientation listener,
                // which ignores rotation in this mode.
                rotateIcons(0);
                break;
        }
        return new float[]{shelterQOffset, shelterWOffset};
    }

    /**
     * 更新布局内容
     *
     * @param previewSizeMode
     * @param animation
     * @param setResDefault
     */
    void updateLayoutForSize(int previewSizeMode, boolean animation, boolean setResDefault) {
        // Only with setResDefault: sets the size icon, the shutter line color and shadow, and the
        // category text color, which is white in full screen and black in the cropped modes.
        if (setResDefault) {
            switch (previewSizeMode) {
                case 0:
                    mChangePreviewSize.setImageResource(com.ss.android.eyeu.R.mipmap.size_9_16);
                    mCustomProgressButton.setLineColor(getResources().getColor(com.ss.android.eyeu.R.color.ssxinxian1));
                    mCustomProgressButton.setShadowEnabled(true);
                    classifyAdapter.setTextColor(Color.WHITE);
                    break;
                case 1:
                    mChangePreviewSize.setImageResource(com.ss.android.eyeu.R.mipmap.size_3_4);
                    mCustomProgressButton.setLineColor(getResources().getColor(com.ss.android.eyeu.R.color.ssxinxian1));
                    mCustomProgressButton.setShadowEnabled(false);
                    classifyAdapter.setTextColor(Color.BLACK);
                    break;
                case 2:
                    mChangePreviewSize.setImageResource(com.ss.android.eyeu.R.mipmap.size_1_1);
                    mCustomProgressButton.setLineColor(getResources().getColor(com.ss.android.eyeu.R.color.ssxinxian1));
                    mCustomProgressButton.setShadowEnabled(false);
                    classifyAdapter.setTextColor(Color.BLACK);
                    break;
            }
        }
        // The size button is hidden on every call.
        mChangePreviewSize.setVisibility(View.GONE);
        mMore.setVisibility(animation ? View.VISIBLE : View.GONE);
        mReverse.setVisibility(animation ? View.VISIBLE : View.GONE);
        // The shutter stays visible during a press even when the other controls are hidden.
        mCustomProgressButton.setVisibility(isPressing ? View.VISIBLE :
                (animation ? View.VISIBLE : View.GONE));
        mClassifyRecycleView.setVisibility(View.INVISIBLE);
    }

    private void updateStickerForClassify(int position) {
        // An out-of-range position, including any position when there are no categories, returns
        // without effect.
        if (position > mClassifyKeys.size() - 1 || position < 0) {
            return;
        }
        String key = mClassifyKeys.get(position);
        mStickerMap.get(key);
    }

    /**
     * 加载贴纸分类数据.
     *
     * @param context
     */
    private void loadStickers(Context context) {
        // This runs only on the UI thread, from onViewCreated and from
        // StickerLoadTask.onPostExecute, so the map and the lists are cleared and refilled there.
        mStickerMap.clear();
        // Loads the provider's items for "fx_sticker" and groups them by category.
        List<ShareInfo> filterList = DataManager.getInstance()
                .getProvider(StickerDataProvider.class).getItems("fx_sticker");

        if (filterList != null && !filterList.isEmpty()) {
            for (ShareInfo shareInfo : filterList) {
                StickerItem item = null;

                // A ShareInfo whose StickerItem constructor throws is skipped, and the remaining
                // items still load.
                try {
                    item = new StickerItem(shareInfo);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (item == null) {
                    continue;
                }
                // text5 holds comma-separated category keys, and the item goes into each one. For
                // example, "a,b" adds it to both the "a" and "b" lists.
                String regex = shareInfo.text5;
                String[] classes = regex.split(",");
                for (String clazz : classes) {
                    // The raw List lets StickerItem entries go into the FilterItem-typed map.
                    List stickers = mStickerMap.get(clazz);
                    if (stickers == null) {
                        stickers = new ArrayList<>();
                        // A new category list always begins with a blank StickerItem, ahead of the
                        // real items.
                        stickers.add(new StickerItem());
                        mStickerMap.put(clazz, stickers);
                    }
                    stickers.add(item);
                }
            }
        } else {
            // Without provider data, the three recommended filters fill a single "recommend" list,
            // which also starts with a placeholder item.
            for (String filter : recommendFilters) {
                String regex = "recommend";
                List<FilterItem> filters = mStickerMap.get(regex);
                if (filters == null) {
                    filters = new ArrayList<>();
                    FilterItem defaultItem = new FilterItem();
                    defaultItem.fileUri = ImageUtils.getResourceUri(getContext(), com.ss.android.eyeu.R.drawable.ic_take_picture);
                    filters.add(defaultItem);
                    mStickerMap.put(regex, filters);
                }
                filters.add(new FilterItem(filter));
            }
        }

        mClassifyKeys.clear();
        mClassifyNames.clear();
        String[] classifyKeys = CommonConstants.categories;
        String[] classifyKeyTips = context.getApplicationContext().getResources().getStringArray(com.ss.android.eyeu.R.array.classify_arrays);
        // Scans the first 21 entries of CommonConstants.categories and the classify_arrays labels,
        // so both must hold at least 21 entries, paired by index.
        for (int i = 0; i < 21; i++) {
            String key = classifyKeys[i];
            List<FilterItem> items = mStickerMap.get(key);
            // More than one entry means the category has at least one real item besides its
            // placeholder. Keys and names are appended at the same index.
            if (items != null && items.size() > 1) {
                mClassifyKeys.add(key);
                mClassifyNames.add(classifyKeyTips[i]);
            }
        }
        // Every kept category except the last gets a blank StickerItem at the end. With 3
        // categories, the first two get one; with 1 or 0 categories, none do.
        for (int j = 0; j < mClassifyKeys.size() - 1; j++) {
            String key = mClassifyKeys.get(j);
            List stickers = mStickerMap.get(key);
            stickers.add(new StickerItem());
        }
    }

    /**
     * 手势
     **/
    private GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {

        // Returning true from onDown keeps the rest of the gesture flowing, because the preview's
        // onTouch returns the detector's result.
        @Override
        public boolean onDown(MotionEvent e) {
            // Any touch on the preview restores immersive mode and slides the sheet away.
            hideSystemUi();
            hideBottomSheet();
            return true;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {

            //点击隐藏更多
            if (mPopMore.getVisibility() != View.GONE) {
                mPopMore.setVisibility(View.GONE);
            }

            //点击聚焦
            float x = e.getX();
            float y = e.getY();
            new StringBuilder("setFocus [").append(x).append(",").append(y).append("]");
            if (getActivity() == null) {
                return true;
            }
            // The root's tag is 1 while a focus ring is animating, so taps are ignored until the
            // animation removes the ring and sets the tag to 0.
            int tagIsVisible = mRoot.getTag() == null ? 0 : (int) mRoot.getTag();
            if (tagIsVisible == 1) {
                return true;
            }

            Context context = cameraController.context;
            SurfaceView glView = cameraController.glView;
            int cameraId = cameraController.cameraManager.getCameraId();

            int focusRectSize = Float.valueOf(DimensUtils.dpToPx(context, 60)).intValue();
            // Maps the tap into the -1000..1000 camera area space. For example, x = 810 on a
            // 1080-wide view gives 810 * 2000 / 1080 - 1000 = 500.
            final int centerX = (int) (x * 2000f / (float) glView.getWidth()) - 1000;
            final int centerY = (int) (y * 2000f / (float) glView.getHeight()) - 1000;

            // A square of 60dp around that point, with its corners passed through the renderer's
            // clamp helpers.
            int left = CameraGLRenderer.clampToBounds(centerX - focusRectSize / 2);
            int top = CameraGLRenderer.clampToBounds(centerY - focusRectSize / 2);

            RectF rectF = new RectF(left, top, CameraGLRenderer.clampToRange(left + focusRectSize),
                    CameraGLRenderer.clampToRange(top + focusRectSize));
            Rect focusArea = new Rect(Math.round(rectF.left), Math.round(rectF.top), Math.round(rectF.right),
                    Math.round(rectF.bottom));
            AppHelpers.toCameraArea(cameraId, new Rect(-1000, -1000, 1000, 1000),
                    focusArea);

            // Every edge is shifted by -1000 and clamped again before the area is handed to the
            // camera manager.
            Rect meteringArea = new Rect(focusArea.left - 1000, focusArea.top - 1000,
                    focusArea.right - 1000, focusArea.bottom - 1000);
            meteringArea.left = CameraGLRenderer.clampToRange(meteringArea.left);
            meteringArea.right = CameraGLRenderer.clampToRange(meteringArea.right);
            meteringArea.top = CameraGLRenderer.clampToRange(meteringArea.top);
            meteringArea.bottom = CameraGLRenderer.clampToRange(meteringArea.bottom);

            new StringBuilder("setFocus = ").append(meteringArea.toString());
            // The focus ring only appears when setFocusArea reports success.
            if (cameraController.cameraManager.setFocusArea(meteringArea)) {
                final ImageView view = new ImageView(getActivity());
                view.setImageResource(com.ss.android.eyeu.R.mipmap.photo_focus);
                view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                int size = (int) DimensUtils.dpToPx(getActivity(), 65);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
                // Centers a 60dp box on the tap, although the ring is 65dp, then clamps it to stay
                // inside the screen.
                params.leftMargin = (int) (((int) x) - DimensUtils.dpToPx(getActivity(), 60) / 2F);
                params.topMargin = ((int) y) - (int) DimensUtils.dpToPx(getActivity(), 60) / 2;

                if (params.leftMargin > DimensUtils.getScreenWidth(getActivity()) - size) {
                    params.leftMargin = DimensUtils.getScreenWidth(getActivity()) - size;
                }
                if (params.leftMargin < 0) {
                    params.leftMargin = 0;
                }

                if (params.topMargin > DimensUtils.getScreenHeight(getActivity()) - size) {
                    params.topMargin = DimensUtils.getScreenHeight(getActivity()) - size;
                }
                if (params.topMargin < 0) {
                    params.topMargin = 0;
                }
                view.setLayoutParams(params);

                mRoot.addView(view);
                mRoot.setTag(1);

                // A bounce pulse of 1.0 to 1.1 to 0.95 over 800 ms. The end of the X animation
                // removes the ring and clears the tag.
                ObjectAnimator o1 = ObjectAnimator.ofFloat(view, "scaleX", 1.0f, 1.1f, 0.95f);
                ObjectAnimator o2 = ObjectAnimator.ofFloat(view, "scaleY", 1.0f, 1.1f, 0.95f);
                o1.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        view.setVisibility(View.GONE);
                        mRoot.removeView(view);
                        mRoot.setTag(0);
                    }
                });
                o1.setInterpolator(new BounceInterpolator());
                o2.setInterpolator(new BounceInterpolator());
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playTogether(o1, o2);
                animatorSet.setDuration(800).start();
            }
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // 切换摄像头
            if (Camera.getNumberOfCameras() != 1 && !cameraController.paused) {
                cameraController.mode = 1 - cameraController.mode;
                cameraController.paused = true;
                cameraController.cameraManager.openCamera(cameraController.mode);
                cameraController.glView.queueEvent(new RestartTask(cameraController));
                cameraController.glView.requestRender();
            }
            if (cameraController.cameraManager.isFrontCamera()) {
                direction = "self";
                mFlashRootView.setVisibility(View.GONE);
            } else {
                direction = "front";
                mFlashRootView.setVisibility(View.VISIBLE);
            }
            Bundle bundle = new Bundle();
            bundle.putString("direction", direction);
            AppHelpers.onEventBundle("click_switch_camera", bundle);
            return true;
        }

    };

    /**
     * Detects right flings on the category list to move the selection one item back.
     */
    private GestureDetector.OnGestureListener classifyGestureListener = new GestureDetector.OnGestureListener() {

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            // Acts only on a fling with both events present, the list idle, a rightward travel of
            // more than 20 px and a non-zero horizontal velocity.
            if (e1 != null && e2 != null && scrollState == RecyclerView.SCROLL_STATE_IDLE
                    && (e2.getX() - e1.getX() > 20f)
                    && Math.abs(velocityX) > 0) {
                // The previous item. At position 0 this is -1, no holder is found, and nothing
                // happens.
                int nextFocusIndex = currentClassifyPosition - 1;
                Rect screenRect = new Rect();
                RecyclerView.ViewHolder holder = mClassifyRecycleView.findViewHolderForLayoutPosition(nextFocusIndex);
                if (holder != null) {
                    holder.itemView.getGlobalVisibleRect(screenRect);
                    // Item center minus screen center. A negative value scrolls left, bringing the
                    // previous item to the middle.
                    int scrollOffset = (screenRect.right + screenRect.left) / 2 - screenCenterX;
                    mClassifyRecycleView.smoothScrollBy(scrollOffset, 0);


                    JSONObject params = new JSONObject();
                    try {
                        params.put("next", "slide");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    EventTracker.onEvent("preview", params);
                }
            }
            // Always returns false, whether or not it scrolled.
            return false;
        }

    };

    /**
     * Reloads the category data after a mask event. The weak reference lets a finished activity be
     * collected while the task is pending.
     */
    final class StickerLoadTask extends AsyncTask {
        private final WeakReference<Activity> activityRef;

        public StickerLoadTask(Activity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        protected Object doInBackground(Object... params) {
            // Does no loading in the background. If the activity is gone, it cancels itself, and a
            // cancelled AsyncTask calls onCancelled instead of onPostExecute.
            final Activity activity = activityRef.get();
            if (activity == null) {
                this.cancel(true);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            final Activity activity = activityRef.get();
            // Reloads only for a live activity. isDestroyed needs API 17 or above.
            if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                // Rebuilds the map and lists on the main thread, then reapplies the current
                // category.
                loadStickers(activity);
                updateStickerForClassify(currentClassifyPosition);
                // Points the adapter at the rebuilt names list.
                classifyAdapter.items = mClassifyNames;
                // Re-centers the list and refreshes the adapter only when the list is visible.
                if (mClassifyRecycleView.getVisibility() == View.VISIBLE) {
                    snapToCenter();
                    classifyAdapter.notifyDataSetChanged();
                }
            }
        }

    }

}
