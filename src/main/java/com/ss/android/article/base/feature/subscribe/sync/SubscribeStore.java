/*
 * Holds the subscription list, entry groups, tip flags and listeners, and receives the background
 * threads' answers through a WeakHandler, so list changes are applied in handleMsg.
 * loadSubscribeList stamps each load with a new requestSeq, and handleMsg drops any answer with an
 * older one. This lets a reset or a newer load supersede running threads without cancelling them.
 * Subscribe changes reach onEntryItemChanged either directly or after EntryItemSyncThread or
 * updateSubscribed fetch the full item. Each visible change is announced to the listeners as a
 * SubscribeEvent.
 */
package com.ss.android.article.base.feature.subscribe.sync;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.common.utility.collection.ListenerList;
import com.bytedance.common.utility.collection.WeakHandler;
import com.bytedance.common.utility.compat.EditorCompat;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.feature.app.cache.ArticleCache;
import com.ss.android.article.base.feature.subscribe.model.EntryGroup;
import com.ss.android.article.common.share.entry.EntryItem;
import com.ss.android.article.base.feature.subscribe.model.SubscribeEntry;
import com.ss.android.article.base.feature.subscribe.model.SubscribeEvent;
import com.ss.android.common.CancelableThread;
import com.ss.android.common.util.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public final class SubscribeStore
  implements WeakHandler.MessageCallback
{
  protected Context context;
  protected Handler handler;
  /**
   * False until the first load. That load alone also reads the cache, and refreshIfStale starts it
   * regardless of elapsed time or network.
   */
  private boolean hasFetched = false;
  public List<EntryGroup> groups = new ArrayList<>();
  ListenerList<SubscribeManager.SubscribeListener> listeners;
  public boolean loaded = false;
  public boolean loading = false;
  /**
   * Time of the last network answer without error; 0 until then or after an account reset.
   */
  long lastFetchTime = 0L;
  /**
   * Sequence of the newest load; answers carrying any other sequence are ignored.
   */
  int requestSeq = 0;
  public boolean tipNew = false;
  public boolean tipVisible = false;
  public List<SubscribeEntry> subscribeList = new ArrayList<>();
  String version = null;

  public SubscribeStore(Context context)
  {
    this.context = context.getApplicationContext();
    this.handler = new WeakHandler(this);
    this.listeners = new ListenerList<>();
  }

  public final void clearTip()
  {
    if ((this.tipNew) || (this.tipVisible))
    {
      this.tipVisible = false;
      this.tipNew = false;
    }
  }

  final void dispatch(SubscribeEvent event)
  {
    for (SubscribeManager.SubscribeListener listener : this.listeners)
    {
      if (listener != null)
        listener.onSubscribeEvent(event);
    }
  }

  @Override
  public final void handleMsg(Message message)
  {
    switch (message.what)
    {
    case 1:
    {
      // The groups are replaced only on success (arg1 0); listeners get a type 2 event either way.
      if (message.arg1 == 0)
      {
        EntryGroupResult result = (EntryGroupResult)message.obj;
        this.groups.clear();
        this.groups.addAll(result.groups);
        // Only a non-empty network answer (arg2 2) records the sync time, in AppData and in the
        // app_setting preferences. EntryGroupListThread compares against that time to decide
        // whether the next sync is due.
        if ((!this.groups.isEmpty()) && (message.arg2 == 2))
        {
          AppData appData = AppData.getInstance3();
          appData.lastSyncEntryGroupListTime = System.currentTimeMillis();
          Context appContext = appData.context;
          SharedPreferences.Editor editor = appContext.getSharedPreferences("app_setting", 0).edit();
          editor.putLong("last_sync_entry_group_list_time", appData.lastSyncEntryGroupListTime);
          EditorCompat.apply(editor);
        }
      }
      SubscribeEvent event = new SubscribeEvent();
      event.type = 2;
      dispatch(event);
      break;
    }
    case 2:
      dispatch((SubscribeEvent)message.obj);
      break;
    case 4:
    {
      SubscribeListRequest request;
      if ((message.obj instanceof SubscribeListRequest))
        request = (SubscribeListRequest)message.obj;
      else
        request = null;
      // answers to outdated requests are ignored
      if ((request != null) && (request.sequence == this.requestSeq))
      {
        // Only the network answer ends loading; the cached answer arrives first and leaves loading
        // set.
        if (!request.isLocalData)
          this.loading = false;
        // On an error, listeners get an event created from the error code, and the current list is
        // kept.
        if (message.arg1 > 0)
        {
          dispatch(SubscribeEvent.create(message.arg1));
          break;
        }
        this.loaded = true;
        String previousVersion = this.version;
        if (!request.isLocalData)
          this.lastFetchTime = System.currentTimeMillis();
        // A network answer without refresh keeps the current list and only sends a type 5 event.
        // Cached answers and refreshed network answers replace the list.
        if ((!request.refresh) && (!request.isLocalData))
        {
          SubscribeEvent event = new SubscribeEvent();
          event.type = 5;
          dispatch(event);
        }
        else
        {
          // carry the flags of the current entries over to the new list
          HashMap<String, Boolean> flaggedIds = new HashMap<>();
          // Ids are keyed as strings. Example: if entry 42 was new in the old list and appears in
          // the new one, it gets isNew back.
          if (request.subscribeList != null)
          {
            for (SubscribeEntry entry : this.subscribeList)
            {
              if (entry.isNew)
                flaggedIds.put(String.valueOf(entry.id), Boolean.TRUE);
            }
          }
          this.subscribeList.clear();
          this.version = request.version;
          if (request.subscribeList != null)
          {
            for (SubscribeEntry entry : request.subscribeList)
            {
              if (flaggedIds.containsKey(String.valueOf(entry.id)))
                entry.isNew = true;
            }
            this.subscribeList.addAll(request.subscribeList);
          }
          dispatch(SubscribeEvent.create(0));
        }
        boolean showTip;
        // The tip is shown only when the server flags new items and the version differs from the
        // one held before this answer.
        if ((request.tipNew) && (!AppHelpers.equal(previousVersion, request.version)))
          showTip = true;
        else
          showTip = false;
        // A cached answer never has tipNew set, so it hides the tip. Example: held version a,
        // server answers b with tip_new, so the tip shows; a later refreshed answer still at b
        // hides it again.
        if (this.tipVisible != showTip)
          this.tipVisible = showTip;
      }
      break;
    }
    case 5:
      if ((message.obj instanceof EntryItem))
        onEntryItemChanged((EntryItem)message.obj);
      break;
    default:
      break;
    }
  }

  /**
   * Each call starts a new thread and bumps requestSeq, so earlier threads' answers are ignored.
   * Only the first call ever reads the cache. The current tipVisible is sent as has_tip_new.
   */
  public final void loadSubscribeList(int from)
  {
    this.requestSeq = (1 + this.requestSeq);
    boolean fetchLocal = !this.hasFetched;
    if (!this.hasFetched)
      this.hasFetched = true;
    this.loading = true;
    new SubscribeListThread(this.context, this.handler, this.requestSeq, from, this.version, fetchLocal, this.tipVisible).start();
  }

  /**
   * An unsubscribed item removes its matching entry, tells listeners and clears tipNew once no
   * entry is still new. A subscribed item with full data is added as new at index 0 with tipNew
   * set, unless it is already listed. An item known only by id is loaded by EntryItemSyncThread
   * and posted back here.
   */
  public final void onEntryItemChanged(EntryItem item)
  {
    if (item != null)
    {
      boolean subscribed = item.isSubscribed();
      if (!subscribed)
      {
        boolean removed = false;
        Iterator<SubscribeEntry> iterator = this.subscribeList.iterator();
        while (iterator.hasNext())
        {
          if (item.mId == iterator.next().id)
          {
            iterator.remove();
            removed = true;
            break;
          }
        }
        // An unsubscribe for an id that is not in the list changes nothing.
        if (removed)
        {
          SubscribeEvent event = SubscribeEvent.create(0);
          event.data = item;
          dispatch(event);
          boolean anyFlagged = false;
          for (SubscribeEntry entry : this.subscribeList)
          {
            if (entry.isNew)
            {
              anyFlagged = true;
              break;
            }
          }
          if (!anyFlagged)
            this.tipNew = false;
        }
        return;
      }
      if (!item.isIdOnly())
      {
        for (SubscribeEntry entry : this.subscribeList)
        {
          if (entry.id == item.mId)
            return;
        }
        SubscribeEntry newEntry = new SubscribeEntry(item);
        newEntry.isNew = true;
        newEntry.strValue = item.mDescription;
        this.subscribeList.add(0, newEntry);
        SubscribeEvent event = SubscribeEvent.create(0);
        // extra is set to 1 only on the addition event, which separates it from the removal event
        // sent above.
        event.extra = 1L;
        event.data = item;
        dispatch(event);
        this.tipNew = true;
        return;
      }
      // only the id is known: load the full item first
      long id = item.mId;
      // Without a network, an id-only item is dropped.
      if (NetworkUtils.isNetworkAvailable(this.context))
        new EntryItemSyncThread(this, id, subscribed).start();
    }
  }

  final void refreshIfStale(long interval)
  {
    if (!this.loading)
    {
      long now = System.currentTimeMillis();
      // Loads when nothing was fetched yet, or when more than interval ms have passed and the
      // network is up. Example: interval 1800000 ms, last fetch 31 minutes ago and network up, so
      // a source 0 load starts.
      if (((!this.hasFetched) || (now - this.lastFetchTime > interval)) && ((!this.hasFetched) || (NetworkUtils.isNetworkAvailable(this.context))))
        loadSubscribeList(0);
    }
  }

  public final void updateSubscribed(final long id, boolean subscribed)
  {
    if (id > 0L)
    {
      EntryItem item = EntryItem.optObtain(id);
      // Fetches only when the cached object is missing or disagrees with the wanted state and the
      // network is up. The server's state of the fetched item is what gets stored and posted as
      // message 5.
      if (((item == null) || (item.isSubscribed() != subscribed)) && (NetworkUtils.isNetworkAvailable(this.context)))
      {
        new CancelableThread()
        {
          @Override
          public final void run()
          {
            try
            {
              // The network is checked again on the thread, since it may have dropped after the
              // check above.
              if (NetworkUtils.isNetworkAvailable(SubscribeStore.this.context))
              {
                EntryItem fetched = AppHelpers.fetchEntryItem(id);
                if (fetched != null)
                {
                  ArticleCache.getInstance(SubscribeStore.this.context).setEntrySubscribed(fetched, fetched.isSubscribed());
                  SubscribeStore.this.handler.obtainMessage(5, fetched).sendToTarget();
                }
              }
            }
            catch (Exception e)
            {
              // a failed fetch leaves the item unchanged
            }
          }
        }
        .start();
      }
    }
  }

  public final void loadEntryGroups()
  {
    // Each call starts a fresh thread with a new result; its answers arrive as message 1 in
    // handleMsg.
    new EntryGroupListThread(this.context, this.handler).start();
  }
}
