package com.ss.android.article.lite;

import android.support.v4.content.FileProvider;

import com.bytedance.frameworks.base.service.ServiceManager;
import com.bytedance.framwork.core.monitor.MonitorManager;
import com.ss.android.abtest.AbTestManager;
import com.ss.android.account.helper.ClickThrottleListener;
import com.ss.android.article.base.feature.FeedTestServer;
import com.ss.android.article.base.feature.app.cache.ArticleCache;
import com.ss.android.article.base.feature.feed.list.PreloadManager;
import com.ss.android.article.base.feature.subscribe.sync.SubscribeManager;
import com.ss.android.download.SsDownloadManager;
import com.ss.android.eyeu.common.appdata.AppDataContract;
import com.ss.android.eyeu.common.appdata.MediaAppData;

import butterknife.internal.DebouncingOnClickListener;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import lorriren.presentation.BeanManager;
import solid.bean.BeanRegistry;

/**
 * The tests' Application: Robolectric makes it (by its name) in place of ArticleApplication for every
 * test, in a sandbox whose static state outlives the test. Before the app's own start it forgets what
 * the last test's start set once per process and refuses to set twice: BeanManager's beans and the
 * camera part's app data (and its service); the download engine, which keeps the last test's app (a
 * feed's app ad asks it at its row's show); the feed a splash of the last test preloaded for its main
 * page; the articles' store, which kept the last test's Application and its database (a main page
 * would show that test's stored feed); the A/B test manager, the monitor and the subscriptions' manager
 * (a screen, the app's reports or a login of the last test made them, the last left loading when its
 * answer was dropped with that test's looper); the file provider's roots (the last test's data folder);
 * and it opens the clicks' throttle and Butter Knife's click
 * listeners, which a click of the last test left shut (their reopening was queued on that test's
 * looper). It points the API host, which the tests' build settings leave unset, at the test server's
 * port before a screen builds ApiUrls on it.
 */
public class TestArticleApplication extends ArticleApplication {

    @Override
    public void onCreate() {
        try {
            for (String registry : new String[]{"deviceRegistry", "appRegistry", "sessionRegistry", "guestRegistry"}) {
                set(BeanManager.class, BeanManager.getInstance(), registry, new BeanRegistry());
            }
            set(MediaAppData.class, null, "instance", null);
            Field services = ServiceManager.class.getDeclaredField("services");
            services.setAccessible(true);
            ((Map<?, ?>) services.get(null)).remove(AppDataContract.class);
            set(SsDownloadManager.class, null, "sInstance", null);
            set(ClickThrottleListener.class, null, "clickEnabled", true);
            set(DebouncingOnClickListener.class, null, "enabled", true);
            set(ArticleCache.class, null, "sInstance", null);
            set(AbTestManager.class, null, "instance", null);
            set(MonitorManager.class, null, "sInstance", null);
            set(SubscribeManager.class, null, "instance", null);
            set(FileProvider.class, null, "sCache", new HashMap<>());
            FeedTestServer.port();
        } catch (ReflectiveOperationException | IOException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
        PreloadManager.getInstance().pendingTargets.clear();
        PreloadManager.getInstance().shouldPreload = true;
    }

    private static void set(Class<?> type, Object owner, String name, Object value) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(owner, value);
    }
}
