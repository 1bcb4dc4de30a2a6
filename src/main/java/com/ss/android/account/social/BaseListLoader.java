package com.ss.android.account.social;

import android.content.Context;
import android.os.Message;

import com.bytedance.common.utility.collection.ListenerList;
import com.bytedance.common.utility.collection.WeakHandler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Base for loaders holding an item list. position is kept within 0..items.size().
 */
public abstract class BaseListLoader<T> implements WeakHandler.MessageCallback
{
  private ListenerList<ListLoadObserver> observers;
  protected int position;
  protected final List<T> items;
  protected BaseListLoader(Context context)
  {
    new WeakHandler(this);
    this.items = new ArrayList();
    context.getApplicationContext();
    this.observers = new ListenerList();
  }

  protected List<T> loadItems()
  {
    return null;
  }

  @Override
  public void handleMsg(Message msg)
  {
    boolean success;
    // Message 10 means a successful load and 11 a failed one. Any other message is ignored.
    switch(msg.what){
      case 10:
        success = true;
        break;
      case 11:
        success = false;
        break;

      default:
        return;
    }


    int pos = msg.arg1;
    // arg1 carries the position, and obj must be a LoadResult, otherwise the message is dropped.
    if ((msg.obj instanceof LoadResult))
      onLoadResult(pos, success, (LoadResult<T>) msg.obj);
  }

  protected void onLoadResult(int pos, boolean flag, LoadResult<T> result)
  {
    // Only results for position 0 are handled.
    if (pos != 0)
      return;
    if (flag)
    {
      List<T> loaded = loadItems();
      if (loaded != null && loaded != this.items)
      {
        this.items.clear();
        this.items.addAll(loaded);
      }
      // The list may have shrunk, so position is clamped to its new size.
      if (this.position > this.items.size())
      {
        this.position = this.items.size();
      }
      notifyObservers();
    }
    else
    {
      notifyObservers();
    }
  }

  protected final void clear()
  {
    this.items.clear();
    this.position = 0;
  }

  protected final void notifyObservers()
  {
    if (!this.observers.isEmpty())
    {
      Iterator<ListLoadObserver> iterator = this.observers.iterator();
      while (iterator.hasNext())
      {
        ListLoadObserver observer = iterator.next();
      }
    }
  }

  public static final class LoadResult<T>
  {
  }
}
