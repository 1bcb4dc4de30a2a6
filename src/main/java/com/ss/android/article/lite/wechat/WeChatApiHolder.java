/*
 * Supplies one lazily built ActivityAppData per process through double-checked locking on the
 * class. The volatile field makes the assignment visible to callers that skip the lock.
 * Construction passes in the application, the app config and MainActivity. Inside the lock the
 * code then sets the A/B test version, attaches the application, runs post-init and installs the
 * group JSON creator.
 */
package com.ss.android.article.lite.wechat;

import com.ss.android.abtest.AbTestManager;
import com.ss.android.article.base.app.ActivityAppData;
import com.ss.android.article.base.feature.app.GroupJsonCreator;
import com.ss.android.article.lite.ArticleApplication;
import com.ss.android.article.lite.activity.MainActivity;
import com.ss.android.common.AppConstants;
import com.ss.android.common.app.BaseApplication;
import com.ss.android.common.util.json.JsonArticleParser;
import com.ss.android.newmedia.ItemProvider;
import com.ss.android.newmedia.AppDataBase;
import com.ss.android.profiler.Profiler;

public class WeChatApiHolder implements ItemProvider<ActivityAppData> {
  private static volatile ActivityAppData apiInstance;

  @Override
  public final ActivityAppData get() {
    return getOrCreateApi();
  }

  private static ActivityAppData getOrCreateApi() {
    if (apiInstance == null) {
      synchronized (WeChatApiHolder.class) {
        // The second check inside the lock stops two threads that both saw null from building two
        // instances.
        if (apiInstance == null) {
          ActivityAppData appData =
              new ActivityAppData(
                  ArticleApplication.getInstance(),
                  AppConstants.appConfig,
                  "YOUR_WECHAT_APP_ID",
                  MainActivity.class);
          apiInstance = appData;
          BaseApplication app = ArticleApplication.getInstance();
          Profiler profiler1 = Profiler.instance;
          Profiler.toggle();
          AbTestManager.setAppVersion(appData.appVersion);
          appData.attachApplication(app);
          appData.postInit();
          JsonArticleParser.setGroupCreator(GroupJsonCreator.getInstance());
          Profiler profiler2 = Profiler.instance;
          Profiler.toggle();
        }
      }
    }
    return apiInstance;
  }
}
