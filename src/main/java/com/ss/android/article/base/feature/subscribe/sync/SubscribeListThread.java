/*
 * Loads the subscription list on a background thread and posts each answer to the handler as
 * message 4, with the error in arg1 and 1 or 2 in arg2 for a cached or network answer. run may
 * first empty the cache. It then sends a copy of the request filled from the cache, then a
 * separate copy filled from the network, so two answers can share one sequence number. The cached
 * version is sent to the server when the caller gave none.
 */
package com.ss.android.article.base.feature.subscribe.sync;

import android.content.Context;
import android.os.Handler;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.article.common.util.ErrorCodeResolver;
import com.ss.android.article.base.feature.app.config.ApiUrls;
import com.ss.android.article.base.feature.app.cache.ArticleCache;
import com.ss.android.article.base.feature.subscribe.model.SubscribeEntry;
import com.ss.android.common.CancelableThread;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.UrlBuilder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

final class SubscribeListThread extends CancelableThread
{
  private final Context context;
  private final Handler handler;
  private SubscribeListRequest request;

  public SubscribeListThread(Context context, Handler handler, int sequence, int from, String version, boolean fetchLocal, boolean hasTipNew)
  {
    super("SubscribeListThread");
    this.context = context.getApplicationContext();
    this.handler = handler;
    this.request = new SubscribeListRequest(sequence, from, version, fetchLocal, hasTipNew);
  }

  /**
   * Returns 0 on success, 18 when the response is empty or fails isApiSuccess, or the code
   * ErrorCodeResolver gives for an exception. subscribeList must be set before the call, since
   * entries are appended to it.
   */
  private static int fetch(Context context, SubscribeListRequest request)
  {
    int error = 18;
    try
    {
      UrlBuilder urlBuilder = new UrlBuilder(ApiUrls.EntrySubscriptionListUrl);
      // Values up to 1 pass as they are; anything larger, such as 4, is sent as 1.
      urlBuilder.addParam("req_type", (request.from <= 1) ? request.from : 1);
      if (!AppHelpers.isEmpty(request.requestVersion))
        urlBuilder.addParam("version", request.requestVersion);
      if (request.hasTipNew)
        urlBuilder.addParam("has_tip_new", 1);
      String response = NetworkUtils.executeGet(204800, urlBuilder.build());
      if ((response != null) && (response.length() != 0))
      {
        JSONObject json = new JSONObject(response);
        if (isApiSuccess(json))
        {
          JSONObject data = json.optJSONObject("data");
          if (data != null)
          {
            List<SubscribeEntry> entries = AppHelpers.subscribeEntries(data.optJSONArray("data"));
            request.subscribeList.addAll(entries);
            request.version = data.optString("version");
          }
          request.tipNew = optBoolean(data, "tip_new", false);
          request.refresh = optBoolean(data, "refresh", false);
          // Only a list the server marks as refreshed replaces the cached one, stored together
          // with its new version.
          if (request.refresh)
            ArticleCache.getInstance(context).insertSubscribeList(request.subscribeList, request.version);
          error = 0;
        }
      }
    }
    catch (Exception e)
    {
      error = ErrorCodeResolver.resolve(context, e);
    }
    return error;
  }

  @Override
  public final void run()
  {
    // Source 4 is the reload SubscribeManager starts after a login change, so the old account's
    // cached list is cleared before it can be read.
    if (this.request.from == 4)
      ArticleCache.getInstance(this.context).clearSubscribe();
    String localVersion = null;
    if (this.request.fetchLocal)
    {
      SubscribeListRequest localRequest = new SubscribeListRequest(this.request);
      localRequest.subscribeList = new ArrayList<>();
      Context context = this.context;
      // querySubscribeList returns the cached version through this one-element array.
      String[] versionHolder = new String[1];
      ArticleCache.getInstance(context).querySubscribeList(localRequest.subscribeList, versionHolder);
      localRequest.version = versionHolder[0];
      localRequest.error = 0;
      localRequest.isLocalData = true;
      localVersion = localRequest.version;
      // The cached answer is always reported with error 0, even when the cache holds no entries.
      this.handler.obtainMessage(4, localRequest.error, 1, localRequest).sendToTarget();
    }
    if (this.request.fetchRemote)
    {
      SubscribeListRequest remoteRequest = new SubscribeListRequest(this.request);
      // Example: the cache holds version v2 and the caller passed none, so the server is asked
      // with version v2.
      if ((!AppHelpers.isEmpty(localVersion)) && (AppHelpers.isEmpty(remoteRequest.requestVersion)))
        remoteRequest.requestVersion = localVersion;
      if (!NetworkUtils.isNetworkAvailable(this.context))
      {
        // With no network, the answer carries error 12 and a null list, and fetch is not called.
        remoteRequest.error = 12;
        this.handler.obtainMessage(4, remoteRequest.error, 2, remoteRequest).sendToTarget();
      }
      else
      {
        remoteRequest.subscribeList = new ArrayList<>();
        int error = fetch(this.context, remoteRequest);
        remoteRequest.error = error;
        remoteRequest.isLocalData = false;
        this.handler.obtainMessage(4, remoteRequest.error, 2, remoteRequest).sendToTarget();
      }
    }
  }
}
