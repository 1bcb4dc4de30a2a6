/*
 * Keeps a paged, cursor-based list of update posts for the logged-in user and tells registered
 * listeners when loads start, finish or reset. startLoad spawns a ListFetchThread that runs
 * doRequest off the calling thread, using the subclass hooks buildUrl, parseItem and toWrapper to
 * fill a FetchRequest. The thread then posts that request to a WeakHandler as message 10 on
 * success or 11 on failure. handleMsg drops replies whose requestId is stale, then either merges
 * new posts at the top (refresh, sent with maxCursor) or appends them (load more, sent with
 * minCursor). On a refresh it also saves up to 30 type-1 posts through saveTopN. Account changes
 * reset the list and bump requestId so that any reply still in flight is ignored.
 */
package com.ss.android.article.base.feature.update.detail;

import android.content.Context;
import android.os.Message;

import com.ss.android.common.util.AppHelpers;

import com.ss.android.common.util.MiscHelpers;
import com.bytedance.article.common.util.ErrorCodeResolver;
import com.bytedance.common.utility.NetworkUtils.NetworkType;
import com.bytedance.common.utility.collection.ListenerList;
import com.bytedance.common.utility.collection.WeakHandler;
import com.bytedance.common.utility.collection.WeakHandler.MessageCallback;
import com.ss.android.account.AccountManager2;
import com.ss.android.account.listener.AccountListener;
import com.ss.android.ad.click.AdClickHandler;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.feature.update.user.PostWrapper;
import com.ss.android.article.base.feature.update.user.TopNItem;
import com.ss.android.article.base.feature.update.user.UpdateEntry;
import com.ss.android.common.CancelableThread;
import com.ss.android.common.util.NetworkUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class UpdateListManager<T extends UpdateEntry> implements MessageCallback, AccountListener {
  /**
   * Starts at -1, is reset to 0 on an account change, and is set to the reply time after each
   * successful refresh. checkLoadMore only starts a load while it is not positive.
   */
  private long lastRequestTime;
  public boolean loading;
  public final int listType;
  public ListenerList<Listener> listeners;
  public final AccountManager2 userManager;
  public Context context;
  /**
   * Incremented for each load, and on an account change while loading. handleMsg ignores any reply
   * carrying an older value.
   */
  private int requestId;
  public boolean refreshing;
  public long userId;
  public boolean disabled = false;
  public boolean endReached;
  /**
   * maxCursor is sent on refresh and minCursor on load more; 0 means no cursor is known yet.
   */
  public long maxCursor = 0L;
  public long minCursor = 0L;
  public volatile boolean running = false;
  WeakHandler handler;
  /**
   * Ids of the type-1 posts in the last saved top-N snapshot, rebuilt on each refresh that returns
   * new posts.
   */
  private HashSet<Long> sentIds = new HashSet<>();
  /**
   * Leading slice of items that covers the saved top-N posts, replaced together with each saveTopN
   * call.
   */
  public final List<PostWrapper<T>> topItems = new ArrayList<>();
  public final List<PostWrapper<T>> items;
  public boolean hasLoaded = false;

  public boolean isCacheEnabled() {
    return false;
  }

  public void onNewItems(List<PostWrapper<T>> newItems) {}

  /**
   * Starts an initial refresh only when all of these hold: nothing is loaded or loading, the
   * manager is enabled, the user is logged in, the network is up, and no refresh has completed
   * since construction or the last account change.
   */
  public final void checkLoadMore() {
    if (!this.loading && !this.disabled && this.items.isEmpty() && this.userManager.isLogin
        && this.lastRequestTime <= 0L && NetworkUtils.isNetworkAvailable(this.context)) {
      this.startLoad(true, 2);
    }
  }

  @Override
  public final void onAccountRefresh(boolean flag, int reason) {
    Iterator iterator = null;
    long oldUserId = this.userId;
    this.userId = 0L;

    if (this.userManager.isLogin) {
      this.userId = userManager.userId;
    }

    if (oldUserId != userId) {
      if (this.loading) {
        this.loading = false;
        // Bumping requestId makes handleMsg discard the reply of the request still in flight.
        this.requestId = 1 + this.requestId;
      }
      this.items.clear();
      this.lastRequestTime = 0L;
      this.maxCursor = 0L;
      this.minCursor = 0L;
      this.endReached = true;
      this.dispatchResult(true, 0, -1, null);
    }
    if (!this.userManager.isLogin) {
      // While logged out, endReached is left false, overriding the true set just above.
      this.endReached = false;
    }
    // onDataReset reaches listeners on every account event, not only when the user changed.
    iterator = this.listeners.iterator();
    while (iterator.hasNext()) {
      Object listener = iterator.next();
      if (listener != null) {
        ((Listener) listener).onDataReset();
      }
    }
  }

  public final void dispatchResult(boolean completed, int errorCode, int nItemsSent, AdClickHandler handler) {
    if (this.listeners.isEmpty())
      return;
    Iterator iterator = this.listeners.iterator();
    while (iterator.hasNext()) {
      Object listener = iterator.next();
      if (listener == null)
        continue;
      ((Listener) listener).onLoadFinished(completed, errorCode, nItemsSent, handler);
    }
  }

  private static void recordTime(boolean homePage) {
    if (homePage) {
      System.currentTimeMillis();
    }
  }

  /**
   * Ignored while a load is running, so a refresh never overlaps a load more. The new FetchRequest
   * carries the fresh requestId, plus maxCursor for a refresh or minCursor otherwise. Listeners
   * hear onLoadStart only after the thread has started.
   */
  public final void startLoad(boolean refresh, int fetchReason) {
    if (!this.loading) {
      this.refreshing = refresh;
      this.loading = true;
      this.requestId = (1 + this.requestId);
      ListFetchThread fetchThread = new ListFetchThread(new FetchRequest(this.requestId, this.refreshing, this.refreshing ? this.maxCursor : this.minCursor, this.userId, fetchReason));
      fetchThread.start();
      Iterator iterator = this.listeners.iterator();
      while (true) {
        if (!iterator.hasNext())
          break;
        Object listener = iterator.next();
        if (listener == null)
          continue;
        ((Listener) listener).onLoadStart();
      }
    }
  }

  @Override
  public void handleMsg(Message msg) {
    boolean flag = true;
    boolean localboolean;
    switch (msg.what) {
    case 10:
      localboolean = true;
      break;
    case 11:
      localboolean = false;
      break;
    default:
      return;
    }
    if (!(msg.obj instanceof FetchRequest)) {
      return;
    }
    FetchRequest request = (FetchRequest) msg.obj;
    // Replies from superseded loads are dropped here without touching any state.
    if (request == null || request.requestId != this.requestId) {
      return;
    }
    // Fills a missing login_status (-1) from the current account state.
    if (request.loginStatus < 0) {
      request.loginStatus = this.userManager.isLogin ? 1 : 0;
    }
    this.loading = false;
    if (!localboolean) {
      // A failure reports the request's code, falling back to 18 when that code is not positive.
      this.dispatchResult(false, request.errorCode > 0 ? request.errorCode : 18, -1, null);
      return;
    }
    this.hasLoaded = true;
    long userId = request.userId;
    // If the user changed while the request ran and a list is shown, the reply belongs to the old
    // user. The list is cleared and a new refresh starts, or listeners get code 12 when there is
    // no network.
    if (!this.items.isEmpty() && this.userId != userId) {
      this.items.clear();
      this.maxCursor = 0L;
      this.minCursor = 0L;
      if (!this.listeners.isEmpty()) {
        if (NetworkUtils.isNetworkAvailable(this.context)) {
          this.startLoad(true, request.fetchReason);
          return;
        }
        this.dispatchResult(true, 12, -1, null);
      }
      return;
    }
    List now = request.items;
    if (now != null && now.size() > 0) {
      this.onNewItems(now);
    }
    if (this.refreshing) {
      boolean flag3;
      // A refresh sent without a cursor replaces the whole list, and dispatch then reports
      // completed as true. Otherwise new posts are merged above the existing ones.
      if (request.cursor <= 0L) {
        this.items.clear();
        flag3 = true;
      } else {
        flag3 = false;
      }
      List temp = MiscHelpers.filterNewPosts(this.items, now);
      boolean listIsEmpty;
      listIsEmpty = temp == null || temp.isEmpty();
      int tempItemsSentCount;
      // When nothing new arrived, only maxCursor may advance and the reported count is 0.
      if (listIsEmpty) {
        if (this.maxCursor < request.maxCursor) {
          this.maxCursor = request.maxCursor;
        }
        if (this.items.isEmpty()) {
          this.endReached = false;
        }
        flag = flag3;
        tempItemsSentCount = 0;
      } else {
        tempItemsSentCount = temp.size();
        if (this.maxCursor < request.maxCursor) {
          this.maxCursor = request.maxCursor;
        }
        // Without more pages, the new posts go in front of the old ones. With more pages, the old
        // list is dropped, leaving only the new page, and minCursor moves to the reply's minimum.
        if (!request.hasMore) {
          temp.addAll(this.items);
        } else {
          this.endReached = true;
        }
        if (request.hasMore || this.items.isEmpty()) {
          this.minCursor = request.minCursor;
        }
        this.items.clear();
        this.items.addAll(temp);
        this.sentIds.clear();
        List tempIds = new ArrayList();
        try {
          boolean cacheEnabled = isCacheEnabled();
          int nItemsSent = 0;
          Iterator iterator = this.items.iterator();
          while (iterator.hasNext()) {
            PostWrapper wrapper = (PostWrapper) iterator.next();
            // nItemsSent counts every post walked, of any type, up to the 30th type-1 post. For
            // example, if the 30th type-1 post sits at index 34, topItems receives the first 35
            // posts.
            nItemsSent = nItemsSent + 1;
            if (wrapper.type != 1)
              continue;
            this.sentIds.add(Long.valueOf(wrapper.item.id));
            TopNItem topNItem = new TopNItem();
            JSONObject json = wrapper.item.toJson();
            // In cache mode, cursor and create_time are stored alongside each post's JSON.
            if (cacheEnabled) {
              json.put("cursor", wrapper.cursor);
              json.put("create_time", wrapper.item.createTime);
            }
            topNItem.json = json.toString();
            tempIds.add(topNItem);
            // only the first 30 entries are saved
            if (tempIds.size() >= 30) {
              break;
            }
          }
          this.topItems.clear();
          if (nItemsSent > this.items.size()) {
            nItemsSent = this.items.size();
          }
          if (nItemsSent > 0) {
            this.topItems.addAll(this.items.subList(0, nItemsSent));
          }
          // lastRequestTime is still the previous refresh's time here; it is updated after this
          // block.
          this.saveTopN(this.userId, this.lastRequestTime, tempIds);
        }
        catch (Exception e) {
          new StringBuilder().append("trySaveTopN exception: ").append(e);
        }
      }
      this.lastRequestTime = request.requestTime;
      // flag is true unless nothing new arrived on a refresh that had a cursor. tempItemsSentCount
      // is the number of new posts.
      this.dispatchResult(flag, 0, tempItemsSentCount, request.tips);
      recordTime(false);
    }
    else {
      // minCursor only moves to a smaller positive value. For example, 500 with a reply minimum of
      // 420 becomes 420, while a reply minimum of 0 leaves it unchanged.
      if (request.minCursor > 0L && (this.minCursor <= 0L || this.minCursor > request.minCursor)) {
        this.minCursor = request.minCursor;
      }
      // Load more copies hasMore straight into endReached, unlike the refresh branch.
      this.endReached = request.hasMore;
      List temp = MiscHelpers.filterNewPosts(this.items, now);
      boolean added;
      if (temp != null && !temp.isEmpty()) {
        this.items.addAll(temp);
        added = true;
      } else {
        added = false;
      }
      recordTime(!this.endReached || added ? false : flag);
      // completed is true only when new posts were appended, and the count is reported as -1.
      this.dispatchResult(added, 0, -1, request.tips);
    }
  }

  /**
   * Runs on the fetch thread and writes its whole result into request; true means a success reply
   * was parsed. Connectivity and list type are checked before any request, failing with codes 12
   * and 18.
   */
  final boolean doRequest(FetchRequest<T> request) throws Throwable {
    if (NetworkUtils.getNetworkType(this.context) == NetworkType.NONE) {
      request.errorCode = 12;
      return false;
    }
    else if (!isTypeSupported(this.listType)) {
      request.errorCode = 18;
      return false;
    }

    // The string returned by buildUrl is parsed directly as the JSON reply. An empty string fails
    // with the default code 18.
    String requestUrl = buildUrl(request);

      if (AppHelpers.isEmpty(requestUrl)) {
        return false;
      }

      JSONObject json = new JSONObject(requestUrl);

      String message = json.getString("message");

      if ("success".equals(message)) {
        List items = new ArrayList();
        JSONObject data = json.getJSONObject("data");
        if (data == null) {
          return false;
        }

        JSONArray dataArray = null;
        long minCursor = 0L;
        long maxCursor = 0L;

        if (data != null) {
          dataArray = data.optJSONArray("data");
        }

        // Entries for which parseItem returns null are skipped. maxCursor becomes the largest
        // cursor and minCursor the smallest positive one, so cursors 5, 0 and 3 give 5 and 3.
        if ((dataArray != null) && (dataArray.length() > 0)) {
          int nItems = dataArray.length();
          for (int i = 0; i < nItems; i++) {
            T entry = parseItem(dataArray.getJSONObject(i));
            if (entry == null) {
              continue;
            }
            entry.fetchTime = System.currentTimeMillis();
            PostWrapper<T> wrapped = toWrapper(entry);
            items.add(wrapped);
            if (wrapped.cursor > maxCursor) {
              maxCursor = wrapped.cursor;
            }
            if ((wrapped.cursor <= 0L) || ((minCursor > 0L) && (wrapped.cursor >= minCursor))) {
              continue;
            }
            minCursor = wrapped.cursor;
          }
        }

        request.items = items;
        request.hasMore = CancelableThread.getHasMore(data, true);
        request.loginStatus = data.optInt("login_status", -1);
        request.maxCursor = maxCursor;
        request.minCursor = minCursor;
        long min = data.optLong("min_cursor");
        long max = data.optLong("max_cursor");
        // The server's bounds widen the range. min_cursor raises maxCursor when larger, and a
        // positive max_cursor replaces minCursor when none was found or it is smaller. For
        // example, items 5 and 3 with min_cursor 8 and max_cursor 2 give maxCursor 8 and minCursor
        // 2.
        if (request.maxCursor < min) {
          request.maxCursor = min;
        }
        if (((request.minCursor == 0L) || (request.minCursor > max)) && (max > 0L)) {
          request.minCursor = max;
        }

        JSONArray changeList = null;
        if (data != null) {
          changeList = data.optJSONArray("change_list");
        }

        // Only positive ids are kept, and changeIds stays null when the converted array is null or
        // empty.
        long[] changes = AppHelpers.toLongArray(changeList);
        if ((changes != null) && (changes.length > 0)) {
          request.changeIds = new ArrayList();
          for (long change : changes) {
            if (change <= 0L) {
              continue;
            }
            request.changeIds.add(Long.valueOf(change));
          }
        }

        request.requestTime = System.currentTimeMillis();
        // Tips are read only on refresh, and a malformed tips object is ignored.
        if (request.refreshing) {
          try {
            JSONObject tips = data.optJSONObject("tips");
            if (tips != null) {
              request.tips = AdClickHandler.fromJson(tips);
            }
          } catch (Exception e) {
          }
        }
        return true;
      } else if ("error".equals(message)) {
        JSONObject data = json.getJSONObject("data");
        String errName = data.optString("name");
        // Only session_expired gets its own code, 105; any other error keeps 18.
        if ("session_expired".equals(errName)) {
          request.errorCode = 105;
        }
      }

      return false;
  }

  public abstract boolean isTypeSupported(int listType);

  public abstract void saveTopN(long userId, long lastRequestTime, List<TopNItem> topNItems);

  public abstract PostWrapper<T> toWrapper(T data);


  public abstract T parseItem(JSONObject itemData);

  public abstract String buildUrl(FetchRequest<T> request);

  public abstract void onReset();

  public interface Listener {
    void onDataReset();

    /**
     * homePage receives the completed flag from dispatchResult, and count is -1 when no count is
     * reported.
     */
    void onLoadFinished(boolean homePage, int errorCode, int count, AdClickHandler tips);

    void onLoadStart();
  }

  /**
   * Runs doRequest in the background and always posts the request back, turning any exception into
   * a resolved errorCode.
   */
  final class ListFetchThread extends CancelableThread {
    private UpdateListManager outer;
    private FetchRequest<T> request;

    public ListFetchThread(FetchRequest<T> request) {
      super("UpdateListManager-Thread");
      this.outer = UpdateListManager.this;
      this.request = request;
    }

    @Override
    public final void run() {
      boolean success;
      try {
        success = this.outer.doRequest(this.request);
      } catch (Throwable e) {
        this.request.errorCode = ErrorCodeResolver.resolve(this.outer.context, e);
        success = false;
      }
      Message message = this.outer.handler.obtainMessage(success ? 10 : 11);
      message.obj = this.request;
      this.outer.handler.sendMessage(message);
    }
  }

  /**
   * Carries one load's input, and after doRequest its result, between the threads. errorCode
   * starts at 18 and loginStatus at 0.
   */
  public static final class FetchRequest<T extends UpdateEntry> {
    public final boolean refreshing;

    public List<PostWrapper<T>> items;
    public List<Long> changeIds;
    public final long userId;
    public boolean hasMore;
    public long requestTime;
    public long maxCursor;
    public long minCursor;
    public final long cursor;
    public int errorCode = 18;
    public final int requestId;
    public int loginStatus;
    public int fetchReason;
    public AdClickHandler tips;

    public FetchRequest(int requestId, boolean refreshing, long cursor, long userId, int fetchReason) {
      this.requestId = requestId;
      this.refreshing = refreshing;
      this.cursor = cursor;
      this.userId = userId;
      this.fetchReason = fetchReason;
    }
  }

  /**
   * onReset is called last, before any subclass field initializers or constructor body have run,
   * so an override sees those fields unset.
   */
  public UpdateListManager(Context context, int listType) {
    this.items = new ArrayList<>();
    this.lastRequestTime = -1L;
    this.handler = new WeakHandler(this);
    this.context = context.getApplicationContext();
    this.listType = listType;
    this.listeners = new ListenerList<>();
    AppData.getInstance3();
    this.userManager = AccountManager2.getInstance();
    // Registers for account events, which arrive through onAccountRefresh.
    this.userManager.addAccountListener(this);
    this.userId = 0L;
    if (this.userManager.isLogin) {
      this.userId = this.userManager.userId;
    }

    onReset();
  }
}
