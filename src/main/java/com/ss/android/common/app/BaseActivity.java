/*
 * Base activity that ties each screen into app-wide bookkeeping. onCreate sets up the immersive
 * status bar, assigns a recorder key that survives recreation, runs the init hook, registers a
 * local receiver that finishes the activity on ACTION_EXIT_APP, and records it in
 * ActivityRecorder; onDestroy undoes these steps. Lifecycle callbacks update the static counters
 * in ActivityHooks, notify the optional global listeners, and fan out to registered
 * LifeCycleMonitor2 instances, whose list is cleared after destroy. The started-activity count is
 * what defines the app-wide foreground state.
 */
package com.ss.android.common.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;

import com.bytedance.article.common.action.AppStartTracker;
import com.bytedance.common.utility.collection.ListenerList;
import com.ss.android.common.app.permission.PermissionDispatcher;
import com.ss.android.common.app.permission.PermissionRequester;
import com.ss.android.common.app.permission.PermissionResultListener;
import com.ss.android.common.util.StatusBarHelper;
import com.ss.android.newmedia.widget.InputMethodLeakFixer;

import java.util.Map;

public abstract class BaseActivity extends AppCompatActivity implements ActivityRecorder.Recordable, LifeCycleAware,
        ActivityStateful, PermissionResultListener, PermissionRequester {

    /**
     * Local broadcast action that makes every created, not yet destroyed BaseActivity finish
     * itself.
     */
    public static final String ACTION_EXIT_APP = "com.ss.android.common.app.action.exit_app";
    private static final String KEY = "abs_Activity_Key";
    private String mKey;
    /**
     * True from onResume until the next onPause or onStop; read through isActive.
     */
    public boolean mStatusActive = false;
    protected boolean mStatusDestroyed = false;
    private ListenerList<LifeCycleMonitor2> mMonitors = new ListenerList<LifeCycleMonitor2>();
    private BroadcastReceiver mExitAppReceiver;
    private boolean mDisableOptimizeViewHierarchy;
    private StatusBarHelper mImmersedStatusBarHelper;

    public void requestDisableOptimizeViewHierarchy() {
        mDisableOptimizeViewHierarchy = true;
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();

        // Once content is set, an immersed page on Lollipop or later gets top padding equal to the
        // status bar height when its config fits system windows, and zero otherwise.
        if (mImmersedStatusBarHelper != null) {
            StatusBarHelper helper = mImmersedStatusBarHelper;
            if (helper.mIsImmersed) {
                ViewGroup content = (ViewGroup) helper.mActivity.findViewById(android.R.id.content);
                if (content != null) {
                    // the last child of the content frame is the page's root view
                    helper.mContentView = content.getChildAt(content.getChildCount() - 1);
                    boolean fitsSystemWindow = helper.mFitsSystemWindow;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && StatusBarHelper.isImmersiveSupported()
                            && helper.mContentView != null) {
                        helper.mContentView.setPadding(0, fitsSystemWindow ? helper.getStatusBarHeight() : 0, 0, 0);
                    }
                }
            }
        }
    }

    @Override
    public void registerLifeCycleMonitor(LifeCycleMonitor2 monitor) {
        mMonitors.add(monitor);
    }

    @Override
    public void unregisterLifeCycleMonitor(LifeCycleMonitor2 monitor) {
        mMonitors.remove(monitor);
    }

    public boolean enableMobClick() {
        return true;
    }

    public boolean enableInitHook() {
        return true;
    }

    @Override
    public String getRecorderKey() {
        return mKey;
    }

    public StatusBarHelper getImmersedStatusBarHelper() {
        return mImmersedStatusBarHelper;
    }

    public StatusBarHelper.Config getImmersedStatusBarConfig() {
        return new StatusBarHelper.Config();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            // Built before super.onCreate; a failure is only printed, and if construction throws
            // the field stays null, which onContentChanged checks.
            mImmersedStatusBarHelper = new StatusBarHelper(this, getImmersedStatusBarConfig());
            mImmersedStatusBarHelper.applyImmersive();
        } catch (Throwable t) {
            t.printStackTrace();
        }

        super.onCreate(savedInstanceState);

        // The stored value is subtracted from the current time in milliseconds. If more than 3000
        // ms have passed, the start time is zeroed, which stops onResume from calling the resume
        // listener. The value is then cleared, so this check runs only once per stored value.
        if (AppStartTracker.getLastDuration() > 0) {
            // 判断是否启动时间超过3秒
            if ((System.currentTimeMillis() - AppStartTracker.getLastDuration()) > 3000) {
                AppStartTracker.setStartTime(0);
            }
            AppStartTracker.setLastDuration(0);
        }

        // Reusing the saved key keeps a recreated activity under the same recorder key.
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY)) {
            mKey = savedInstanceState.getString(KEY);
        } else {
            mKey = ActivityRecorder.createRecorderKey(this);
        }
        final ActivityHooks.HookListener hookListener = ActivityHooks.getHookListener();
        if (null != hookListener) {
            if (enableInitHook()) {
                hookListener.onActivityInit(this);
            }
        }

        final BaseActivity activity = this;
        mExitAppReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Finishes only if not already finishing, so a repeated broadcast has no further
                // effect.
                if (!activity.isFinishing()) {
                    activity.finish();
                }
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(mExitAppReceiver,
                new IntentFilter(ACTION_EXIT_APP));

        // Paired with removeRecord and the decrement in onDestroy, so activityCount counts
        // instances created but not yet destroyed.
        ActivityRecorder.addRecord(this);
        ++ActivityHooks.activityCount;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            // Saved so that onCreate or onRestoreInstanceState can restore the same key.
            outState.putString(KEY, mKey);
            outState.putBoolean("WORKAROUND_FOR_BUG_19917_KEY", true);
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        if (savedInstanceState != null && savedInstanceState.containsKey(KEY)) {
            mKey = savedInstanceState.getString(KEY);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mStatusActive = true;

        final ActivityHooks.ResumeListener resumeListener = ActivityHooks.getResumeListener();
        if (null != resumeListener) {
            // The resume listener runs only while a start time is recorded.
            if (AppStartTracker.getStartTime() > 0) {
                resumeListener.onResumed();
            }
        }

        final ActivityHooks.ActivityListener activityListener = ActivityHooks.getActivityListener();
        if (null != activityListener) {
            activityListener.onActivityResumed(this);
        }

        if (!mMonitors.isEmpty()) {
            for (LifeCycleMonitor2 monitor : mMonitors) {
                if (monitor != null) {
                    monitor.onResume();
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Checked before the increment: the first started activity (count 0 to 1) reports
        // onForegroundChanged(false), meaning the app left the background.
        if (ActivityHooks.startedCount == 0) {
            final ActivityHooks.ForegroundListener bgListener2 =
                    ActivityHooks.getForegroundListener();
            if (null != bgListener2) {
                bgListener2.onForegroundChanged(false);
            }
        }
        ++ActivityHooks.startedCount;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Decremented first, so the last activity to stop (1 to 0) reports
        // onForegroundChanged(true), meaning the app went to the background.
        --ActivityHooks.startedCount;
        if (ActivityHooks.startedCount == 0) {
            final ActivityHooks.ForegroundListener bgListener3 =
                    ActivityHooks.getForegroundListener();
            if (null != bgListener3) {
                bgListener3.onForegroundChanged(true);
            }
        }

        mStatusActive = false;
        if (!mMonitors.isEmpty()) {
            for (LifeCycleMonitor2 monitor : mMonitors) {
                if (monitor != null) {
                    monitor.onStop();
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mStatusActive = false;

        ActivityHooks.ActivityListener activityListener =
                ActivityHooks.getActivityListener();
        if (null != activityListener) {
            activityListener.onActivityPaused(this);
        }

        if (!mMonitors.isEmpty()) {
            for (LifeCycleMonitor2 monitor : mMonitors) {
                if (monitor != null) {
                    monitor.onPause();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // Unregistered first, so a later exit broadcast no longer reaches this instance.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mExitAppReceiver);
        super.onDestroy();

        InputMethodLeakFixer.fixMemoryLeak(this);

        mStatusDestroyed = true;
        // Monitors get onDestroy once, and the list is then cleared so no further callbacks reach
        // them.
        if (!mMonitors.isEmpty()) {
            for (LifeCycleMonitor2 monitor : mMonitors) {
                if (monitor != null) {
                    monitor.onDestroy();
                }
            }
            mMonitors.clear();
        }

        ActivityRecorder.removeRecord(this);
        --ActivityHooks.activityCount;
    }

    /**
     * Null by default, meaning no extra event context; subclasses may override this and
     * getLeaveEventContext.
     */
    public Map<String, String> getEnterEventContext() {
        return null;
    }

    public Map<String, String> getLeaveEventContext() {
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        ActivityHooks.ResultHandler handler = ActivityHooks.getResultHandler();
        // The global handler gets first claim; super runs only when no handler is set or the
        // handler returns false.
        if (handler == null || !handler.handleActivityResult(this, requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean isActive() {
        return mStatusActive;
    }

    @Override
    public boolean isViewValid() {
        return !mStatusDestroyed;
    }

    @Override
    public boolean isDestroyed() {
        // Activity.isDestroyed exists only from API 17, so older devices and any exception fall
        // back to the flag set in onDestroy.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return mStatusDestroyed;
        }
        try {
            return super.isDestroyed();
        } catch (Throwable t) {
            return mStatusDestroyed;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request codes whose bits 8 to 15 are zero reach the dispatcher: 0x0005 gives 0 and
        // is dispatched, 0x0105 gives 1 and is not.
        if (((requestCode >> 8) & 0xFF) == 0) {
            PermissionDispatcher.getInstance().handleResult(this, permissions, grantResults,
                    showSelfPermissionDialog());
        }
    }

    /**
     * Value handed to PermissionDispatcher.handleResult for the results dispatched above;
     * subclasses may override it.
     */
    public boolean showSelfPermissionDialog() {
        return true;
    }

    public boolean getScreenSwitch() {
        return true;
    }

    /**
     * 是否进入后台
     *
     * @return true , 在后台 ; false 在前台
     */
    public boolean isAppBackground() {
        // Uses the same counter as onStart and onStop, so it is true when no BaseActivity is
        // between onStart and onStop.
        return ActivityHooks.startedCount == 0;
    }
}
