/*
 * Gives the app one entry point to the subscription state held by a SubscribeStore. getInstance
 * builds the singleton lazily from AppData's context. An account listener resets the store and
 * reloads with source 4 whenever a successful account refresh shows the login state has changed.
 * Most public methods check that they run on the main looper before reading the store's list,
 * starting loads or changing its tip flags.
 */
package com.ss.android.article.base.feature.subscribe.sync;

import android.content.Context;
import android.os.Looper;

import com.bytedance.common.utility.Logger;
import com.ss.android.account.AccountManager2;
import com.ss.android.account.listener.AccountListener;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.feature.app.cache.ArticleCache;
import com.ss.android.article.common.share.entry.EntryItem;
import com.ss.android.article.base.feature.subscribe.model.SubscribeEntry;
import com.ss.android.article.base.feature.subscribe.model.SubscribeEvent;

import java.util.ArrayList;
import java.util.List;

public final class SubscribeManager
{
  private static SubscribeManager instance;
  AccountManager2 accountManager;
  private AccountListener accountListener;
  public Context context;
  /**
   * Login state last seen, compared on each account refresh to detect a change.
   */
  boolean loggedIn;
  public SubscribeStore store;

  private SubscribeManager(Context context)
  {
    this.context = context.getApplicationContext();
    this.accountManager = AccountManager2.getInstance();
    this.store = new SubscribeStore(this.context);
    this.loggedIn = this.accountManager.isLogin;
    if (Logger.debug())
      new StringBuilder("initial login status: ").append(this.accountManager.isLogin);
    if (this.accountListener == null)
    {
      this.accountListener = new AccountListener()
      {
        @Override
        public final void onAccountRefresh(boolean success, int code)
        {
          if ((success) && (SubscribeManager.this.loggedIn != SubscribeManager.this.accountManager.isLogin))
          {
            if (Logger.debug())
              new StringBuilder("login changed: ").append(SubscribeManager.this.accountManager.isLogin);
            EntryItem.clearAllSubscribeFlag();
            SubscribeManager.this.loggedIn = SubscribeManager.this.accountManager.isLogin;
            // drop everything loaded for the previous account and reload
            SubscribeStore store = SubscribeManager.this.store;
            // Raising requestSeq makes handleMsg ignore answers from loads started for the
            // previous account.
            store.requestSeq = (1 + store.requestSeq);
            store.loading = false;
            store.loaded = false;
            store.lastFetchTime = 0L;
            store.subscribeList.clear();
            store.version = null;
            if (store.tipVisible)
              store.tipVisible = false;
            store.dispatch(SubscribeEvent.create(0));
            // Source 4 makes SubscribeListThread clear the cache before reading it.
            store.loadSubscribeList(4);
          }
        }
      };
      this.accountManager.addAccountListener(this.accountListener);
    }
  }

  /**
   * Throws rather than returning a flag, so any caller off the main looper fails at once.
   */
  public static void checkMainThread()
  {
    if (Looper.myLooper() != Looper.getMainLooper())
      throw new IllegalStateException("All methods of SubscribeManager must be called in UI Thread");
  }

  /**
   * If init was never called, tries it with AppData's context. Any failure there is swallowed and
   * reported as an IllegalStateException, so callers get either the instance or that exception.
   */
  public static synchronized SubscribeManager getInstance()
  {
    if (instance == null)
    {
      try
      {
        init(AppData.getInstance3().getAppContext().getContext());
      }
      catch (Throwable t)
      {
        // reported below as not initialized
      }
      if (instance == null)
        throw new IllegalStateException("SubscribeManager has not initialized.");
    }
    return instance;
  }

  public static long getRefreshInterval()
  {
    AppData.getInstance3();
    long interval = AppData.getDetailReportType();
    // the configured value is always replaced by 30 minutes
    if (-1L < 0L)
      interval = 1800L;
    // Example: the forced 1800 s clears the 60 s floor and is returned as 1800000 ms.
    if (interval < 60L)
      interval = 60L;
    return interval * 1000L;
  }

  /**
   * Ignores a null context and every call after the first, so the first context given is kept.
   */
  public static synchronized void init(Context context)
  {
    if ((context != null) && (instance == null))
      instance = new SubscribeManager(context);
  }

  public final void addListener(SubscribeListener listener)
  {
    checkMainThread();
    SubscribeStore store = this.store;
    if (listener != null)
      store.listeners.add(listener);
  }

  public final void removeListener(SubscribeListener listener)
  {
    checkMainThread();
    SubscribeStore store = this.store;
    if (listener != null)
      store.listeners.remove(listener);
  }

  public final void copySubscribeList(List<SubscribeEntry> list)
  {
    checkMainThread();
    SubscribeStore store = this.store;
    // Fills the caller's list instead of returning the store's own, so callers cannot change the
    // store's list through it. The list passed in must be modifiable.
    list.clear();
    list.addAll(store.subscribeList);
  }

  /**
   * The loaded list is checked first, and the first entry with this id and a non-null entryItem
   * decides. Otherwise the cache answers, with defaultValue passed through to it.
   */
  public final boolean isSubscribed(long id, boolean defaultValue)
  {
    ArrayList<SubscribeEntry> entries = new ArrayList<>();
    copySubscribeList(entries);
    for (SubscribeEntry entry : entries)
    {
      if ((entry.entryItem != null) && (entry.id == id))
        return entry.entryItem.isSubscribed();
    }
    return ArticleCache.getInstance(this.context).isSubscribed(id, defaultValue);
  }

  public final void refreshIfStale()
  {
    // Has no main-thread check; the store itself skips the load while one is running.
    this.store.refreshIfStale(getRefreshInterval());
  }

  public final void refreshSubscribeList()
  {
    checkMainThread();
    // A manual refresh is dropped while a load is in flight, instead of starting a second one.
    if (!this.store.loading)
      this.store.loadSubscribeList(1);
  }

  public interface SubscribeListener
  {
    void onSubscribeEvent(SubscribeEvent event);
  }

  /**
   * Saves the subscription list as it stands (an opened entry's badge cleared) to the cache, off
   * the main thread.
   */
  public static void persist()
  {
    checkMainThread();
    final SubscribeManager manager = getInstance();
    // The list and version are captured on the main thread, so the background write sees a fixed
    // snapshot while the store keeps changing.
    final List<SubscribeEntry> entries = new ArrayList<>(manager.store.subscribeList);
    final String version = manager.store.version;
    new Thread(new Runnable()
    {
      @Override
      public final void run()
      {
        ArticleCache.getInstance(manager.context).insertSubscribeList(entries, version);
      }
    }, "subscribe_persist").start();
  }

  /**
   * An entry of the list was opened (its badge cleared): once no entry is flagged any more, the
   * list's new tip goes away.
   */
  public final void appendClickAction(SubscribeEntry opened)
  {
    checkMainThread();
    for (SubscribeEntry entry : this.store.subscribeList)
    {
      // Returns early while any entry is still new or has a positive intValue, so tipNew clears
      // only once the last flagged entry is gone.
      if (entry.isNew || entry.intValue > 0)
        return;
    }
    this.store.tipNew = false;
  }
}
