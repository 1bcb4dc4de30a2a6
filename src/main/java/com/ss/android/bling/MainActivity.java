/*
 * Home screen: a looping banner pager, three entry views and a settings button. Clicks write the
 * shared MediaNavigator.navigationMode, then open the image picker or the camera. Banner taps
 * travel through the adapter's pageSelected subject to ChannelSelectAction. The camera path spans
 * two calls: TakePhotoClickListener stores mediaPath before launch, and onActivityResult reads it
 * back. Each resume starts an async update check whose result UpdateObserver applies on the main
 * thread.
 */
package com.ss.android.bling;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.ss.android.common.util.AppHelpers;

import com.ss.android.bling.api.ApiManager;
import com.ss.android.bling.beans.update.UpdateInfoSupplier;
import com.ss.android.bling.beans.update.UpdateBeans;
import com.ss.android.bling.picker.PickImgActivity;
import com.ss.android.bling.ui.base.BaseActivity;
import com.ss.android.bling.ui.widget.BadgeView;
import com.ss.android.bling.ui.widget.viewpager.HorizontalInfiniteCycleViewPager;
import com.ss.android.bling.utils.DebugLog;
import com.ss.android.bling.utils.LifeCycleMonitor;
import com.ss.android.bling.utils.MediaNavigator;
import com.ss.android.common.app.BaseApplication;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.subjects.PublishSubject;

import solid.rx.AsyncObservables;
import solid.rx.LoggingSubscriber;

public class MainActivity extends BaseActivity {

    /**
     * Indexed by the channel position 0–2 that ChannelSelectAction receives; the chosen title
     * becomes MediaNavigator.defaultSource.
     */
    public static final String[] TITLES = new String[]{"魔法文字", "艺术画", "可爱萌"};
    /**
     * Starts 2000 ms in the past, so a first back press made at least a millisecond later already
     * exceeds the window and shows the toast.
     */
    private long lastBackPressTime = System.currentTimeMillis() - 2000;
    View settingView;
    private FrameLayout blingContainer;
    private FrameLayout editorContainer;
    private View takePhotoView;
    HorizontalInfiniteCycleViewPager viewPager;
    /**
     * Path of the file the camera writes to. TakePhotoClickListener sets it before launch;
     * onActivityResult and CaptureErrorAction read it.
     */
    String mediaPath;
    /**
     * Assigned at the end of onCreate, which runs before onResume first reads it.
     */
    UpdateBeans appBean;
    boolean updateAvailable = false;

    @Override
    public final boolean isImmersiveEnabled() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        blingContainer = (FrameLayout) findViewById(R.id.bling);
        editorContainer = (FrameLayout) findViewById(R.id.editor);
        takePhotoView = findViewById(R.id.take_photo);
        settingView = findViewById(R.id.setting);
        viewPager = (HorizontalInfiniteCycleViewPager) findViewById(R.id.view_pager);
        BannerAdapter bannerAdapter = new BannerAdapter();
        viewPager.setAdapter(bannerAdapter);
        viewPager.setScrollDuration(4000);
        // ScaleInterpolator reaches its end value within the first fifth of the input range.
        viewPager.setInterpolator(ScaleInterpolator.getInstance());
        viewPager.setMediumScaled(true);
        viewPager.setMaxPageScale(0.9f);
        viewPager.setMinPageScale(0.8f);
        viewPager.setCenterPageScaleOffset(30.0f);
        viewPager.setMinPageScaleOffset(5.0f);

        // Auto-scroll runs only while the activity is resumed: ResumeAction starts it and
        // PauseAction stops it.
        LifeCycleMonitor.observeLifeCycle(this, LifeCycleMonitor.LifeCycle.RESUMED).subscribe(new ResumeAction(this));
        LifeCycleMonitor.observeLifeCycle(this, LifeCycleMonitor.LifeCycle.PAUSED).subscribe(new PauseAction(this));

        subscribe(bannerAdapter.pageSelected, new ChannelSelectAction(this));

        blingContainer.setOnClickListener(MagicWordClickListener.createListener(this));
        editorContainer.setOnClickListener(ArtFilterClickListener.createListener(this));
        takePhotoView.setOnClickListener(TakePhotoClickListener.createListener(this));

        //设置的小圆点初始化
        final BadgeView settingBadgeView = new BadgeView(this);
        // The badge starts hidden. UpdateObserver shows it and SettingClickListener hides it, and
        // both fetch it from settingView's badge_tag tag.
        settingBadgeView.setBadgeSize(20, 28);
        settingBadgeView.setToView(settingView);
        settingBadgeView.setVisibility(View.GONE);
        settingView.setOnClickListener(SettingClickListener.createListener(this));
        Observable emptyTask = AsyncObservables.syncCall(new EmptyCallable());
        emptyTask.subscribe(new LoggingSubscriber());
        appBean = new UpdateBeans();
    }

    /**
     * Six pages that repeat the three banner images twice. Taps are reported through pageSelected,
     * and pageOrder maps a position to a channel index.
     */
    final class BannerAdapter extends PagerAdapter {

        private int[] bannerDrawables = new int[]{
                R.drawable.banner_oneshot,
                R.drawable.banner_word,
                R.drawable.banner_sky,

                R.drawable.banner_oneshot,
                R.drawable.banner_word,
                R.drawable.banner_sky
        };

        /**
         * Maps position % 3 to a channel: positions 0 and 3 give 2, positions 1 and 4 give 0, and
         * positions 2 and 5 give 1.
         */
        int[] pageOrder = new int[]{2, 0, 1};

        PublishSubject<Integer> pageSelected = PublishSubject.create();

        @Override
        public final int getCount() {
            return bannerDrawables.length;
        }

        @Override
        public final boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            Context context = container.getContext();
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            imageView.setBackgroundColor(0);
            imageView.setLayoutParams(params);
            // The modulo keeps the index inside the six drawables for any position; for example,
            // position 7 gives 1, which is banner_word.
            imageView.setImageResource(bannerDrawables[position % getCount()]);
            container.addView(imageView, 0);
            // The listener keeps the raw position and applies its own modulo over pageOrder.
            imageView.setOnClickListener(BannerClickListener.createListener(this, position));
            return imageView;
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        UpdateBeans appBean = MainActivity.this.appBean;
        UpdateInfoSupplier checkUpdateTask = new UpdateInfoSupplier(appBean);
        // The check runs on the refresh scheduler, and its result is delivered on the main thread
        // because UpdateObserver changes views.
        Observable updateObservable = AsyncObservables.asyncCall(checkUpdateTask).subscribeOn(AsyncObservables.refreshScheduler()).observeOn(AndroidSchedulers.mainThread());
        updateObservable.subscribe(new UpdateObserver(MainActivity.this));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        DebugLog.logError("requestCode=" + requestCode + " resultCode=" + resultCode + " data=" + data);
        super.onActivityResult(requestCode, resultCode, data);

        // Only an OK result with request code 513 is handled; anything else, including a cancelled
        // capture, is ignored here.
        if (resultCode == Activity.RESULT_OK && requestCode == 513) {
            subscribeWithError(AppHelpers.capturedMedia(this, mediaPath), new CaptureResultAction(this), new CaptureErrorAction(this));
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ApiManager.release();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            long now = System.currentTimeMillis();
            // Example: a press at 10000 stores 10000 and shows the toast. A press at 11500 (1500 ≤
            // 2000) falls through to the default handling, while a press at 12500 would show the
            // toast again and restart the window.
            if (now - this.lastBackPressTime > 2000L) {
                this.lastBackPressTime = now;
                Toast.makeText(this, R.string.android_toast_willQuit, Toast.LENGTH_SHORT).show();
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Sets the shared mode before opening the picker tagged "home"; the mode is the only
     * difference between the magic-word and art-filter entries.
     */
    final void pickImages(int mode) {
        MediaNavigator.navigationMode = mode;
        PickImgActivity.start(MainActivity.this, "all_piv_id", "所有照片", "home");
    }

    /**
     * Resets the shared MediaNavigator state to -1 and "undefined", relaunches from the
     * application's launch intent, then finishes the caller.
     */
    public static void restart(Activity activity) {
        Intent intent = BaseApplication.getInstance().getLaunchIntent();
        MediaNavigator.navigationMode = -1;
        MediaNavigator.defaultSource = "undefined";
        activity.startActivity(intent);
        activity.finish();
    }
}
