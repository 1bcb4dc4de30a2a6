/*
 * Launch screen that, while the base splash runs, starts a background thread to look up an
 * optional reader-app intent. When preloading is wanted and nothing is pending, the thread also
 * starts a refresh of the first preload tag. The thread and shouldGoToMainEarly meet through
 * initLatch, which initExtendIntent counts down. The result in extendIntent decides both whether
 * to leave early and which intent buildMainIntent returns; when it is null, a fresh MainActivity
 * intent is built.
 */
package com.ss.android.article.lite.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.bytedance.common.utility.concurrent.NamedThread;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.app.FeedSignUtils;
import com.ss.android.article.base.feature.app.GroupJsonCreator;
import com.ss.android.article.base.feature.category.manager.CategoryManager;
import com.ss.android.article.base.feature.feed.list.ArticleListPresenter;
import com.ss.android.article.base.feature.feed.list.FeedCellKey;
import com.ss.android.article.base.feature.feed.list.FeedRequestState;
import com.ss.android.article.base.feature.feed.list.PreloadManager;
import com.ss.android.article.base.feature.shrink.extend.ArticleBaseExtendManager;
import com.ss.android.article.base.feature.splash.BaseSplashActivity;
import com.ss.android.article.lite.R;
import com.ss.android.article.lite.SplashState;
import com.ss.android.common.util.StatusBarHelper;
import com.ss.android.common.util.json.JsonArticleParser;
import com.ss.android.profiler.Profiler;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class SplashActivity extends BaseSplashActivity {
  /**
   * Static, so it outlives one splash instance: once a thread has set it, initExtendIntent no
   * longer looks up the reader intent for the rest of the process.
   */
  static boolean asyncInitDone = false;
  /**
   * Non-null only when the reader app is available and initExtendIntent ran while asyncInitDone
   * was still false; it then replaces the default main intent.
   */
  private Intent extendIntent = null;
  // 等待异步初始化完成
  private CountDownLatch initLatch = new CountDownLatch(1);

  @Override
  public void onCreate(Bundle bundle) {
    // A splash started on top of an existing task is finished, but the rest of onCreate still
    // runs, since finish only schedules the close.
    if (!isTaskRoot()) {
      finish();
    }
    com.bytedance.ttstat.LaunchTracer.onSplashCreateStart(this);
    Profiler profiler1 = Profiler.instance;
    Profiler.toggle();
    // When refreshAdExpireSec reports true, cached entries and presenters are dropped before any
    // new preload is queued.
    if (AppData.refreshAdExpireSec()) {
      AppData.getInstance().clearCacheEntries();
      AppData.getInstance().presenterCache.clear();
    }
    final SplashActivity self = this;
    new NamedThread("Splash-AsyncInit") {
      @Override
      public final void run() {
        // Runs before asyncInitDone is set, so on the first launch in the process this call may
        // look up the reader intent; it also releases initLatch.
        self.initExtendIntent();
        if (!asyncInitDone) {
          asyncInitDone = true;
        }
        CategoryManager.getInstance(self);
        PreloadManager preloadManager = PreloadManager.getInstance();
        // 尚无预加载任务时才执行
        if (preloadManager.shouldPreload && preloadManager.pendingTargets.size() == 0) {
          FeedSignUtils.init();
          JsonArticleParser.setGroupCreator(GroupJsonCreator.getInstance());
          String[] tags = PreloadManager.ALL_TAGS;
          // 只预加载第一个频道
          for (int i = 0; i <= 0; i++) {
            // The loop body runs once and always reads tags[0], so ALL_TAGS must hold at least one
            // tag or this throws.
            String tag = tags[0];
            ArticleListPresenter presenter = new ArticleListPresenter();
            FeedRequestState state;
            // Only "__all__" gets a category key and list type 1; any other tag keeps the defaults
            // of its FeedRequestState.
            switch (tag) {
              case "__all__":
                state = new FeedRequestState("__all__");
                state.categoryKey = "__all__";
                state.listType = 1;
                break;
              default:
                state = new FeedRequestState(tag);
                break;
            }
            presenter.setParams(state);
            // Registering the presenter in pendingTargets before the request starts makes a later
            // run see size() greater than zero and skip preloading.
            PreloadManager.getInstance().pendingTargets.put(tag, presenter);
            // The refresh is only issued when the presenter is not already loading; deferLogs and
            // fromPreload mark it as a preload.
            if (!presenter.loading.get()) {
              presenter.deferLogs = true;
              FeedCellKey key = FeedCellKey.create(0, "");
              key.fromPreload = true;
              presenter.requestRefresh(key, false);
            }
          }
        }
      }
    }.start();
    Profiler profiler2 = Profiler.instance;
    Profiler.toggle();
    super.onCreate(bundle);
    boolean welcomeShown = SplashState.shown;
    Profiler profiler3 = Profiler.instance;
    Profiler.toggle();
    com.bytedance.ttstat.LaunchTracer.onSplashCreateEnd(this);
  }

  @Override
  public void onResume() {
    com.bytedance.ttstat.LaunchTracer.onSplashResumeStart(this);
    super.onResume();
    com.bytedance.ttstat.LaunchTracer.onSplashResumeEnd(this);
  }

  @Override
  public final boolean shouldGoToMainEarly() {
    try {
      // Waits at most 100 ms for the init thread; on timeout, initExtendIntent runs on this thread
      // and may look up the intent itself if asyncInitDone is still false.
      if (!initLatch.await(100, TimeUnit.MILLISECONDS)) {
        initExtendIntent(); // 异步初始化尚未完成，触发一次解析
      }
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
    // A found reader intent forces the early path whatever the base class decides.
    return extendIntent != null || super.shouldGoToMainEarly();
  }

  @Override
  public final Intent buildMainIntent() {
    Intent intent;
    if (this.extendIntent != null) {
      intent = this.extendIntent;
    } else {
      // Built fresh on each call; an extendIntent is returned as is, without these flags.
      intent = new Intent(this, MainActivity.class);
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
      }
    }
    return intent;
  }

  /**
   * Package-private so the init thread can call it. The finally block releases initLatch even if
   * the lookup throws, so shouldGoToMainEarly waits no more than its 100 ms timeout. Counting down
   * a second time is harmless, because a latch stays at zero.
   */
  final void initExtendIntent() {
    try {
      if (!asyncInitDone) {
        if (ArticleBaseExtendManager.getInstance().isReadApkAvailable(this)) {
          extendIntent = ArticleBaseExtendManager.getInstance().getReadApkIntent(this);
        }
      }
    } finally {
      initLatch.countDown();
    }
  }

  @Override
  public void onStop() {
    super.onStop();
    com.bytedance.ttstat.LaunchTracer.onSplashStop(this);
  }

  @Override
  public StatusBarHelper.Config getImmersedStatusBarConfig() {
    // Transparent status bar with darkStatusText off, neither immersive nor fullscreen.
    StatusBarHelper.Config config =
        new StatusBarHelper.Config().setStatusBarColorRes(R.color.transparent);
    config.darkStatusText = false;
    config.immersive = false;
    config.fullscreen = false;
    return config;
  }
}
