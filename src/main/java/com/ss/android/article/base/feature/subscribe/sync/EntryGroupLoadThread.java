/*
 * Reads one group's entries from the article cache on a background thread and posts them to the
 * store's handler as message 2. The message carries a type 4 SubscribeEvent whose data is the list
 * and whose extra is the group id; SubscribeStore.handleMsg hands that event to every listener.
 */
package com.ss.android.article.base.feature.subscribe.sync;

import com.ss.android.article.base.feature.app.cache.ArticleCache;
import com.ss.android.article.common.share.entry.EntryItem;
import com.ss.android.article.base.feature.subscribe.model.SubscribeEvent;
import com.ss.android.common.CancelableThread;

import java.util.List;

public final class EntryGroupLoadThread extends CancelableThread
{
  private long groupId;
  private SubscribeStore store;

  public EntryGroupLoadThread(SubscribeStore store, long groupId)
  {
    this.store = store;
    this.groupId = groupId;
  }

  @Override
  public final void run()
  {
    List<EntryItem> items = ArticleCache.getInstance(this.store.context).queryEntryGroup(this.groupId);
    SubscribeEvent event = new SubscribeEvent();
    event.type = 4;
    event.data = items;
    event.extra = this.groupId;
    this.store.handler.obtainMessage(2, 0, 0, event).sendToTarget();
  }
}
