/*
 * Abstract application base that wires the article app's services at startup and supplies the
 * values the NewMediaApplication superclass asks for. onCreate sets up the extension managers
 * before delegating to the superclass. In the main process it then registers service
 * implementations and sets up images and monitoring. getChannel builds a comma-separated code
 * string from AppData, and several getters return A/B test manager values. initDependencies loads
 * an optional topic module by reflection; an escaping failure clears the static flag that
 * initDialogAndPermission returns.
 */
package com.ss.android.article.base.app;

import android.os.Handler;
import android.text.TextUtils;

import com.ss.android.common.util.AppHelpers;

import com.ss.android.common.util.MiscHelpers;
import com.bytedance.article.common.action.FeatureConfig;
import com.bytedance.article.delegate.RenderScriptLoader;
import com.bytedance.frameworks.base.service.ServiceProvider;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.ss.android.abtest.AbTestManager;
import com.ss.android.account.v2.AccountLoginService;
import com.ss.android.account.v2.AccountNavigator;
import com.ss.android.action.impression.ActionCache;
import com.ss.android.article.base.app.account.LoginDialogTextConfig;
import com.ss.android.article.base.feature.detail2.DetailIntentFactory;
import com.ss.android.article.base.feature.shrink.extend.ArticleBaseExtendManager;
import com.ss.android.article.base.utils.LaunchTracer;
import com.ss.android.article.base.utils.prefs.SpMigrator;
import com.ss.android.article.common.module.ModuleManager;
import com.ss.android.article.common.topic.TopicDepend;
import com.ss.android.article.common.topic.TopicManager;
import com.ss.android.common.module.extend.BaseExtendManager;
import com.ss.android.common.util.AppUtils;
import com.ss.android.common.util.StatusBarHelper.ImmersionSwitch;
import com.ss.android.newmedia.config.PushTrackConfig;
import com.ss.android.image.ImageInitializer;
import com.ss.android.newmedia.service.ShareConfigService;
import com.ss.android.newmedia.AppDataBase;
import com.ss.android.newmedia.NewMediaApplication;
import com.ss.android.newmedia.depend.NewMediaDepend;
import com.ss.android.profiler.Profiler;

import java.io.File;

public abstract class ArticleBaseApplication extends NewMediaApplication {
    /**
     * Starts true and is set to false only when initDependencies catches a throwable in its outer
     * block.
     */
    private static boolean sLaunchOk = true;

    public ArticleBaseApplication(String appName, String appKey, String sdkName, int appId) {
        super(appName, appKey, sdkName, appId);
        new Handler();
        // The launch trace starts at construction and is stopped in onCreate only when the process
        // is not the main one.
        LaunchTracer.start(10001);
    }

    @Override
    public void onCreate() {
        Profiler.init();
        if (!this.mainProcess) {
            this.registerKillReceiver();
        }

        // initAll runs before super.onCreate, so the extensions are set up by the time the
        // superclass startup code runs.
        BaseExtendManager extendManager = ArticleBaseExtendManager.getInstance();
        this.getApplicationContext();
        extendManager.initAll();
        super.onCreate();
        System.currentTimeMillis();
        // AppUtils.isMainProcess decides whether the rest of setup runs; other processes only stop
        // the launch trace. Inside, the mainProcess field picks between registering just the three
        // AbSettings-backed services and the fuller set below.
        if (!AppUtils.isMainProcess(this)) {
            LaunchTracer.stop();
        } else {
            if (this.mainProcess) {
                // One AbSettings object backs all three services: ImmersionSwitch, PushTrackConfig
                // and ShareConfigService.
                ServiceProvider.register(ImmersionSwitch.class, AppData.getInstance3().getAbSettings());
                ServiceProvider.register(PushTrackConfig.class, AppData.getInstance3().getAbSettings());
                ServiceProvider.register(ShareConfigService.class, AppData.getInstance3().getAbSettings());
            } else {
                // This branch also registers the login service with its dialog text config, the
                // NewMedia dependency and the detail intent factory. It then migrates shared
                // preferences and installs the custom pull-to-refresh layout factory.
                AccountLoginService loginService = AccountNavigator.getInstance();
                loginService.setConfig(new LoginDialogTextConfig(this));
                ServiceProvider.register(AccountLoginService.class, loginService);
                ServiceProvider.register(NewMediaDepend.class, new NewMediaDependImpl());
                ServiceProvider.register(DetailIntentFactory.class,
                        ModuleManager.getInstance().getDetailIntentFactory());
                ServiceProvider.register(ImmersionSwitch.class, AppData.getInstance3().getAbSettings());
                ServiceProvider.register(PushTrackConfig.class, AppData.getInstance3().getAbSettings());
                ServiceProvider.register(ShareConfigService.class, AppData.getInstance3().getAbSettings());
                SpMigrator.migrate();
                PullToRefreshBase.setAnimationStyle(new PullAnimationFactory());
            }

            ActionCache.getInstance().callback = new ActionCache.DefaultCallback();
            Profiler.init();
            AppDataBase appDataBase = AppDataBase.getInstance();
            // Reads the Fresco image monitor switch from the app_setting preferences and defaults
            // to 1 when it is unset. This is skipped while AppDataBase has no context.
            if (appDataBase.context != null) {
                appDataBase.monitorImageFrescoSwitch = appDataBase.context.getSharedPreferences("app_setting", 0)
                        .getInt("monitor_image_fresco_SWITCH", 1);
            }

            ImageInitializer.init(this);
            Profiler.init();
            FeatureConfig reporter = FeatureConfig.getInstance();
            FeatureConfig.Monitor config = new FeatureConfig.Monitor();
            // A new Monitor is installed only when none is set, so an existing one is kept.
            if (reporter.monitor == null) {
                reporter.monitor = config;
            }
            Profiler.init();
            Profiler.init();
        }
    }

    @Override
    protected final void asyncInit() {
        // After the superclass async work, deletes the ss-http-cache-v2 directory under the app
        // cache path. A failure is printed and ignored.
        super.asyncInit();

        try {
            AppHelpers.deleteRecursively(new File(AppUtils.getCacheDirPath(this), "ss-http-cache-v2"));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public final String getChannel() {
        // Builds six comma-separated codes from AppData and returns null before AppData is
        // initialized. Example: structure type 1, search enabled, videoOnTab 1, lazy load on and
        // sessionCount 3 give a1,c1,e1,f2,g1,f7. Any other structure type gives a2,c2, then e1 or
        // e2, then f1,g2,f7.
        boolean structureMatched = true;
        StringBuilder builder = new StringBuilder();
        String categoryCode = "c2";

        try {
            AppData appData = AppData.getInstance3();
            if (!appData.initialized) {
                return null;
            }

            if (appData.getInfoStructureType() != 1) {
                structureMatched = false;
            }

            boolean videoTab;
            if (appData.videoOnTab == 1) {
                videoTab = true;
            } else {
                videoTab = false;
            }

            boolean lazyLoad = appData.isLazyLoadEnabled();
            String structureCode;
            if (structureMatched) {
                structureCode = "a1";
            } else {
                structureCode = "a2";
            }

            builder.append(structureCode);
            builder.append(",");
            // The category checks run in order and only when the structure matches; the first true
            // one wins, otherwise c2 stays. c3 needs bit 0 of featureFlags clear and layoutMode 2,
            // and c4 needs search bar style 3.
            if (structureMatched && appData.isSearchEnabled()) {
                categoryCode = "c1";
            } else if (structureMatched && (appData.featureFlags & 1) == 0 && appData.layoutMode == 2) {
                categoryCode = "c3";
            } else if (structureMatched && MiscHelpers.getSearchBarStyle() == 3) {
                categoryCode = "c4";
            }

            builder.append(categoryCode);
            builder.append(",");
            String videoCode;
            if (videoTab) {
                videoCode = "e1";
            } else {
                videoCode = "e2";
            }

            builder.append(videoCode);
            builder.append(",");
            String lazyLoadCode;
            if (structureMatched && lazyLoad) {
                lazyLoadCode = "f2";
            } else {
                lazyLoadCode = "f1";
            }

            builder.append(lazyLoadCode);
            builder.append(",");
            String sessionCode;
            if (structureMatched && appData.sessionCount > 0) {
                sessionCode = "g1";
            } else {
                sessionCode = "g2";
            }

            builder.append(sessionCode);
            builder.append(",");
            builder.append("f7");
        } catch (Exception e) {
        }

        // If AppData throws partway through, the codes appended so far are returned.
        return builder.toString();
    }

    @Override
    public final long getInstallTime() {
        // Returns AppData's architecture flags value, or 0 if reading it throws.
        long installTime = 0L;

        try {
            installTime = AppData.getInstance3().getArchitectureFlags();
        } catch (Exception e) {
        }

        return installTime;
    }

    @Override
    public final String getDeviceId2() {
        AbTestManager abTestManager = AbTestManager.getInstance(this);
        String abVersion;
        // Returns the A/B version only after the manager reports ready, and null before that.
        if (!abTestManager.ready) {
            abVersion = null;
        } else {
            abVersion = abTestManager.abVersion;
        }

        return abVersion;
    }

    @Override
    public final String getUpdateChannel() {
        return AbTestManager.getInstance(this).getAbGroup();
    }

    @Override
    public final String getSessionId() {
        return AbTestManager.getInstance(this).getAbClient();
    }

    public static boolean initDialogAndPermission() {
        return sLaunchOk;
    }

    @Override
    public final void initDependencies() {
        super.initDependencies();

        try {
            TopicManager topicManager = TopicManager.getInstance();
            String dependClassName = "com.ss.android.topic.b";
            // The topic module is optional and is loaded by class name when present.
            if (topicManager.dependManager == null && !TextUtils.isEmpty(dependClassName)) {
                // Reflective loading is attempted only when no TopicDepend is set, and the
                // instance is kept only if it implements TopicDepend. A load failure is caught
                // here, so it does not reach the outer catch or clear sLaunchOk.
                try {
                    Object depend = Class.forName(dependClassName).newInstance();
                    if (depend instanceof TopicDepend) {
                        topicManager.dependManager = (TopicDepend) depend;
                    }
                } catch (Throwable throwable) {
                    StringBuilder message = new StringBuilder("load TopicDependManager exception: ");
                    message.append(throwable);
                }
            }

            // An exception here, or from TopicManager.getInstance, reaches the outer catch and
            // sets sLaunchOk to false.
            RenderScriptLoader.getInstance().loadAdapter();
        } catch (Throwable throwable) {
            sLaunchOk = false;
        }

    }
}
