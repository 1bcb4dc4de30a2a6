package com.ss.android.article.base.feature.detail.presenter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ss.android.common.util.AppHelpers;

import com.ss.android.article.base.app.ArticleBaseApplication;
import com.ss.android.article.base.feature.app.cache.ArticleCache;
import com.ss.android.article.base.feature.detail.model.ArticleDetailModel;
import com.ss.android.article.base.feature.detail.model.ArticleInfo;
import com.ss.android.article.base.feature.feed.presenter.FeedLoadTask;
import com.ss.android.article.base.feature.model.Article;
import com.ss.android.common.loader.AsyncLoader;
import com.ss.android.http.legacy.Header;
import com.ss.android.http.legacy.HttpHeader;
import com.ss.android.model.FeedItem;
import com.ss.android.newmedia.net.ImageResult;
import com.ss.android.newmedia.util.AdUrlHandler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Runs detail, info, comment-state and HTML loads on background loaders and hands each result to a
 * listener held only weakly, so a listener that has been collected silently receives nothing.
 */
public final class ArticleDetailPresenter
{
  /**
   * Loads a detail from a feed item; its result goes to onDetailByIdLoaded together with the
   * request key.
   */
  private AsyncLoader.LoaderProxy<String, Article, FeedItem, Void, ArticleDetailModel> articleDetailTask = new AsyncLoader.LoaderProxy()
  {
    @Override
    public final Object doInBackground(Object paramString, Object paramArticle, Object paramFeedItem)
    {
      Article localArticle = (Article)paramArticle;
      FeedItem localFeedItem = (FeedItem)paramFeedItem;
      // A null article asks the fetch for the full detail; a non-null one passes false.
      return buildDetailFromItem(localFeedItem, localArticle == null);
    }

    @Override
    public final void onLoaded(Object paramString1, Object paramArticle, Object paramFeedItem, Object paramObject2)
    {
      String localKey = (String)paramString1;
      Article localArticle = (Article)paramArticle;
      ArticleDetailModel localArticleDetailModel = (ArticleDetailModel)paramObject2;
      DetailLoadListener localDetailLoadListener = listenerRef.get();
      if (localDetailLoadListener != null)
        localDetailLoadListener.onDetailByIdLoaded(localKey, localArticle, localArticleDetailModel);
    }
  };
  public int articleType;
  /**
   * 上下文信息
   */
  Context appContext;
  private int cellType;
  /**
   * Weak so that pending loads do not keep the listener alive; every callback re-reads it and
   * skips when it is null.
   */
  WeakReference<DetailLoadListener> listenerRef;
  public boolean loadMore;
  /**
   * 主界面消息队列...UI线程
   */
  private Handler mainHandler;
  /**
   * 类目名称
   */
  private String categoryName;
  private ArticleCache detailStore;
  public AsyncLoader<String, Article, String, Void, ArticleDetailModel> detailByIdTaskUnused;
  private AsyncLoader.LoaderProxy<String, Article, String, Void, ArticleDetailModel> detailByIdTask;
  private AsyncLoader<String, Article, FeedItem, Void, ArticleDetailModel> articleDetailTaskUnused;
  private AsyncLoader<String, Article, FeedItem, Void, ArticleDetailModel> localDetailTaskUnused;
  public String fromKey;
  public JSONObject hackHtml;
  public long itemId;
  private AsyncLoader.LoaderProxy<String, Article, FeedItem, Void, ArticleDetailModel> localDetailTask;
  private AsyncLoader.LoaderProxy<String, CommentLoadRequest, Void, Void, Boolean> collectTask;
  private AsyncLoader<String, Long, Void, Void, ImageResult> htmlTaskUnused;
  private AsyncLoader<String, CommentLoadRequest, Void, Void, Boolean> collectTaskUnused;
  private AsyncLoader<String, Article, String, Void, ArticleInfo> infoTaskUnused;
  private AsyncLoader.LoaderProxy<String, Article, String, Void, ArticleInfo> infoTask;
  private AsyncLoader.LoaderProxy<String, Long, Void, Void, ImageResult> htmlTask;

  public ArticleDetailPresenter(String paramString1, String paramString2, long paramLong, DetailLoadListener paramDetailLoadListener, int paramInt)
  {
    // Loads a detail from the local store only; its result is reported through notifyDetailLoaded,
    // the same path as a cached hit in loadDetailById.
    localDetailTask = new AsyncLoader.LoaderProxy()
    {
      @Override
      public final Object doInBackground(Object paramAnonymousString, Object paramAnonymousArticle, Object paramAnonymousFeedItem)
      {
        Article localArticle = (Article)paramAnonymousArticle;
        FeedItem localFeedItem = (FeedItem)paramAnonymousFeedItem;
        return loadDetailLocal(localFeedItem, localArticle == null);
      }

      @Override
      public final void onLoaded(Object paramAnonymousString, Object paramAnonymousArticle, Object paramAnonymousFeedItem, Object paramAnonymousArticleDetailModel)
      {
        Article localArticle = (Article)paramAnonymousArticle;
        FeedItem localFeedItem = (FeedItem)paramAnonymousFeedItem;
        ArticleDetailModel localArticleDetailModel = (ArticleDetailModel)paramAnonymousArticleDetailModel;
        notifyDetailLoaded(localArticle, localFeedItem, localArticleDetailModel);
      }
    };
    // Loads a detail by article and string; its result goes to onDetailLoaded.
    detailByIdTask = new AsyncLoader.LoaderProxy()
    {
      @Override
      public final Object doInBackground(Object paramAnonymousString1, Object paramAnonymousArticle, Object paramAnonymousString2)
      {
        Article localArticle = (Article)paramAnonymousArticle;
        String localString = (String)paramAnonymousString2;
        return buildDetailFromId(localArticle, localString);
      }

      @Override
      public final void onLoaded(Object paramAnonymousString1, Object paramAnonymousArticle, Object paramAnonymousString2, Object paramAnonymousArticleDetailModel)
      {
        Article localArticle = (Article)paramAnonymousArticle;
        ArticleDetailModel localArticleDetailModel = (ArticleDetailModel)paramAnonymousArticleDetailModel;
        DetailLoadListener localDetailLoadListener = listenerRef.get();
        if (localDetailLoadListener != null)
          localDetailLoadListener.onDetailLoaded(localArticle, localArticleDetailModel);
      }
    };
    collectTask = new AsyncLoader.LoaderProxy()
    {
      @Override
      public final Object doInBackground(Object paramAnonymousString, Object paramAnonymousCommentLoadRequest, Object paramAnonymousVoid)
      {
        CommentLoadRequest localCommentLoadRequest = (CommentLoadRequest)paramAnonymousCommentLoadRequest;
        return CommentLoadTask.fetchComments(appContext, localCommentLoadRequest);
      }

      @Override
      public final void onLoaded(Object paramAnonymousString, Object paramAnonymousCommentLoadRequest, Object paramAnonymousVoid, Object paramAnonymousBoolean)
      {
        CommentLoadRequest localCommentLoadRequest = (CommentLoadRequest)paramAnonymousCommentLoadRequest;
        Boolean localBoolean = (Boolean)paramAnonymousBoolean;
        DetailLoadListener localDetailLoadListener = listenerRef.get();
        if (localDetailLoadListener != null)
          localDetailLoadListener.onCollectStateChanged(localCommentLoadRequest, localBoolean.booleanValue());
      }
    };
    infoTask = new AsyncLoader.LoaderProxy()
    {
      @Override
      public final Object doInBackground(Object paramAnonymousString1, Object paramAnonymousArticle, Object paramAnonymousString2)
      {
        Article localArticle = (Article)paramAnonymousArticle;
        String localString = (String)paramAnonymousString2;
        // articleType and loadMore are read when the task runs, not when it is queued, so later
        // writes to these public fields affect loads already waiting.
        return buildInfo(localArticle, localString, articleType, loadMore);
      }

      @Override
      public final void onLoaded(Object paramAnonymousString1, Object paramAnonymousArticle, Object paramAnonymousString2, Object paramAnonymousArticleInfo)
      {
        Article localArticle = (Article)paramAnonymousArticle;
        ArticleInfo localArticleInfo = (ArticleInfo)paramAnonymousArticleInfo;
        DetailLoadListener localDetailLoadListener = listenerRef.get();
        if (localDetailLoadListener != null)
          localDetailLoadListener.onInfoLoaded(localArticle, localArticleInfo);
      }
    };
    // Fetches a page for a URL with gzip and HTML Accept headers; fromKey and hackHtml are read
    // when the task runs.
    htmlTask = new AsyncLoader.LoaderProxy()
    {
      @Override
      public final Object doInBackground(Object paramAnonymousString, Object paramAnonymousLong, Object paramAnonymousVoid)
      {
        String localUrl = (String)paramAnonymousString;
        List<HttpHeader> localHeaders = new ArrayList<>();
        localHeaders.add(new HttpHeader("Accept-Encoding", "gzip"));
        localHeaders.add(new HttpHeader("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8"));
        // Runs after the two default headers are added, so it appends to them rather than starting
        // an empty list.
        AdUrlHandler.appendRequestHeaders(localHeaders, fromKey, hackHtml);
        return AdUrlHandler.fetch(localUrl, localHeaders);
      }

      @Override
      public final void onLoaded(Object paramAnonymousString, Object paramAnonymousLong, Object paramAnonymousVoid, Object paramAnonymousImageResult)
      {
        String localUrl = (String)paramAnonymousString;
        Long localLong = (Long)paramAnonymousLong;
        ImageResult localImageResult = (ImageResult)paramAnonymousImageResult;
        DetailLoadListener localDetailLoadListener = listenerRef.get();
        if (localDetailLoadListener != null)
          localDetailLoadListener.onHtmlLoaded(localUrl, localLong.longValue(), localImageResult);
      }
    };
    // The application context is used rather than a caller's context, so this presenter does not
    // hold an activity.
    appContext = ArticleBaseApplication.getInstance();
    detailStore = ArticleCache.getInstance(appContext);
    // Bound to the main looper, so runnables posted here run on the UI thread whatever thread
    // called.
    mainHandler = new Handler(Looper.getMainLooper());
    cellType = paramInt;
    categoryName = paramString1;
    fromKey = paramString2;
    hackHtml = null;
    itemId = paramLong;
    listenerRef = new WeakReference(paramDetailLoadListener);
    // This loader uses default settings while the others get explicit pairs such as (6, 1); only
    // detailByIdTaskUnused uses 2 for its second value.
    articleDetailTaskUnused = new AsyncLoader(articleDetailTask);
    localDetailTaskUnused = new AsyncLoader(6, 1, localDetailTask);
    detailByIdTaskUnused = new AsyncLoader(6, 2, detailByIdTask);
    htmlTaskUnused = new AsyncLoader(6, 1, htmlTask);
    infoTaskUnused = new AsyncLoader(4, 1, infoTask);
    collectTaskUnused = new AsyncLoader(4, 1, collectTask);
  }

  /**
   * Returns null for a null item, a negative groupId or any throwable; callers cannot tell these
   * cases apart.
   */
  ArticleDetailModel buildDetailFromItem(FeedItem paramFeedItem, boolean paramBoolean)
  {
    ArticleDetailModel localArticleDetailModel = null;
    if ((paramFeedItem != null) && (paramFeedItem.groupId >= 0L))
    {
      try
      {
        localArticleDetailModel = FeedLoadTask.fetchArticleDetail(detailStore, paramFeedItem, paramBoolean, null);
      }
      catch (Throwable localThrowable)
      {
        // The message is built but never written anywhere, so the failure is swallowed.
        StringBuilder localStringBuilder = new StringBuilder();
        localStringBuilder.append("get article detail exception: ");
        localStringBuilder.append(localThrowable);
      }
    }
    return localArticleDetailModel;
  }

  /**
   * Any exception from the store gives null, the same result as nothing being stored.
   */
  ArticleDetailModel loadDetailLocal(FeedItem paramFeedItem, boolean paramBoolean)
  {
    ArticleDetailModel localArticleDetailModel = null;
    try
    {
      localArticleDetailModel = detailStore.loadArticleDetail(paramFeedItem, paramBoolean);
    }
    catch (Exception localException)
    {
    }
    return localArticleDetailModel;
  }

  ArticleDetailModel buildDetailFromId(Article paramArticle, String paramString)
  {
    try
    {
      return FeedLoadTask.fetchArticleDetail(detailStore, paramArticle, false, paramString);
    }
    catch (Throwable localThrowable)
    {
      StringBuilder localStringBuilder = new StringBuilder();
      localStringBuilder.append("get article detail exception: ");
      localStringBuilder.append(localThrowable);
    }
    return null;
  }

  /**
   * Returns null without a fetch when the article is null, and also when the fetch throws.
   */
  ArticleInfo buildInfo(Article paramArticle, String paramString, int paramInt, boolean paramBoolean)
  {
    if (paramArticle == null)
      return null;
    String str = categoryName;
    try
    {
      return FeedLoadTask.fetchArticleInfo(detailStore, paramArticle, itemId, str, paramString, cellType, paramInt, paramBoolean);
    }
    catch (Throwable localThrowable)
    {
    }
    return null;
  }

  /**
   * Each loader is null-checked although the constructor always assigns all six.
   */
  public void cancelAll()
  {
    if (localDetailTaskUnused != null)
      localDetailTaskUnused.stop();
    if (articleDetailTaskUnused != null)
      articleDetailTaskUnused.stop();
    if (detailByIdTaskUnused != null)
      detailByIdTaskUnused.stop();
    if (collectTaskUnused != null)
      collectTaskUnused.stop();
    if (infoTaskUnused != null)
      infoTaskUnused.stop();
    if (htmlTaskUnused != null)
      htmlTaskUnused.stop();
  }

  public void fetchHtmlPage(String paramString, long paramLong)
  {
    htmlTaskUnused.loadData(paramString, Long.valueOf(paramLong), null, null);
  }

  public void loadCollectState(String paramString, CommentLoadRequest paramCommentLoadRequest)
  {
    collectTaskUnused.loadData(paramString, paramCommentLoadRequest, null, null);
  }

  public void loadDetail(String paramString, Article paramArticle, FeedItem paramFeedItem)
  {
    articleDetailTaskUnused.loadData(paramString, paramArticle, paramFeedItem, null);
  }

  /**
   * Looks for a ready detail first and only queues a local-store load when none can be used.
   */
  public void loadDetailById(final String key, final Article paramArticle, final FeedItem paramFeedItem)
  {
    final ArticleDetailModel localArticleDetailModel = AppHelpers.getCachedDetail(key);
    // a cached detail is used unless both the request and the cached detail lack an article
    if ((localArticleDetailModel != null) && ((paramArticle != null) || (localArticleDetailModel.article != null)))
    {
      // Posted instead of called directly, so the listener is always notified asynchronously on
      // the UI thread, as with a loader result.
      mainHandler.post(new Runnable()
      {
        @Override
        public final void run()
        {
          notifyDetailLoaded(paramArticle, paramFeedItem, localArticleDetailModel);
        }
      });
      return;
    }
    localDetailTaskUnused.loadData(key, paramArticle, paramFeedItem, null);
  }

  public void loadInfo(String paramString1, Article paramArticle, String paramString2)
  {
    infoTaskUnused.loadData(paramString1, paramArticle, paramString2, null);
  }

  /**
   * Used both for cached hits and for local-store results, so both arrive through
   * onLocalDetailLoaded.
   */
  void notifyDetailLoaded(Article paramArticle, FeedItem paramFeedItem, ArticleDetailModel paramArticleDetailModel)
  {
    DetailLoadListener localDetailLoadListener = listenerRef.get();
    if (localDetailLoadListener != null)
      localDetailLoadListener.onLocalDetailLoaded(paramArticle, paramFeedItem, paramArticleDetailModel);
  }

  public void pauseAll()
  {
    if (localDetailTaskUnused != null)
      localDetailTaskUnused.pause();
    if (articleDetailTaskUnused != null)
      articleDetailTaskUnused.pause();
    if (detailByIdTaskUnused != null)
      detailByIdTaskUnused.pause();
    if (collectTaskUnused != null)
      collectTaskUnused.pause();
    if (infoTaskUnused != null)
      infoTaskUnused.pause();
    if (htmlTaskUnused != null)
      htmlTaskUnused.pause();
  }

  public void resumeAll()
  {
    if (localDetailTaskUnused != null)
      localDetailTaskUnused.resume();
    if (articleDetailTaskUnused != null)
      articleDetailTaskUnused.resume();
    if (detailByIdTaskUnused != null)
      detailByIdTaskUnused.resume();
    if (collectTaskUnused != null)
      collectTaskUnused.resume();
    if (infoTaskUnused != null)
      infoTaskUnused.resume();
    if (htmlTaskUnused != null)
      htmlTaskUnused.resume();
  }

  public static abstract interface DetailLoadListener
  {
    public abstract void onCollectStateChanged(CommentLoadRequest paramCommentLoadRequest, boolean paramBoolean);

    public abstract void onDetailByIdLoaded(String paramString, Article paramArticle, ArticleDetailModel paramArticleDetailModel);

    public abstract void onDetailLoaded(Article paramArticle, ArticleDetailModel paramArticleDetailModel);

    public abstract void onHtmlLoaded(String paramString, long paramLong, ImageResult paramImageResult);

    public abstract void onInfoLoaded(Article paramArticle, ArticleInfo paramArticleInfo);

    public abstract void onLocalDetailLoaded(Article paramArticle, FeedItem paramFeedItem, ArticleDetailModel paramArticleDetailModel);
  }
}
