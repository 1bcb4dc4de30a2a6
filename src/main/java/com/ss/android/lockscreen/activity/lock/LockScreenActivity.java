/*
 * Runs a full-screen lock screen over the keyguard that shows a live clock and date above a
 * horizontally paged news feed. onCreate restores a saved access token from preferences and, if it
 * is invalid, asks ScreenDataFetcher for a new one. The fetcher answers through onTokenLoaded and
 * onDataLoaded, which fill the ScreenPagerAdapter, and maybeLoadMore requests further pages as the
 * user pages toward the end. The shared loading flag is set before each request made here and
 * cleared in both callbacks, so only one request runs at a time. On resume the activity broadcasts
 * its package name so that lock screens from other packages close; a phone call, a cell tap or the
 * settings button closes this one.
 */
package com.ss.android.lockscreen.activity.lock;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.CallSuper;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.ss.android.common.util.AppHelpers;

import com.ss.android.lockscreen.LockscreenManager;
import com.ss.android.lockscreen.R;
import com.ss.android.lockscreen.activity.lock.cell.ArticleCellHolder;
import com.ss.android.lockscreen.activity.lock.cell.LoadingCellHolder;
import com.ss.android.lockscreen.activity.lock.feed.FeedCellTable;
import com.ss.android.lockscreen.readstate.ReadStateStore;
import com.ss.android.lockscreen.http.data.AccessToken2;
import com.ss.android.lockscreen.http.data.ScreenCell;
import com.ss.android.lockscreen.http.data.StreamData;
import com.ss.android.lockscreen.database.DataBaseManager;
import com.ss.android.lockscreen.storage.prefs.PrefsStore;
import com.ss.android.lockscreen.utils.ScreenUtils2;
import com.ss.android.lockscreen.views.FeedViewPager;
import com.ss.android.lockscreen.views.SwipeView;
import com.ss.android.lockscreen.views.SwipeViewListener;
import com.ss.android.lockscreen.wrapper.LockScreenSettingActivity;
import com.ss.android.newmedia.activity.browser.BrowserActivity;
import com.ss.android.newmedia.util.AdUrlHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the settings button's click listener, the receiver of fetcher results and the receiver
 * of cell callbacks from the pager adapter.
 */
public class LockScreenActivity extends Activity implements View.OnClickListener, ScreenDataFetcher.FetchCallback, ScreenPagerAdapter.CellListener {
    /**
     * Set true in onCreate once the layout is inflated and false in onDestroy; being static, it
     * reflects whichever instance made the last of those calls.
     */
    public static boolean isActive = false;
    /**
     * 是否处于前台（onStart 到 onStop 之间）
     */
    public static boolean isForeground = false;

    /**
     * Milliseconds; copied into animDuration in onCreate and used by restoreLayout and
     * fadeOutAndUnlock.
     */
    private static final long DEFAULT_ANIM_DURATION = 300L;
    /**
     * 这部分先把View层需要的变量定义完
     */
    private ViewGroup rootLayout;

    private SwipeView swipeView;
    private View datetimeLayout;
    private TextView timeText;
    private TextView dateText;
    private TextView weekText;
    private View swipeTip;
    private View swipeTipDislike;
    private FeedViewPager feedView;

    /**
     * Half the display height in pixels, computed once in onCreate and read only through the
     * static getter below.
     */
    private int halfScreenHeight;
    /**
     * Fixed at 500 in onCreate; like unlockDistance, it is read only through its static getter.
     */
    private int dragThreshold;
    private int unlockDistance;
    private long animDuration;

    private ImageView settingButton;

    private ScreenPagerAdapter cellAdapter;
    private ScreenDataFetcher feedLoader;
    /**
     * True while a token or feed request is outstanding; maybeLoadMore starts nothing while it is
     * set.
     */
    private boolean loading;

    private AccessToken2 token;
    /**
     * Bound to the main looper so time broadcasts and posted pager nudges run on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private SimpleDateFormat timeFormat;
    private SimpleDateFormat dateFormat;
    private SimpleDateFormat weekFormat;
    private Calendar calendar;
    /**
     * Lets onDestroy unregister otherActivityReceiver only if onCreate got far enough to register
     * it; a failed setContentView returns before registration.
     */
    private boolean receiverRegistered = false;
    /**
     * 锁屏展示开始时间
     */
    private long startTime;
    /**
     * 来电时关闭锁屏
     */
    private PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public final void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                    finish();
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    finish();
                    break;
                default:
                    break;
            }
            super.onCallStateChanged(state, incomingNumber);
        }
    };
    private TelephonyManager telephonyManager;
    /**
     * Set by onNewIntent just before it moves the pager, so the onPageSelected that follows skips
     * the swipe and show events; onResume clears it.
     */
    boolean newIntentPending = false;

    /**
     * Shrinks and dims pages as they leave the centre, for example position 0 gives scale 1 and
     * mask alpha 0, position 0.5 gives scale 0.9 and alpha 0.4, and any position at or beyond ±1
     * gives 0.8 for both.
     */
    public final class ScaleAlphaPageTransformer implements ViewPager.PageTransformer {
        @Override
        public final void transformPage(View view, float position) {
            float scale, alpha;
            if (position > -1F && position < 1F) {
                scale = 1F - 0.2F * Math.abs(position);
                alpha = 0.8F * Math.abs(position);
            } else {
                scale = 0.8F;
                alpha = 0.8F;
            }
            view.setScaleX(scale);
            view.setScaleY(scale);
            // The mask alpha is applied only when the page's tag is one of the two holder types;
            // any other page is scaled only.
            Object object = view.getTag();
            if (object instanceof ArticleCellHolder) {
                View child = ((ArticleCellHolder) object).maskView;
                if (child != null) {
                    child.setAlpha(alpha);
                }
            }
            if (object instanceof LoadingCellHolder) {
                View child = ((LoadingCellHolder) object).maskView;
                if (child != null) {
                    child.setAlpha(alpha);
                }
            }
        }
    }

    /**
     * A broadcast carrying this app's own package name, including the one sent from onResume, is
     * ignored, so only a lock screen shown by another package closes this one.
     */
    private BroadcastReceiver otherActivityReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // 其它包发出的锁屏展示通知到达时，关闭当前锁屏
            String action = intent.getAction();
            if (TextUtils.equals(action, "finish_other_tt_lockscreen_activity")) {
                if (!TextUtils.equals(intent.getStringExtra("show_package_name"), getPackageName())) {
                    if (!isFinishing()) {
                        finish();
                    }
                }
            }
        }
    };

    /**
     * Registered in onResume and unregistered in onPause, so the clock updates only while the
     * activity is resumed.
     */
    private final BroadcastReceiver timeReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // A time-zone change rebuilds the calendar in the new zone and pushes that zone into
            // all three formatters; every other action only refreshes the text.
            if (Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction())) {
                String timezone = intent.getStringExtra("time-zone");
                initCalendar(timezone);
                timeFormat.setTimeZone(calendar.getTimeZone());
                dateFormat.setTimeZone(calendar.getTimeZone());
                weekFormat.setTimeZone(calendar.getTimeZone());
            }
            updateDateTime();
        }
    };

    public static FeedViewPager getFeedView(LockScreenActivity activity) {
        return activity.feedView;
    }

    /**
     * 返回上次阅读条目之后的内容；找不到时原样返回
     */
    public static List skipReadCells(List cells) {
        if (cells != null && cells.size() != 0) {
            List unreadCells = new ArrayList<>();
            long lastReadGroupId = AppHelpers.readStateStore.prefs.getLong("lock_last_read_group_id");
            boolean found = false;
            for (int index = 0; index < cells.size(); index++) {
                if (found) {
                    unreadCells.add(cells.get(index));
                } else if (((ScreenCell) cells.get(index)).groupId == lastReadGroupId) {
                    found = true;
                }
            }
            if (!unreadCells.isEmpty()) {
                cells = unreadCells;
            }
        } else {
            cells = null;
        }
        return cells;
    }

    public static int getDragThreshold(LockScreenActivity activity) {
        return activity.dragThreshold;
    }

    public static SwipeView getSwipeView(LockScreenActivity activity) {
        return activity.swipeView;
    }

    public static View getSwipeTip(LockScreenActivity activity) {
        return activity.swipeTip;
    }

    public static View getSwipeTipDislike(LockScreenActivity activity) {
        return activity.swipeTipDislike;
    }

    public static View getDatetimeLayout(LockScreenActivity activity) {
        return activity.datetimeLayout;
    }

    public static int getHalfScreenHeight(LockScreenActivity activity) {
        return activity.halfScreenHeight;
    }

    /**
     * 把滑动过的各部分动画复位
     */
    public static void restoreLayout(final LockScreenActivity activity) {
        if (activity.swipeView != null) {
            activity.swipeView.animate().setDuration(activity.animDuration).translationY(0.0F).alpha(1.0F).start();
        }
        if (activity.swipeTip != null) {
            activity.swipeTip.animate().setDuration(activity.animDuration).translationY(0.0F).start();
        }
        if (activity.swipeTipDislike != null) {
            activity.swipeTipDislike.animate().setDuration(activity.animDuration).translationY(0.0F).start();
        }
        if (activity.feedView != null) {
            activity.feedView.animate().setDuration(activity.animDuration).translationY(0.0F).start();
        }
        if (activity.datetimeLayout != null) {
            activity.datetimeLayout.animate().setDuration(activity.animDuration).translationY(0.0F)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public final void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            getSwipeView(activity).showContent();
                        }
                    }).start();
        }
    }

    /**
     * 淡出后解锁
     */
    public static void fadeOutAndUnlock(final LockScreenActivity activity) {
        activity.rootLayout.animate().setDuration(activity.animDuration).alpha(0.0F).setListener(new AnimatorListenerAdapter() {
            @Override
            public final void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                activity.finishSafely();
                getSwipeView(activity).showContent();
                ScreenCell cell = getCellAdapter(activity).getCell(getFeedView(activity).getCurrentItem());
                if (cell != null && LockscreenManager.getInstance().listener != null) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("action", "unlock_success");
                        jsonObject.put("group_id", String.valueOf(cell.groupId));
                        jsonObject.put("item_id", String.valueOf(cell.itemId));
                        jsonObject.put("group_type", cell.hasVideo ? "video" : "article");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    AppHelpers.onEvent("lockscreen_picture", jsonObject);
                }
            }
        }).start();
    }

    public static int getUnlockDistance(LockScreenActivity activity) {
        return activity.unlockDistance;
    }

    public static ScreenPagerAdapter getCellAdapter(LockScreenActivity activity) {
        return activity.cellAdapter;
    }

    /**
     * Exposes the private fakeDragPager to code that holds the activity, such as the dislike
     * animation in onCellClicked.
     */
    public static void nudgePager(LockScreenActivity activity) {
        activity.fakeDragPager();
    }

    public static boolean isLoading(LockScreenActivity activity) {
        return activity.loading;
    }

    public static AccessToken2 getToken(LockScreenActivity activity) {
        return activity.token;
    }

    /**
     * Always returns true after setting the flag, so callers can use it inside a condition.
     */
    public static boolean markLoading(LockScreenActivity activity) {
        activity.loading = true;
        return true;
    }

    public static ScreenDataFetcher getFeedLoader(LockScreenActivity activity) {
        return activity.feedLoader;
    }

    @Override
    @CallSuper
    protected void onCreate(Bundle extra) {
        // The window flags are set before super.onCreate and setContentView so that the first
        // frame is shown over the keyguard and dismisses it.
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        window.addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(8);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // From KitKat on, the navigation bar is hidden in sticky immersive mode while the
            // layout stays stable; from Lollipop on, the status bar is drawn by the window and
            // made transparent.
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);//透明状态栏
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(ContextCompat.getColor(getApplicationContext(), android.R.color.transparent));//状态栏颜色
            }
        }
        super.onCreate(extra);
        // If inflation throws, the activity finishes before any receiver, listener or field is set
        // up, and the null checks in onDestroy cover the fields left unset.
        try {
            setContentView(R.layout.lockscreen_activity_lockscreen);
        } catch (Exception e) {
            if (!isFinishing()) {
                finish();
            }
            return;
        }
        if (!receiverRegistered) {
            IntentFilter finishLockScreenFilter = new IntentFilter();
            finishLockScreenFilter.addAction("finish_other_tt_lockscreen_activity");
            registerReceiver(otherActivityReceiver, finishLockScreenFilter);
            receiverRegistered = true;
        }
        halfScreenHeight = getResources().getDisplayMetrics().heightPixels / 2;
        dragThreshold = 500;
        unlockDistance = getResources().getDimensionPixelOffset(R.dimen.locker_fling_to_unlock_distance);
        animDuration = DEFAULT_ANIM_DURATION;

        //先查找是否有已保存的accesstoken。如果没有则请求
        feedLoader = new ScreenDataFetcher(this);
        ReadStateStore readStateStore = AppHelpers.readStateStore;
        String savedToken = readStateStore.prefs.prefs.getString("lock_open_api_token", "");
        long savedExpires = readStateStore.prefs.getLong("lock_open_api_token_expires");
        token = new AccessToken2(savedToken, savedExpires);
        isActive = true;
        if (!token.isValid()) {
            loading = true;
            feedLoader.fetchAccessToken(getApplicationContext());
        }

        // The adapter is created and given its listener before the pager is bound to it, so taps
        // on pages reach onCellSelected and onCellClicked.
        cellAdapter = new ScreenPagerAdapter(this);
        cellAdapter.listener = this;
        // Starts in the device's default time zone; the formatters below share that zone until
        // timeReceiver replaces it.
        initCalendar(null);
        timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        // The date pattern writes month and day with Chinese unit characters, whatever the default
        // locale is.
        dateFormat = new SimpleDateFormat("M月d日", Locale.getDefault());
        weekFormat = new SimpleDateFormat("EEEE", Locale.getDefault());
        rootLayout = (ViewGroup) findViewById(R.id.layout_root);
        swipeView = (SwipeView) findViewById(R.id.layout_container_root);
        feedView = (FeedViewPager) findViewById(R.id.lockscreen_feed_view_pager);
        datetimeLayout = findViewById(R.id.layout_datetime_root);
        timeText = (TextView) findViewById(R.id.txt_time);
        dateText = (TextView) findViewById(R.id.txt_date);
        weekText = (TextView) findViewById(R.id.txt_week);
        swipeTipDislike = findViewById(R.id.swipe_tip_dislike);
        swipeTip = findViewById(R.id.swipe_tip);
        settingButton = (ImageView) findViewById(R.id.img_locker_setting);
        // Keeps three pages alive on each side so that the neighbours the transformer dims are
        // already laid out.
        feedView.setOffscreenPageLimit(3);
        feedView.setAdapter(cellAdapter);
        feedView.setPageMargin((int) ScreenUtils2.getPixelOffset(this));
        feedView.setPageTransformer(false, new ScaleAlphaPageTransformer());
        // After the adapter's data changes, a posted onPageScrolled(0, 0, 0) runs once the pager
        // has laid out the new pages, so the transformer is applied to them.
        cellAdapter.updateListener = new ScreenPagerAdapter.UpdateListener() {
            @Override
            public final void onDataChanged() {
                getFeedView(LockScreenActivity.this).post(new Runnable() {
                    @Override
                    public final void run() {
                        if (getFeedView(LockScreenActivity.this) != null) {
                            getFeedView(LockScreenActivity.this).onPageScrolled(0, 0, 0);
                        }
                    }
                });
            }
        };
        settingButton.setOnClickListener(this);
        swipeView.setSwipeViewVerticalListener(new SwipeViewListener(this));
        feedView.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            // Starts at 0, so selecting the first page does not count as a switch and reports
            // nothing.
            private int lastPosition = 0;

            @Override
            public final void onPageSelected(int position) {
                maybeLoadMore(LockScreenActivity.this, position);
                ScreenCell cell = getCellAdapter(LockScreenActivity.this).getCell(position);
                // Moving toward a higher index is reported as switch_right and a lower one as
                // switch_left, followed by a lockscreen_show event. The last-read group id is
                // saved even when newIntentPending suppresses both events.
                if (lastPosition != position && cell != null) {
                    if (!newIntentPending) {
                        if (LockscreenManager.getInstance().listener != null) {
                            JSONObject jsonObject = new JSONObject();
                            try {
                                if (lastPosition < position) { //右滑
                                    jsonObject.put("action", "switch_right");
                                } else {  //左滑
                                    jsonObject.put("action", "switch_left");
                                }
                                jsonObject.put("group_id", String.valueOf(cell.groupId));
                                jsonObject.put("item_id", String.valueOf(cell.itemId));
                                // 不是所有类型都是 article, 有可能是 video
                                jsonObject.put("group_type", cell.hasVideo ? "video" : "article");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            AppHelpers.onEvent("lockscreen_picture", jsonObject);
                        }
                        if (LockscreenManager.getInstance().listener != null) {
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("group_id", String.valueOf(cell.groupId));
                                jsonObject.put("item_id", String.valueOf(cell.itemId));
                                jsonObject.put("group_type", cell.hasVideo ? "video" : "article");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            AppHelpers.onEvent("lockscreen_show", jsonObject);
                        }
                    }
                    AppHelpers.readStateStore.saveLastReadGroupId(cell.groupId);
                    lastPosition = position;
                }
            }
        });

        // Closing on calls depends on this subscription; without a telephony service the screen
        // stays up during calls.
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }

        // Starts an asynchronous query of every row in the cached feed table, passing a holder
        // that wraps this activity.
        DataBaseManager.getInstance().queryAllAsync(this, new FeedCellTable(), new DataBaseManager.ActivityHolder(this));
    }

    @Override
    @CallSuper
    protected void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);
        if (feedView != null) {
            if (cellAdapter != null && cellAdapter.getCellCount() > 1) {
                newIntentPending = true;
                feedView.setCurrentItem(feedView.getCurrentItem() + 1, false);
                ScreenCell.currentCell = cellAdapter.getCell(feedView.getCurrentItem());
            }
        }
    }

    /**
     * Reapplied on resume and pause because the system can reveal the navigation bar again while
     * the activity is not in focus.
     */
    private void hideSystemUi() {
        if (rootLayout != null) {
            rootLayout.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }

    @Override
    public void onClick(View v) {
        //设置
        if (v.getId() == R.id.img_locker_setting) {
            if (LockscreenManager.getInstance().settings != null) {
                Intent intent = new Intent(this, LockScreenSettingActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
            }
            ScreenCell cell = cellAdapter.getCell(feedView.getCurrentItem());
            if (cell != null) {
                if (LockscreenManager.getInstance().listener != null) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("action", "config");
                        jsonObject.put("group_id", String.valueOf(cell.groupId));
                        jsonObject.put("item_id", String.valueOf(cell.itemId));
                        jsonObject.put("group_type", cell.hasVideo ? "video" : "article");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    AppHelpers.onEvent("lockscreen_picture", jsonObject);
                }

            }
            finishSafely();
            if (rootLayout != null) {
                rootLayout.setAlpha(0.0f);
            }
        }
    }

    @Override
    public final void onCellSelected(ScreenCell cell) {
      /*
        处理点击事件。
        我们首先尝试打开applink，如果打开失败则尝试用app自己的webview打开原文。
       */
        if (cell != null) {
            boolean openedOtherApp = false;
            for (String url : AppHelpers.openUrlCandidates(cell.openUrl)) {
                if (AdUrlHandler.tryOpenUrl(this, url)) {
                    openedOtherApp = true;
                    break;
                }
            }
            if (!openedOtherApp && !TextUtils.isEmpty(cell.articleUrl) && LockscreenManager.getInstance().settings != null) {
                String url = cell.articleUrl;
                Intent intent = new Intent(this, BrowserActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("swipe_mode", 2);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            }
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("itemId", cell.itemId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            finishSafely();
            if (rootLayout != null) {
                rootLayout.setAlpha(0.0f);
            }
        }
    }

    @Override
    public final void onCellClicked(View view, final ScreenCell cell) {
        // 这里防止空数据进来，防NPE
        if (cell != null && cellAdapter != null) {
            swipeTipDislike.setAlpha(1f);
            swipeTipDislike.animate().alpha(0f).setDuration(1000).setListener(new AnimatorListenerAdapter() {
                @Override
                public final void onAnimationEnd(Animator animation) {
                    getSwipeTipDislike(LockScreenActivity.this).setAlpha(0f);
                }
            });
            //自己处理延时消失逻辑，动画结束时就把该cell从pagerAdapter中删除
            view.animate().alpha(0).scaleX(0).scaleY(0)
                    .setDuration(200).setStartDelay(500).setListener(new AnimatorListenerAdapter() {
                @Override
                public final void onAnimationEnd(Animator animation) {
                    ScreenPagerAdapter adapter = getCellAdapter(LockScreenActivity.this);
                    int index;
                    if (cell != null && adapter.cells != null) {
                        index = -1;
                        for (int position = 0; position < adapter.cells.size(); position++) {
                            if (adapter.cells.get(position) == cell) {
                                index = position;
                            }
                        }
                        if (index != -1) {
                            adapter.cells.remove(index);
                            adapter.setOffset(index);
                        }
                    } else {
                        index = -1;
                    }
                    if (index != -1) {
                        nudgePager(LockScreenActivity.this);
                        maybeLoadMore(LockScreenActivity.this, index);
                    }
                }
            }).start();
        }
    }

    /**
     * Lets the several close paths, such as a cell tap, the settings button and the unlock fade,
     * call this without finishing twice.
     */
    final void finishSafely() {
        if (!isFinishing()) {
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        isForeground = true;
    }

    @Override
    @CallSuper
    protected void onResume() {
        // Each resume registers the clock receiver on the main handler, refreshes the clock,
        // nudges the pager so page transforms are current and starts the duration timer. It then
        // tells lock screens from other packages to close; this activity's own receiver ignores
        // the broadcast because the package name matches.
        super.onResume();
        hideSystemUi();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_TIME_TICK);
        intentFilter.addAction(Intent.ACTION_TIME_CHANGED);
        intentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        registerReceiver(timeReceiver, intentFilter, null, handler);
        updateDateTime();
        fakeDragPager();
        startTime = System.currentTimeMillis();
        if (newIntentPending) {
            newIntentPending = false;
        }
        Intent intent = new Intent();
        intent.setAction("finish_other_tt_lockscreen_activity");
        intent.putExtra("show_package_name", getPackageName());
        sendBroadcast(intent);
    }

    @Override
    @CallSuper
    protected void onPause() {
        super.onPause();
        try {
            // Guarded because unregistering a receiver that is not registered throws, for example
            // when onResume did not complete.
            unregisterReceiver(timeReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        hideSystemUi();
        // Whole seconds, truncated: a start at 10,000 ms and a pause at 12,500 ms give 2, and a
        // visit under one second gives 0 and sends no event; startTime > 0 excludes a pause with
        // no prior resume.
        long duration = (System.currentTimeMillis() - startTime) / 1000;
        if (startTime > 0 && duration > 0) {
            if (LockscreenManager.getInstance().listener != null) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("duration", String.valueOf(duration));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                AppHelpers.onEvent("lockscreen_duration", jsonObject);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        isForeground = false;
    }

    @Override
    @CallSuper
    protected void onDestroy() {
        // Clears the adapter's callback so that late cell events cannot reach a destroyed
        // activity, then removes the broadcast receiver and the call-state subscription.
        super.onDestroy();

        if (cellAdapter != null) {
            cellAdapter.listener = null;
        }

        if (receiverRegistered) {
            try {
                unregisterReceiver(otherActivityReceiver);
                receiverRegistered = false;
            } catch (Exception e) {
                // nothing
            }
        }

        if (phoneStateListener != null && telephonyManager != null) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
            phoneStateListener = null;
            telephonyManager = null;
        }
        isActive = false;
    }

    @Override
    public void onBackPressed() {
        //禁用了返回键功能
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * A null zone uses the device default; Java's TimeZone maps an unknown zone id to GMT instead
     * of failing.
     */
    private void initCalendar(String timezone) {
        if (timezone != null) {
            calendar = Calendar.getInstance(TimeZone.getTimeZone(timezone));
        } else {
            calendar = Calendar.getInstance();
        }
    }

    /**
     * Moves the shared calendar to the current time and formats it three times; each text view is
     * null-checked.
     */
    private void updateDateTime() {
        calendar.setTimeInMillis(System.currentTimeMillis());

        if (timeText != null) {
            timeText.setText(timeFormat.format(calendar.getTime()));
        }
        if (dateText != null) {
            dateText.setText(dateFormat.format(calendar.getTime()));
        }
        if (weekText != null) {
            weekText.setText(weekFormat.format(calendar.getTime()));
        }
    }

    @Override
    public final void onTokenLoaded(AccessToken2 tokenLoaded) {
        loading = false;
        if (tokenLoaded != null && tokenLoaded.isValid()) {
            token = tokenLoaded;
            ReadStateStore readStateStore = AppHelpers.readStateStore;
            if (tokenLoaded != null) {
                PrefsStore prefs = readStateStore.prefs;
                String accessToken = tokenLoaded.token;
                SharedPreferences.Editor editor = prefs.prefs.edit();
                editor.putString("lock_open_api_token", accessToken);
                editor.apply();
                readStateStore.prefs.putLong("lock_open_api_token_expires", tokenLoaded.expireTime);
            }
            if (cellAdapter.getCellCount() == 0) {
                loading = true;
                feedLoader.fetchScreenData(getApplicationContext(), token.token, cellAdapter.getFirstTimestamp(), 0L);
            }
        } else {
            finish();
        }
    }

    @Override
    public final void onDataLoaded(StreamData stream, boolean insertFromHead) {
        loading = false;
        // 列表为空时不刷新
        if (cellAdapter != null && stream != null && stream.cells != null && stream.cells.size() > 0) {
            cellAdapter.setCells(stream.cells, insertFromHead, stream.hasMore);
            if (!insertFromHead) {
                fakeDragPager();
                stream.cells.get(0);
            }
        }
    }

    /**
     * Posted to the main handler so that it runs after pending layout. A one-pixel fake drag makes
     * the ViewPager dispatch a scroll, so the transformer runs on the visible pages. beginFakeDrag
     * returns false while the user is dragging, and any exception from the drag calls is ignored.
     */
    private void fakeDragPager() {
        final LockScreenActivity that = this;
        handler.post(new Runnable() {
            @Override
            public final void run() {
                if (that.cellAdapter != null && that.cellAdapter.getCellCount() > 0) {
                    if (that.feedView != null) {
                        try {
                            if (that.feedView.beginFakeDrag()) {
                                that.feedView.fakeDragBy(1f);
                                that.feedView.endFakeDrag();
                            }
                        } catch (Exception e) {
                        }

                    }
                }
            }
        });
    }

    /**
     * Triggers once the position comes within five pages of the end: with 20 pages, positions 15
     * and above qualify. With a valid token, it requests older items, passing the last cell's
     * behotTime, or 0 when there are none. Otherwise it fetches a new token, and onTokenLoaded
     * then loads data only if the adapter is empty.
     */
    public static void maybeLoadMore(LockScreenActivity ctx, int position) {
        if (position >= ctx.cellAdapter.getCount() - 5) {
            if (!ctx.loading && ctx.cellAdapter != null) {
                if (ctx.token != null && ctx.token.isValid()) {
                    ctx.loading = true;
                    ScreenPagerAdapter adapter = ctx.cellAdapter;
                    long lastTimestamp = adapter.cells != null && adapter.cells.size() != 0
                            ? adapter.cells.get(adapter.cells.size() - 1).behotTime : 0L;
                    ctx.feedLoader.fetchScreenData(
                            ctx.getApplicationContext(), ctx.token.token, 0L, lastTimestamp);
                } else {
                    ctx.loading = true;
                    ctx.feedLoader.fetchAccessToken(ctx.getApplicationContext());
                }
            }
        }
    }
}
