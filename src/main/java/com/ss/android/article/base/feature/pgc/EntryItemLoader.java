/*
 * Loads the EntryItem for a media id on a network task and delivers it to callbacks on the main
 * looper, caching what it gets. loadEntryItem, run on the UI thread, either joins a pending
 * LoadTask for the same id or starts a new one tracked in taskCache. The task fetches the item,
 * marks itself finished and posts message 1 (done) or 2 (canceled) carrying the id, the item, the
 * callbacks and itself. handleMsg then caches any item, drops the task from taskCache if it is
 * still the current one, and calls each callback with result 1 or 2. The loader is a lazily
 * created singleton.
 */
package com.ss.android.article.base.feature.pgc;

import android.os.Looper;
import android.os.Message;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.common.utility.DimensUtils;
import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.collection.MaxSizeLinkedHashMap;
import com.bytedance.common.utility.collection.TaskCache;
import com.bytedance.common.utility.collection.WeakHandler;
import com.bytedance.frameworks.baselib.network.dispatcher.IRequest;
import com.bytedance.frameworks.baselib.network.dispatcher.NetworkTask;
import com.ss.android.article.common.share.entry.EntryItem;
import com.ss.android.common.bus.ActionCallback;

import java.util.ArrayList;

public final class EntryItemLoader
  implements WeakHandler.MessageCallback
{
  private static EntryItemLoader instance;
  private static Object lock = new byte[0];
  /**
   * Filled by handleMsg and keyed by media id. loadEntryItem does not read from this cache, so
   * each request still starts or joins a fetch.
   */
  public MaxSizeLinkedHashMap<Long, EntryItem> entryItemCache = new MaxSizeLinkedHashMap<>(30, 10, true);
  /**
   * Messages posted from worker threads are handled on the main looper, so handleMsg's cache and
   * task bookkeeping run there.
   */
  WeakHandler handler = new WeakHandler(Looper.getMainLooper(), this);
  /**
   * Tracks the latest task per media id so that later requests for the same id can join it.
   */
  private TaskCache<Long, LoadTask> taskCache = new TaskCache<>();

  private EntryItemLoader()
  {
  }

  public static EntryItemLoader getInstance()
  {
    // Created on first call. The second check inside the synchronized block stops two threads from
    // each creating an instance.
    if (instance == null)
    {
      synchronized (lock)
      {
        if (instance == null)
          instance = new EntryItemLoader();
      }
    }
    return instance;
  }

  @Override
  public final void handleMsg(Message msg)
  {
    int what = msg.what;
    Object obj = msg.obj;
    switch (what)
    {
    case 1:
    case 2:
      try
      {
        // obj is the array built in LoadTask.run: media id, item (possibly null), callback list,
        // then the task.
        Object[] data = (Object[])obj;
        long mediaId = ((Long)data[0]).longValue();
        EntryItem entryItem = (EntryItem)data[1];
        // The item is cached whenever the fetch returned one, even for a canceled task.
        if (entryItem != null)
          this.entryItemCache.put(Long.valueOf(mediaId), entryItem);
        ArrayList callbacks = (ArrayList)data[2];
        LoadTask task = (LoadTask)data[3];
        // Only the task still registered for this id is removed, so a newer task started for the
        // same id stays tracked.
        if (task == this.taskCache.get(Long.valueOf(mediaId)))
          this.taskCache.remove(Long.valueOf(mediaId));
        // Result 1 means completed. Result 2 covers a cancel message and also a task canceled
        // after posting message 1. For example, what 1 with task.isCanceled() true gives 2.
        int result = (what != 2) && (!task.isCanceled()) ? 1 : 2;
        new StringBuilder("got data : ").append(entryItem != null).append("; action_cancel :").append(what == 2);
        if (callbacks != null)
        {
          for (ActionCallback callback : (ArrayList<ActionCallback>)callbacks)
          {
            if (callback != null)
              callback.onCallback(result, mediaId, entryItem);
          }
        }
      }
      catch (Exception e)
      {
        // A malformed message is logged instead of being thrown on the main thread.
        Logger.logException(e);
      }
      break;
    default:
      break;
    }
  }

  public final void loadEntryItem(long mediaId, ActionCallback callback)
  {
    // Non-positive ids are ignored, and no callback is called for them.
    if (mediaId <= 0L)
      return;
    // Checks that this runs on the UI thread, the same thread on which handleMsg changes
    // taskCache.
    DimensUtils.checkRunningOnUiThread();
    LoadTask task = this.taskCache.get(Long.valueOf(mediaId));
    // Join a running request for the same media instead of starting another
    if ((task != null) && (!task.isCanceled()) && (!task.finished))
    {
      // The worker thread reads this list when it posts its result, so additions are made under
      // its lock. Once finished is set, no more callbacks join.
      synchronized (task.callbacks)
      {
        task.callbacks.add(callback);
      }
    }
    else
    {
      // A finished or canceled task is replaced, so asking again after completion starts a new
      // fetch.
      LoadTask newTask = new LoadTask(mediaId, callback);
      this.taskCache.put(Long.valueOf(mediaId), newTask);
      newTask.start();
    }
  }

  /**
   * Runs one fetch for a media id as a NetworkTask at IMMEDIATE priority and reports back through
   * the owner's handler.
   */
  final class LoadTask extends NetworkTask
  {
    ArrayList<ActionCallback> callbacks = new ArrayList<>();
    /**
     * Volatile because it is written on the worker thread and read by loadEntryItem on the UI
     * thread.
     */
    private volatile boolean finished;
    private EntryItemLoader owner;
    private long mediaId;

    protected LoadTask(long mediaId, ActionCallback callback)
    {
      super("GetEntryItemTask", IRequest.Priority.IMMEDIATE);
      this.owner = EntryItemLoader.this;
      this.mediaId = mediaId;
      this.callbacks.add(callback);
    }

    private ArrayList<ActionCallback> getCallbacks()
    {
      synchronized (this.callbacks)
      {
        return this.callbacks;
      }
    }

    @Override
    public final void run()
    {
      super.run();
      // Canceled before fetching, so message 2 is posted with no item.
      if (isCanceled())
      {
        this.finished = true;
        this.owner.handler.obtainMessage(2, new Object[] { Long.valueOf(this.mediaId), null, getCallbacks(), this }).sendToTarget();
        return;
      }
      EntryItem entryItem = null;
      // A failed fetch leaves the item null but still reports. Callbacks can therefore get result
      // 1 with a null item.
      try
      {
        entryItem = AppHelpers.fetchEntryItem(this.mediaId);
      }
      catch (Throwable t)
      {
        new StringBuilder("get pgc entryItem exception: ").append(t);
      }
      // Cancellation is checked again after the fetch. A late cancel still passes the fetched item
      // along, but with message 2.
      if (isCanceled())
      {
        this.finished = true;
        this.owner.handler.obtainMessage(2, new Object[] { Long.valueOf(this.mediaId), entryItem, getCallbacks(), this }).sendToTarget();
      }
      else
      {
        // finished is set before posting, so loadEntryItem stops adding callbacks to a list
        // already on its way to handleMsg.
        this.finished = true;
        this.owner.handler.obtainMessage(1, new Object[] { Long.valueOf(this.mediaId), entryItem, getCallbacks(), this }).sendToTarget();
      }
    }
  }
}
