/*
 * Sets up and exposes a single process-wide lockscreen controller. init stores the application
 * context, wires the read-state store and the server-backed settings, and subscribes the manager
 * to settings changes. About 200 ms later it constructs a ScreenDataFetcher and runs an
 * AppListSyncTask on its own thread. startDaemon and startDaemonNow depend on init having run, and
 * throw while appContext is still null. The daemon service is started with true only when both the
 * local database switch and the settings switch are on.
 */
package com.ss.android.lockscreen;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.ss.android.common.util.AppHelpers;

import com.ss.android.common.util.MiscHelpers;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.lockscreen.activity.lock.AppListSyncTask;
import com.ss.android.lockscreen.activity.lock.LockScreenActivity;
import com.ss.android.lockscreen.activity.lock.ScreenDataFetcher;
import com.ss.android.lockscreen.component.DaemonService;

import okhttp3.OkHttpClient;

public class LockscreenManager {
    public static final class Settings2 {}
    public static final class Provider {}
    /**
     * Stays null until the first getInstance call creates it.
     */
    private static LockscreenManager instance = null;

    /**
     * 保存ApplicationContext。
     */
    public Context appContext;
    public Settings2 settings = null;
    public Provider provider = null;
    public Observer observer = null;
    public Receiver receiver = null;
    public Listener listener = null;
    private boolean initialized = false;

    /**
     * The outer check skips locking once the instance exists; the inner check stops two threads
     * that both saw null from each creating a manager.
     */
    public static LockscreenManager getInstance() {
        if (instance == null) {
            synchronized (LockscreenManager.class) {
                if (instance == null) {
                    instance = new LockscreenManager();
                }
            }
        }
        return instance;
    }

    /**
     * The body runs once per process, and later calls return at once. The flag is set before the
     * null check, so a call that throws still leaves the manager marked initialized.
     */
    public final void init(Context context) {
        if (!this.initialized) {
            this.initialized = true;
            this.appContext = context.getApplicationContext();
            if (this.appContext == null) {
                throw new RuntimeException("context is null");
            }

            AppHelpers.readStateStore =
                    new com.ss.android.lockscreen.readstate.ReadStateStore(appContext, "lockscreen_settings");
            com.ss.android.lockscreen.settings.LockscreenSettings.init(this.appContext, "lockscreen_settings_server");
            com.ss.android.lockscreen.settings.LockscreenSettings.addSubscriber(new com.ss.android.lockscreen.settings.LockscreenSettings.Subscriber2(this));
            // A Handler built without a Looper binds to the calling thread's Looper, so init must
            // run on a thread that has one. The runnable runs on that same thread after 200 ms.
            new Handler().postDelayed(new Runnable() {
                @Override
                public final void run() {
                    new ScreenDataFetcher();
                    Context context = appContext;
                    new Thread(new AppListSyncTask(context)).start();
                }
            }, 200);
        }
    }

    /**
     * 在后台线程中按锁屏开关状态更新守护服务.
     */
    public final void startDaemon() {
        // appContext is set only by init, so calling this before init fails here.
        if (appContext == null) {
            throw new RuntimeException("mContext is null");
        }

        new Thread(new Runnable() {
            @Override
            public final void run() {
                // Both switches are read on the worker thread. For example, local on and settings
                // off makes isLockscreenActive false, so the service gets false.
                if (LockscreenManager.isLockscreenActive()) {
                    AppHelpers.startKeepAliveService(appContext, true, DaemonService.class);
                } else {
                    AppHelpers.startKeepAliveService(appContext, false, DaemonService.class);
                }
            }
        }).start();
    }

    /**
     * 在当前线程中以关闭状态更新守护服务.
     */
    public final void startDaemonNow() {
        if (appContext == null) {
            throw new RuntimeException("mContext is null");
        }

        // Unlike startDaemon, this always passes false and runs on the caller's thread.
        AppHelpers.startKeepAliveService(appContext, false, DaemonService.class);
    }

    public static boolean isLockscreenEnabled() {
        return com.ss.android.lockscreen.settings.LockscreenSettings.getSettingsStore().isLockscreenEnabled();
    }

    /**
     * @return 本地锁屏开关与设置中的锁屏开关均开启时返回true
     */
    public static boolean isLockscreenActive() {
        return com.ss.android.lockscreen.database.SettingDatabase.isLockScreenEnabled() &&
               com.ss.android.lockscreen.settings.LockscreenSettings.getSettingsStore().isLockscreenEnabled();
    }

    /**
     * 拉起开启锁屏.
     */
    public static void launchLockScreen(Context context) {
        Intent intent = new Intent(context, LockScreenActivity.class);
        // NEW_TASK lets a non-Activity context, such as the application context, start the
        // activity. NO_ANIMATION suppresses the transition.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        context.startActivity(intent);
    }

    /**
     * Each setter stores the reference as given, null included, and returns this so calls can be
     * chained.
     */
    public final LockscreenManager setSettings(Settings2 setting) {
        settings = setting;
        return this;
    }

    public final LockscreenManager setProvider(Provider provider) {
        this.provider = provider;
        return this;
    }

    public final LockscreenManager setObserver(Observer observer) {
        this.observer = observer;
        return this;
    }

    public final LockscreenManager setReceiver(Receiver receiver) {
        this.receiver = receiver;
        return this;
    }

    public final LockscreenManager setListener(Listener listener) {
        this.listener = listener;
        return this;
    }

    public static final class Listener {}
    public static final class Observer {
        /**
         * Returns null when MiscHelpers.isEmpty reports the url empty or when the request throws.
         * The exception is only printed, so callers must treat null as failure.
         */
        public static String get(String url) {
            String result = null;
            if (!MiscHelpers.isEmpty(url)) {
                try {
                    result =  NetworkUtils.executeGet(-1, url);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return result;
        }
        /**
         * Follows the same null-on-failure rule as get.
         */
        public static String post(String url, byte[] content, String contentType) {
            String result = null;
            if (!MiscHelpers.isEmpty(url)) {
                try {
                    result = NetworkUtils.executePost(8192, url, content, null, contentType);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return result;
        }

        public Observer() {
            new OkHttpClient();
        }
    }
    public static final class Receiver {}
}
