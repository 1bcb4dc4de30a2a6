/*
 * Boots the application process. attachBaseContext creates the AppInit helper. onCreate installs
 * crash handling, then in a secondary process only runs the welcome setup and returns. In the main
 * process it builds the app-scoped beans in BeanManager, the OkHttp-backed ApiCenter and the Rx
 * monitors. It may then wait on initLatch, and it hands startAppLogInit to a FeedLoader that runs
 * it after the first feed display or a timeout. initModules, asyncInitNecessary and the launch
 * getters override ArticleBaseApplication methods, and DbProfiler.mark() calls are interleaved
 * throughout.
 */
package com.ss.android.article.lite;

import android.app.Application;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.ss.android.common.util.AppHelpers;

import com.ss.android.common.util.MiscHelpers;
import com.bytedance.article.common.launchcrash.CrashGuard;
import com.bytedance.article.common.launchcrash.LaunchCrashHandler;
import com.bytedance.common.utility.Logger;
import com.bytedance.frameworks.base.service.ServiceManager;
import com.bytedance.frameworks.base.service.ServiceProvider;
import com.bytedance.ttnet.config.TtnetConfig;
import com.bytedance.ttstat.LaunchTracker;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.ss.android.AppService;
import com.ss.android.BrowserProvider;
import com.ss.android.account.v2.AccountLoginService;
import com.ss.android.account.v2.AccountNavigator;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.app.AppMonitorSettings;
import com.ss.android.article.base.app.ArticleBrowserProvider;
import com.ss.android.article.base.app.ArticleBaseApplication;
import com.ss.android.article.base.app.PullAnimationFactoryPublic;
import com.ss.android.article.base.app.ArticleBaseApplication$3;
import com.ss.android.article.base.app.account.LoginDialogTextConfig;
import com.ss.android.article.base.feature.detail2.DetailIntentFactory;
import com.ss.android.article.base.utils.EventUtils;
import com.ss.android.article.base.utils.prefs.SpMigrator;
import com.ss.android.article.common.app.AppCallbackManager;
import com.ss.android.article.common.callback.AppCallback;
import com.ss.android.article.common.module.LockScreenManager;
import com.ss.android.article.common.module.ModuleManager;
import com.ss.android.article.lite.activity.MainActivity;
import com.ss.android.article.lite.wechat.WeChatApiHolder;
import com.ss.android.article.share.config.ShareConfig;
import com.ss.android.bling.AppInit;
import com.ss.android.bling.AppInit$1;
import com.ss.android.bling.LogAction;
import com.ss.android.bling.UriAction;
import com.ss.android.bling.api.ApiCenter;
import com.ss.android.bling.api.BlingDataRefresher;
import com.ss.android.bling.beans.ActivityMonitor;
import com.ss.android.bling.beans.AppStateTracker;
import com.ss.android.bling.beans.NetworkMonitor;
import com.ss.android.bling.beans.push.PushManager;
import com.ss.android.bling.beans.push.PushNotifier;
import com.ss.android.bling.beans.update.UpdateStore;
import com.ss.android.bling.download.StickerPreloadService;
import com.ss.android.bling.utils.AppConfig;
import com.ss.android.bling.utils.ImageMonitor;
import com.ss.android.bling.utils.LifeCycleMonitor;
import com.ss.android.common.util.AppUtils;
import com.ss.android.eyeu.common.main.MainInitializer;
import com.ss.android.messagebus.EventBus;
import com.ss.android.module.loader.ModuleLoader;
import com.ss.android.newmedia.ItemProvider;
import com.ss.android.newmedia.message.MessageConfig;
import com.ss.android.newmedia.settings.MonitorConfig;
import com.ss.android.profiler.DbProfiler;

import lorriren.model.AppModel;
import lorriren.presentation.BeanManager;
import lorriren.presentation.c.DateFormats;
import lorriren.presentation.c.RequestHeaders;
import lorriren.presentation.network.OkHttpClientBuilder;

import im.quar.autolayout.ScaleAdapter;
import im.quar.autolayout.config.AutoLayoutConfig;
import im.quar.autolayout.utils.ScreenUtils;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

import solid.rx.AsyncObservables;
import solid.rx.LoggingSubscriber;
import solid.util.SolidUtils;

public class ArticleApplication extends ArticleBaseApplication {
    /**
     * Created in attachBaseContext, which Android calls before onCreate, so onCreate can read it
     * without a null check.
     */
    private AppInit appBinding;

    static {
        // Runs once when the class loads, so start() precedes the constructor and every later
        // mark() call.
        DbProfiler dbProfiler = DbProfiler.INSTANCE;
        DbProfiler.start();
    }

    public ArticleApplication() {
        super("camera",
                "1226",
                "camera_android", 1226);
        LaunchTracker.onInit(this);
        DbProfiler dbProfiler = DbProfiler.INSTANCE;
        DbProfiler.mark();
        ShareConfig.setAppId("YOUR_WECHAT_APP_ID");
    }

    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        // Built here rather than in onCreate because attachBaseContext runs first; onCreate later
        // publishes this same instance through AppInit.instance.
        appBinding = new AppInit(this);
        AppUtils.isMainProcess(this);
        mainProcess = true;
        LaunchTracker.onInit(this);
        DbProfiler dbProfiler = DbProfiler.INSTANCE;
        DbProfiler.mark();
    }

    @Override
    public void onCreate() {
        DbProfiler dbProfiler = DbProfiler.INSTANCE;
        DbProfiler.mark();
        // Crash guarding is installed only in the main process and before super.onCreate(), so it
        // is already in place while the base class initializes.
        if (AppUtils.isMainProcess(this)) {
            CrashGuard.install(this, new LaunchCrashHandler.CrashConfig());
        }
        LaunchTracker.onCreateStart(this);
        ServiceProvider.register(ItemProvider.class, new WeChatApiHolder());
        super.onCreate();
        // Secondary processes stop here after the welcome setup, skipping every bean, network
        // client and monitor below.
        if (!AppUtils.isMainProcess(this)) {
            WelcomeLauncher.showWelcome();
            dbProfiler = DbProfiler.INSTANCE;
            DbProfiler.mark();
            return;
        }
        try {
            // Class.forName loads the class and runs its static initializer; if the class is
            // absent or its initializer fails, the exception is swallowed and startup continues.
            Class.forName("com.ss.android.article.base.utils.messageBus.customConfig.RegisterCustomTaskStatic");
        } catch (Exception e) {
        }
        LaunchTracker.setListener(this, new LaunchTracker.Listener(this));
        LaunchTracker.onMainProcessCreate(this);
        AppCallback listener = new AppCallback();
        AppCallbackManager.getInstance().init(this, listener);
        // Captured by the anonymous ScaleAdapter and the deferred Runnable below.
        final ArticleApplication app = this;
        // Enlarges layout sizes on screens narrower than 720 px
        AutoLayoutConfig.init(this, new ScaleAdapter() {
            @Override
            public final float adapt(float scaled, int screenWidth, int screenHeight) {
                // Scaling applies only when either dimension is under 720. Example with scaled 10:
                // at 600x1024 and a physical size under 4.0 it returns 11.5, and at 4.0 or more it
                // returns 10.5. At 480x800 it returns 10.5 without checking physical size, and at
                // 720x1280 it returns 10 unchanged.
                if (screenWidth < 720 || screenHeight < 720) {
                    if (screenWidth <= 480 || screenHeight <= 480) {
                        scaled *= 1.05f;
                    } else if (ScreenUtils.getDevicePhysicalSize(app.getContext()) < 4.0d) {
                        scaled *= 1.15f;
                    } else {
                        scaled *= 1.05f;
                    }
                }
                return scaled;
            }
        });
        ((UiModeManager) getSystemService(Context.UI_MODE_SERVICE)).setNightMode(UiModeManager.MODE_NIGHT_NO);
        AppInit appInit = this.appBinding;
        // Publishes the AppInit built in attachBaseContext as the shared instance before any
        // helper below runs.
        AppInit.instance = appInit;
        SolidUtils.init();
        AppHelpers.beforeBeans();
        AppHelpers.setAppContext(appInit.application);
        DateFormats.initFormats(appInit.application);
        Context applicationContext = appInit.application;
        String packageName = appInit.application.getPackageName();
        RequestHeaders.appContext = applicationContext.getApplicationContext();
        RequestHeaders.versionName = "";
        RequestHeaders.versionCode = -1;
        RequestHeaders.apiVersion = "20170315";
        RequestHeaders.applicationName = packageName;
        MiscHelpers.init(appInit.application);
        BeanManager beanManager = BeanManager.getInstance();
        // Registered first because PushManager below takes this same model as a constructor
        // argument.
        AppModel appModel = new AppModel(appInit.application, 1);
        beanManager.registerBean(BeanManager.BeanScope.App, "app_model", appModel);
        appInit.initHttpClient();
        String apiBaseUrl = AppConfig.getApiBaseUrl();
        // The app's own HTTP client (OkHttpCallFactory) is left out of the build (see the README):
        // the camera's API client below runs its requests over OkHttp.
        applicationContext = appInit.application.getApplicationContext();
        new TtnetConfig();
        OkHttpClientBuilder okHttpClientBuilder = new OkHttpClientBuilder();
        // Connect, read and write timeouts are each 10 seconds, and the response cache lives in an
        // OkHttp folder under the app cache directory.
        okHttpClientBuilder.clientBuilder.connectTimeout(10L, TimeUnit.SECONDS).readTimeout(10L, TimeUnit.SECONDS).writeTimeout(10L, TimeUnit.SECONDS);
        OkHttpClientBuilder cachedBuilder = okHttpClientBuilder.withCache(new File(applicationContext.getCacheDir(), "OkHttp"));
        cachedBuilder.pinCertificate = false;
        OkHttpClient okHttpClient = cachedBuilder.build();
        // This one ApiCenter, built from the configured base URL and the client above, is
        // registered as the api bean and also handed to UpdateStore.
        ApiCenter apiCenter = new ApiCenter(apiBaseUrl, okHttpClient);
        beanManager.registerBean(BeanManager.BeanScope.App, "api", apiCenter);
        beanManager.registerBean(BeanManager.BeanScope.App, "network_monitor", new NetworkMonitor(appInit.application));
        beanManager.registerBean(BeanManager.BeanScope.App, "download_kit", new StickerPreloadService());
        beanManager.registerBean(BeanManager.BeanScope.App, "lifecycle_monitor", new LifeCycleMonitor(appInit.application));
        beanManager.registerBean(BeanManager.BeanScope.App, "image_monitor", new ImageMonitor(appInit.application));
        // Kept in a local because PushManager and PushNotifier both receive this same monitor
        // instance.
        ActivityMonitor activityMonitor = new ActivityMonitor(appInit.application);
        beanManager.registerBean(BeanManager.BeanScope.App, "activity_monitor", activityMonitor);
        beanManager.registerBean(BeanManager.BeanScope.App, "app_event_spirit", new AppStateTracker());
        PushManager pushManager = new PushManager(appInit.application, appModel, activityMonitor);
        pushManager.pushHelper = new PushManager.PushHelper();
        beanManager.registerBean(BeanManager.BeanScope.App, "push_spirit", pushManager);
        beanManager.registerBean(BeanManager.BeanScope.App, "notify_spirit", new PushNotifier(appInit.application, activityMonitor));
        beanManager.registerBean(BeanManager.BeanScope.App, "update_model", new UpdateStore(apiCenter));
        beanManager.registerBean(BeanManager.BeanScope.App, "schema_kit", AppHelpers.newSchemaRouter());
        BlingDataRefresher.activateAppIfNeeded();
        BlingDataRefresher.refreshTemplates();
        // syncCall wraps the AppInit$1 task as an Observable whose results are delivered on the
        // Android main thread.
        Observable launchObservable = AsyncObservables.syncCall(new AppInit$1()).observeOn(AndroidSchedulers.mainThread());
        // The launch task is subscribed with a LoggingSubscriber, so its results are not consumed
        // here.
        launchObservable.subscribe(new LoggingSubscriber());
        appInit.loadChannel();
        LifeCycleMonitor.getLifeCycleSubject().subscribe(LogAction.getInstance());
        // Image changes reach UriAction only after 3 seconds with no newer change, so a burst of
        // changes yields one emission carrying the last value.
        ImageMonitor.getChanges().debounce(3L, TimeUnit.SECONDS).subscribe(UriAction.getInstance());
        if (mainProcess) {
            // When initLatch is non-null the main thread blocks here until it is released; an
            // interrupt is only printed, so startup continues either way.
            if (initLatch != null) {
                try {
                    initLatch.await();
                } catch (InterruptedException e2) {
                    e2.printStackTrace();
                }
            }
            dbProfiler = DbProfiler.INSTANCE;
            DbProfiler.mark();
            // Deferred init runs once the feed first shows, or after 10 s at the latest
            Runnable startTask = new Runnable() {
                @Override
                public final void run() {
                    app.startAppLogInit();
                }
            };
            // FeedLoader unregisters itself and runs startTask at most once, so the visibility
            // event and the delayed message 0 posted below cannot both start it.
            FeedLoader feedLoader = new FeedLoader(startTask);
            EventBus.register(feedLoader);
            feedLoader.handler.sendEmptyMessageDelayed(0, 10000);
            dbProfiler = DbProfiler.INSTANCE;
            DbProfiler.mark();
            // tt_launch_delay_time is passed straight to Thread.sleep as milliseconds; with the
            // default 0 or any negative value no sleep happens, and a failed sleep is only logged.
            if (mainProcess && getAppPreferences() != null) {
                long j = getAppPreferences().getLong("tt_launch_delay_time", 0);
                if (j > 0) {
                    try {
                        Thread.sleep(j);
                    } catch (Throwable th) {
                        Logger.error("ArticleApplication", "Failed to sleep main thread.", th);
                    }
                }
            }
        }
        // Reached in every main-process path, after the optional latch wait and launch delay
        // above.
        new MainInitializer().init();
        AppHelpers.afterMainInit();
        LockScreenManager.getInstance().init(getApplicationContext());
        // The lock-screen manager is always initialized, but started only when the AB settings
        // enable it.
        if (AppData.getInstance().getAbSettings().isLockScreenEnable()) {
            LockScreenManager.getInstance().start();
        }
        EventUtils.post(10001);
        LaunchTracker.onCreateEnd(this);
        dbProfiler = DbProfiler.INSTANCE;
        DbProfiler.mark();
    }

    @Override
    public final void initModules() {
        // Base modules are initialized first, then lock-screen preparation and module loading run
        // in that order.
        super.initModules();
        LockScreenManager.getInstance().prepare();
        ModuleLoader.load();
    }

    @Override
    public final void asyncInitNecessary() {
        DbProfiler.mark();
        // Welcome setup runs before the base implementation, and the service registrations below
        // follow it.
        WelcomeLauncher.showWelcome();
        DbProfiler.mark();
        super.asyncInitNecessary();
        DbProfiler dbProfiler = DbProfiler.INSTANCE;
        DbProfiler.mark();
        // The login dialog text is set before registration, so the instance registered with
        // ServiceProvider is already configured.
        AccountLoginService accountService = AccountNavigator.getInstance();
        accountService.setConfig(new LoginDialogTextConfig(this));
        ServiceProvider.register(AccountLoginService.class, accountService);
        dbProfiler = DbProfiler.INSTANCE;
        DbProfiler.mark();
        ServiceProvider.register(MonitorConfig.class, new AppMonitorSettings());
        dbProfiler = DbProfiler.INSTANCE;
        DbProfiler.mark();
        ServiceProvider.register(DetailIntentFactory.class, ModuleManager.getInstance().getDetailIntentFactory());
        dbProfiler = DbProfiler.INSTANCE;
        DbProfiler.mark();
        ServiceManager.register(BrowserProvider.class, new ArticleBrowserProvider());
        dbProfiler = DbProfiler.INSTANCE;
        DbProfiler.mark();
        ServiceManager.register(AppService.class, new ArticleBaseApplication$3());
        dbProfiler = DbProfiler.INSTANCE;
        DbProfiler.mark();
        DbProfiler.mark();
        // Called here without a ScaleAdapter, unlike the call in onCreate.
        AutoLayoutConfig.init(this);
        DbProfiler.mark();
        SpMigrator.migrate();
        DbProfiler.mark();
        // Any exception from MessageConfig is logged and swallowed, so image settings and the
        // pull-to-refresh animation below are still set up.
        try {
            MessageConfig.getInstance();
            getApplicationContext();
            MessageConfig.handleAllowSettingsNotifyEnable();
        } catch (Exception e) {
            Logger.error("ArticleApplication", "Failed to handleAllowSettingsNotifyEnable", e);
        }
        DbProfiler.mark();
        initImageSettings();
        DbProfiler.mark();
        PullToRefreshBase.setAnimationStyle(new PullAnimationFactoryPublic());
        DbProfiler.mark();
    }

    @Override
    public final void startAppLogInit() {
        super.startAppLogInit();
        // Runs from the FeedLoader task in onCreate, after the base log setup has finished.
        registerKillReceiver();
    }

    @Override
    public final Intent getLaunchIntent() {
        Intent intent = new Intent(this, MainActivity.class);
        // The reset-task flag is added only on API 21 and later; older versions get a plain intent
        // for MainActivity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        }
        return intent;
    }

    @Override
    public final String getLaunchAction() {
        return getResources().getString(com.ss.android.article.lite.R.string.fake_aid);
    }
}
