/*
 * Runs the loads behind an article detail screen: six AsyncLoader instances, each wrapping a
 * LoaderProxy, fetch work off the UI thread (detail from a feed item, detail from the local
 * ArticleCache, detail for an Article, collect state, article info, and an HTML page). Each
 * proxy's doInBackground calls a helper here or a static fetch method, and its onLoaded forwards
 * the result to a DetailLoadListener held only through a WeakReference. The public load methods
 * just enqueue a request on the matching loader, keyed by the caller's string. cancelAll, pauseAll
 * and resumeAll fan the same lifecycle call out to all six loaders, so callers drive them as one
 * unit.
 */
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

public final class ArticleDetailPresenter
{
  /**
   * Built in a field initializer, so it already exists when the constructor body wraps it in
   * articleDetailTaskUnused. The background step asks for detail only when no Article was passed
   * (article == null). The result goes out through onDetailByIdLoaded together with the request
   * key.
   */
  private AsyncLoader.LoaderProxy<String, Article, FeedItem, Void, ArticleDetailModel> articleDetailTask = new AsyncLoader.LoaderProxy()
  {
    @Override
    public final Object doInBackground(Object key, Object articleArg, Object itemArg)
    {
      Article article = (Article)articleArg;
      FeedItem feedItem = (FeedItem)itemArg;
      return buildDetailFromItem(feedItem, article == null);
    }

    @Override
    public final void onLoaded(Object keyArg, Object articleArg, Object itemArg, Object detailArg)
    {
      String key = (String)keyArg;
      Article article = (Article)articleArg;
      ArticleDetailModel detail = (ArticleDetailModel)detailArg;
      DetailLoadListener listener = listenerRef.get();
      if (listener != null)
        listener.onDetailByIdLoaded(key, article, detail);
    }
  };
  /**
   * articleType and loadMore are read by infoTask only when its background step runs, so changes
   * made after loadInfo but before the task executes still take effect.
   */
  public int articleType;
  /**
   * 上下文信息
   */
  Context appContext;
  private int cellType;
  /**
   * Only a weak reference is kept; if the listener has been collected, every onLoaded below drops
   * its result without notice.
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
  /**
   * Each of these loader fields wraps the proxy with the same type parameters. The load methods
   * enqueue work on them, and the lifecycle methods stop, pause or resume all six.
   */
  public AsyncLoader<String, Article, String, Void, ArticleDetailModel> detailByIdTaskUnused;
  private AsyncLoader.LoaderProxy<String, Article, String, Void, ArticleDetailModel> detailByIdTask;
  private AsyncLoader<String, Article, FeedItem, Void, ArticleDetailModel> articleDetailTaskUnused;
  private AsyncLoader<String, Article, FeedItem, Void, ArticleDetailModel> localDetailTaskUnused;
  public String fromKey;
  /**
   * Null after construction; on every HTML fetch it is passed with fromKey to
   * AdUrlHandler.appendRequestHeaders.
   */
  public JSONObject hackHtml;
  public long itemId;
  private AsyncLoader.LoaderProxy<String, Article, FeedItem, Void, ArticleDetailModel> localDetailTask;
  private AsyncLoader.LoaderProxy<String, CommentLoadRequest, Void, Void, Boolean> collectTask;
  private AsyncLoader<String, Long, Void, Void, ImageResult> htmlTaskUnused;
  private AsyncLoader<String, CommentLoadRequest, Void, Void, Boolean> collectTaskUnused;
  private AsyncLoader<String, Article, String, Void, ArticleInfo> infoTaskUnused;
  private AsyncLoader.LoaderProxy<String, Article, String, Void, ArticleInfo> infoTask;
  private AsyncLoader.LoaderProxy<String, Long, Void, Void, ImageResult> htmlTask;

  public ArticleDetailPresenter(String category, String from, long id, DetailLoadListener loadListener, int type)
  {
    // Every proxy must be assigned before the end of the constructor, where each one is wrapped in
    // its AsyncLoader. Results from the local cache go through notifyDetailLoaded, the same
    // callback the cached path in loadDetailById uses.
    localDetailTask = new AsyncLoader.LoaderProxy()
    {
      @Override
      public final Object doInBackground(Object key, Object articleArg, Object itemArg)
      {
        Article article = (Article)articleArg;
        FeedItem feedItem = (FeedItem)itemArg;
        return loadDetailLocal(feedItem, article == null);
      }

      @Override
      public final void onLoaded(Object key, Object articleArg, Object itemArg, Object detailArg)
      {
        Article article = (Article)articleArg;
        FeedItem feedItem = (FeedItem)itemArg;
        ArticleDetailModel detail = (ArticleDetailModel)detailArg;
        notifyDetailLoaded(article, feedItem, detail);
      }
    };
    // Always requests the full detail (detailOnly false) and passes the extra string through. The
    // listener gets onDetailLoaded without the request key.
    detailByIdTask = new AsyncLoader.LoaderProxy()
    {
      @Override
      public final Object doInBackground(Object key, Object articleArg, Object extraArg)
      {
        Article article = (Article)articleArg;
        String extra = (String)extraArg;
        return buildDetailFromId(article, extra);
      }

      @Override
      public final void onLoaded(Object key, Object articleArg, Object extra, Object detailArg)
      {
        Article article = (Article)articleArg;
        ArticleDetailModel detail = (ArticleDetailModel)detailArg;
        DetailLoadListener listener = listenerRef.get();
        if (listener != null)
          listener.onDetailLoaded(article, detail);
      }
    };
    // The Boolean result is unboxed and handed back together with the original request object, so
    // the listener can tell which request the state belongs to.
    collectTask = new AsyncLoader.LoaderProxy()
    {
      @Override
      public final Object doInBackground(Object key, Object requestArg, Object unused)
      {
        CommentLoadRequest request = (CommentLoadRequest)requestArg;
        return CommentLoadTask.fetchComments(appContext, request);
      }

      @Override
      public final void onLoaded(Object key, Object requestArg, Object unused, Object collectedArg)
      {
        CommentLoadRequest request = (CommentLoadRequest)requestArg;
        Boolean collected = (Boolean)collectedArg;
        DetailLoadListener listener = listenerRef.get();
        if (listener != null)
          listener.onCollectStateChanged(request, collected.booleanValue());
      }
    };
    infoTask = new AsyncLoader.LoaderProxy()
    {
      @Override
      public final Object doInBackground(Object key, Object articleArg, Object fromArg)
      {
        Article article = (Article)articleArg;
        String from = (String)fromArg;
        return buildInfo(article, from, articleType, loadMore);
      }

      @Override
      public final void onLoaded(Object key, Object articleArg, Object from, Object infoArg)
      {
        Article article = (Article)articleArg;
        ArticleInfo info = (ArticleInfo)infoArg;
        DetailLoadListener listener = listenerRef.get();
        if (listener != null)
          listener.onInfoLoaded(article, info);
      }
    };
    // The URL serves as the loader key; the group id is not used in the fetch and only travels
    // through to onHtmlLoaded.
    htmlTask = new AsyncLoader.LoaderProxy()
    {
      @Override
      public final Object doInBackground(Object urlArg, Object groupIdArg, Object unused)
      {
        String url = (String)urlArg;
        // The fixed gzip and HTML Accept headers come first; AdUrlHandler then appends its own
        // headers, derived from fromKey and hackHtml.
        List<HttpHeader> headers = new ArrayList<>();
        headers.add(new HttpHeader("Accept-Encoding", "gzip"));
        headers.add(new HttpHeader("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8"));
        AdUrlHandler.appendRequestHeaders(headers, fromKey, hackHtml);
        return AdUrlHandler.fetch(url, headers);
      }

      @Override
      public final void onLoaded(Object urlArg, Object groupIdArg, Object unused, Object resultArg)
      {
        String url = (String)urlArg;
        Long groupId = (Long)groupIdArg;
        ImageResult result = (ImageResult)resultArg;
        DetailLoadListener listener = listenerRef.get();
        if (listener != null)
          listener.onHtmlLoaded(url, groupId.longValue(), result);
      }
    };
    // Uses the application instance, not a caller-supplied Context, so the presenter holds no
    // screen Context.
    appContext = ArticleBaseApplication.getInstance();
    detailStore = ArticleCache.getInstance(appContext);
    // Bound to the main looper, so cached results posted by loadDetailById are delivered on the UI
    // thread.
    mainHandler = new Handler(Looper.getMainLooper());
    cellType = type;
    categoryName = category;
    fromKey = from;
    hackHtml = null;
    itemId = id;
    listenerRef = new WeakReference(loadListener);
    articleDetailTaskUnused = new AsyncLoader(articleDetailTask);
    localDetailTaskUnused = new AsyncLoader(6, 1, localDetailTask);
    detailByIdTaskUnused = new AsyncLoader(6, 2, detailByIdTask);
    htmlTaskUnused = new AsyncLoader(6, 1, htmlTask);
    infoTaskUnused = new AsyncLoader(4, 1, infoTask);
    collectTaskUnused = new AsyncLoader(4, 1, collectTask);
  }

  /**
   * Returns null when the item is null or its groupId is negative; a groupId of 0 is still
   * fetched. Any Throwable from the fetch also yields null, so the listener cannot tell a failure
   * from a missing detail.
   */
  ArticleDetailModel buildDetailFromItem(FeedItem feedItem, boolean detailOnly)
  {
    ArticleDetailModel detail = null;
    if ((feedItem != null) && (feedItem.groupId >= 0L))
    {
      try
      {
        detail = FeedLoadTask.fetchArticleDetail(detailStore, feedItem, detailOnly, null);
      }
      catch (Throwable e)
      {
        StringBuilder message = new StringBuilder();
        message.append("get article detail exception: ");
        message.append(e);
      }
    }
    return detail;
  }

  /**
   * Reads only from ArticleCache. Any Exception turns into a null result, which still reaches the
   * listener through notifyDetailLoaded.
   */
  ArticleDetailModel loadDetailLocal(FeedItem feedItem, boolean detailOnly)
  {
    ArticleDetailModel detail = null;
    try
    {
      detail = detailStore.loadArticleDetail(feedItem, detailOnly);
    }
    catch (Exception e)
    {
    }
    return detail;
  }

  /**
   * Unlike buildDetailFromItem, there is no guard on the input. detailOnly is always false, and a
   * Throwable becomes null.
   */
  ArticleDetailModel buildDetailFromId(Article article, String extra)
  {
    try
    {
      return FeedLoadTask.fetchArticleDetail(detailStore, article, false, extra);
    }
    catch (Throwable e)
    {
      StringBuilder message = new StringBuilder();
      message.append("get article detail exception: ");
      message.append(e);
    }
    return null;
  }

  /**
   * Combines the caller's article and source with state fixed at construction (categoryName,
   * itemId, cellType) and the page and forward flags read from the public fields. A null article
   * or a failed fetch gives null.
   */
  ArticleInfo buildInfo(Article article, String from, int articlePage, boolean forward)
  {
    if (article == null)
      return null;
    String str = categoryName;
    try
    {
      return FeedLoadTask.fetchArticleInfo(detailStore, article, itemId, str, from, cellType, articlePage, forward);
    }
    catch (Throwable e)
    {
    }
    return null;
  }

  /**
   * Stops all six loaders; afterwards the listener receives no further callbacks from requests
   * still queued in them.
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

  public void fetchHtmlPage(String url, long groupId)
  {
    htmlTaskUnused.loadData(url, Long.valueOf(groupId), null, null);
  }

  public void loadCollectState(String key, CommentLoadRequest request)
  {
    collectTaskUnused.loadData(key, request, null, null);
  }

  public void loadDetail(String key, Article article, FeedItem feedItem)
  {
    articleDetailTaskUnused.loadData(key, article, feedItem, null);
  }

  /**
   * Checks the AppHelpers detail cache before touching any loader. Example: a cached detail with a
   * non-null article is returned even when article is null, but if both are null the request falls
   * through to the local-cache loader.
   */
  public void loadDetailById(final String key, final Article article, final FeedItem feedItem)
  {
    final ArticleDetailModel detail = AppHelpers.getCachedDetail(key);
    // a cached detail is used unless both the request and the cached detail lack an article
    if ((detail != null) && ((article != null) || (detail.article != null)))
    {
      // Posted rather than called directly, so the listener always gets onLocalDetailLoaded on the
      // main thread after this method returns, the same as with the loader path.
      mainHandler.post(new Runnable()
      {
        @Override
        public final void run()
        {
          notifyDetailLoaded(article, feedItem, detail);
        }
      });
      return;
    }
    // The feedItem goes to localDetailTask, whose background step reads the ArticleCache with
    // detailOnly set when article is null.
    localDetailTaskUnused.loadData(key, article, feedItem, null);
  }

  public void loadInfo(String key, Article article, String from)
  {
    infoTaskUnused.loadData(key, article, from, null);
  }

  /**
   * Shared by the cached path in loadDetailById and by localDetailTask's onLoaded, so both report
   * through onLocalDetailLoaded.
   */
  void notifyDetailLoaded(Article article, FeedItem feedItem, ArticleDetailModel detail)
  {
    DetailLoadListener listener = listenerRef.get();
    if (listener != null)
      listener.onLocalDetailLoaded(article, feedItem, detail);
  }

  /**
   * Pauses all six loaders; resumeAll is the counterpart.
   */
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

  /**
   * One callback per loader: collect state, the feed-item detail (with key), the Article detail,
   * HTML page, article info and the local or cached detail.
   */
  public static abstract interface DetailLoadListener
  {
    public abstract void onCollectStateChanged(CommentLoadRequest request, boolean collected);

    public abstract void onDetailByIdLoaded(String key, Article article, ArticleDetailModel detail);

    public abstract void onDetailLoaded(Article article, ArticleDetailModel detail);

    public abstract void onHtmlLoaded(String url, long groupId, ImageResult result);

    public abstract void onInfoLoaded(Article article, ArticleInfo info);

    public abstract void onLocalDetailLoaded(Article article, FeedItem feedItem, ArticleDetailModel detail);
  }
}
