/*
 * Loads the entry group list on a background thread, first from the article cache and then, when
 * needed, from the entry list API. Each outcome is posted to the handler as message 1, carrying
 * one shared EntryGroupResult. arg1 is 0 for success or 1 for failure, and arg2 is 1 for a cached
 * answer or 2 for a network answer. Whether a network sync is due is fixed in the constructor and
 * read by run after the cache step.
 */
package com.ss.android.article.base.feature.subscribe.sync;

import android.content.Context;
import android.os.Handler;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.article.common.util.ErrorCodeResolver;
import com.ss.android.account.AccountManager2;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.feature.app.config.ApiUrls;
import com.ss.android.article.base.feature.app.cache.ArticleCache;
import com.ss.android.article.base.feature.subscribe.model.EntryGroup;
import com.ss.android.common.CancelableThread;
import com.ss.android.common.util.NetworkUtils;

import java.util.List;

import org.json.JSONObject;

final class EntryGroupListThread extends CancelableThread
{
  private final Context context;
  private final Handler handler;
  private final boolean syncDue;
  private EntryGroupResult result;

  public EntryGroupListThread(Context context, Handler handler)
  {
    super("EntryGroupListThread");
    this.context = context.getApplicationContext();
    this.handler = handler;
    this.result = new EntryGroupResult();
    AppData appData = AppData.getInstance3();
    // Example: with syncIntervalSeconds 600, a sync is due once more than 600000 ms have passed
    // since lastSyncEntryGroupListTime. It is decided here, so a delay before start does not
    // change it.
    this.syncDue = (System.currentTimeMillis() - appData.lastSyncEntryGroupListTime > 1000L * appData.syncIntervalSeconds);
  }

  /**
   * Returns false only when the cache query throws, so an empty or null list still counts as
   * success.
   */
  private static boolean loadLocal(Context context, EntryGroupResult result)
  {
    boolean success = false;
    try
    {
      ArticleCache cache = ArticleCache.getInstance(context);
      boolean loggedIn = AccountManager2.getInstance().isLogin;
      result.groups = cache.queryEntryGroupList();
      success = true;
    }
    catch (Exception e)
    {
      // a failed cache read is reported to the caller as false
    }
    return success;
  }

  /**
   * Returns true only when a non-empty response parses and passes isApiSuccess, and groups is then
   * replaced by the parsed data array. Any exception, bad JSON included, goes to ErrorCodeResolver
   * and yields false with groups left unchanged.
   */
  private static boolean loadRemote(Context context, EntryGroupResult result)
  {
    boolean success = false;
    try
    {
      String response = NetworkUtils.executeGet(204800, ApiUrls.EntryListUrl);
      if ((response != null) && (response.length() != 0))
      {
        JSONObject json = new JSONObject(response);
        if (isApiSuccess(json))
        {
          result.groups = AppHelpers.entryGroups(json.optJSONArray("data"));
          success = true;
        }
      }
    }
    catch (Exception e)
    {
      ErrorCodeResolver.resolve(context, e);
    }
    return success;
  }

  @Override
  public final void run()
  {
    int remoteError = 0;
    boolean localSent;
    boolean sent;
    if (this.result.fetchLocal)
    {
      // Only a non-empty cached list is posted, so listeners are not handed an empty list before
      // the network answers.
      int localError = loadLocal(this.context, this.result) ? 0 : 1;
      if ((this.result.groups != null) && (this.result.groups.size() > 0))
      {
        this.handler.obtainMessage(1, localError, 1, this.result).sendToTarget();
        localSent = true;
        sent = true;
      }
      else
      {
        localSent = false;
        sent = false;
      }
    }
    else
    {
      localSent = false;
      sent = false;
    }
    // cached groups are enough until the sync interval has passed
    if ((!this.syncDue) && (localSent))
      this.result.fetchRemote = false;
    // fetchRemote starts true, so the network is skipped only when the cache produced a list and
    // the sync is not yet due.
    if (this.result.fetchRemote)
    {
      if (loadRemote(this.context, this.result))
      {
        // Only a successful, non-empty network list is written back to the cache. The message is
        // sent either way, with arg1 1 on failure.
        if ((this.result.groups != null) && (this.result.groups.size() > 0))
        {
          ArticleCache cache = ArticleCache.getInstance(this.context);
          List<EntryGroup> groups = this.result.groups;
          boolean loggedIn = AccountManager2.getInstance().isLogin;
          cache.insertEntryGroupList(groups);
        }
      }
      else
      {
        remoteError = 1;
      }
      this.handler.obtainMessage(1, remoteError, 2, this.result).sendToTarget();
      sent = true;
    }
    if (!sent)
      this.handler.obtainMessage(1, 1, 1, this.result).sendToTarget();
  }
}
