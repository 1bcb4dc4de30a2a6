/*
 * Applies a subscribe or unsubscribe of one entry on a background thread. A cached item is updated
 * in place; otherwise, when the network is up, the item is fetched. Either way, the stored flag is
 * written to the cache and the item is posted as message 5, which calls onEntryItemChanged.
 */
package com.ss.android.article.base.feature.subscribe.sync;

import com.ss.android.common.util.AppHelpers;

import com.ss.android.article.base.feature.app.cache.ArticleCache;
import com.ss.android.article.common.share.entry.EntryItem;
import com.ss.android.common.CancelableThread;
import com.ss.android.common.util.NetworkUtils;

final class EntryItemSyncThread extends CancelableThread
{
  private long id;
  private boolean subscribed;
  private SubscribeStore store;

  EntryItemSyncThread(SubscribeStore store, long id, boolean subscribed)
  {
    this.store = store;
    this.id = id;
    this.subscribed = subscribed;
  }

  @Override
  public final void run()
  {
    try
    {
      ArticleCache cache = ArticleCache.getInstance(this.store.context);
      EntryItem item = cache.queryEntryItem(this.id);
      if (item != null)
      {
        item.setSubscribed(this.subscribed);
        cache.setEntrySubscribed(item, item.isSubscribed());
        this.store.handler.obtainMessage(5, item).sendToTarget();
      }
      else if (NetworkUtils.isNetworkAvailable(this.store.context))
      {
        // A fetched item keeps the server's subscribed state; the requested flag is not applied to
        // it.
        EntryItem fetched = AppHelpers.fetchEntryItem(this.id);
        if (fetched != null)
        {
          cache.setEntrySubscribed(fetched, fetched.isSubscribed());
          this.store.handler.obtainMessage(5, fetched).sendToTarget();
        }
      }
    }
    catch (Exception e)
    {
      // a failed lookup leaves the item unchanged
    }
  }
}
