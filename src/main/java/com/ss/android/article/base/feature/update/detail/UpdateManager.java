/*
 * Keeps one process-wide cache of update items and coordinates fetching, merging, storing and
 * deleting them. Two fetchers call requestUpdateDetail: the single fetcher looks up an update by
 * id, and the batch fetcher refreshes an item the caller already holds. Fetched items pass through
 * mergeItems so that callers work on the one cached instance per key. persistItem then queues them
 * for the database, and the update or detail listeners are told. Delete tasks report back through
 * the main-thread handler, where handleMsg marks items deleted or strips removed comments.
 */
package com.ss.android.article.base.feature.update.detail;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Pair;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.common.utility.DimensUtils;
import com.bytedance.common.utility.collection.KeyValueCache;
import com.bytedance.common.utility.collection.ListenerList;
import com.bytedance.common.utility.collection.WeakHandler;
import com.bytedance.common.utility.collection.WeakHandler.MessageCallback;
import com.ss.android.account.AccountManager2;
import com.ss.android.action.ActionManager;
import com.ss.android.article.base.R;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.feature.app.config.ApiUrls;
import com.ss.android.article.base.feature.app.cache.ArticleCache;
import com.ss.android.article.base.feature.message.MessageUpdateLoader;
import com.ss.android.article.base.feature.update.user.PostWrapper;
import com.ss.android.article.base.feature.update.user.UpdateComment;
import com.ss.android.article.base.feature.update.user.UpdateItem;
import com.ss.android.common.CancelableThread;
import com.ss.android.common.event.EventLogger;
import com.ss.android.common.fetch.Fetcher;
import com.ss.android.common.fetch.Fetcher.FetchCallback;
import com.ss.android.common.dialog.alert.AlertDialogBuilder;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.UrlBuilder;
import com.ss.android.dialog.DialogFactory;
import com.ss.android.model.ItemAction;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public final class UpdateManager implements MessageCallback {
    /**
     * Each loader is created on first request from the caller's application context and is then
     * shared for the rest of the process.
     */
    private static MessageUpdateLoader commentMessages;
    private static MessageUpdateLoader diggMessages;
    private static MessageUpdateLoader allMessages;
    private static MessageUpdateLoader defaultMessages;
    /**
     * Built by getInstance; only the context of the first call is used, and later contexts are
     * ignored.
     */
    private static UpdateManager instance;
    final Context context;
    /**
     * A WeakHandler on the main looper with this manager as its callback, so messages 10 and 10001
     * sent to it reach handleMsg.
     */
    Handler handler;
    private FetchCallback<Long, Integer, Void, Void, UpdateItem> singleFetchCallback;
    public Fetcher<Long, Integer, Void, Void, UpdateItem> singleFetcher;
    /**
     * Copied from the account once, in the constructor, and only when someone is logged in;
     * otherwise it stays 0. handleMsg writes it as user_id on every stored row.
     */
    public long userId;
    private FetchCallback<Long, UpdateItem, Integer, Void, UpdateItem> batchFetchCallback;
    public Fetcher<Long, UpdateItem, Integer, Void, UpdateItem> batchFetcher;
    private ListenerList<UserBlockListener> blockListeners;
    public PostWrapper<UpdateItem> pendingEntry;
    public final AccountManager2 settings;
    /**
     * Holds canonical instances keyed by getItemKey; getItemById reads it with String.valueOf(id).
     */
    public KeyValueCache<String, UpdateItem> updateCache;
    public final ListenerList<DetailListener> detailListeners;
    public ListenerList<UpdateListener> updateListeners;

    public static interface DetailListener {
        public void onChanged();

        public void onDeleted(long id);
    }

    public static interface UpdateListener {
        public void onRemoved(long id);

        public void onUpdateFetched(long id, PostWrapper<UpdateItem> entry);

        public void onUpdated(long id);
    }

    public static MessageUpdateLoader getAllMessageManager(Context context) {
        if (allMessages == null) {
            allMessages = new MessageUpdateLoader(context.getApplicationContext());
        }
        return allMessages;
    }

    public static UpdateManager getInstance(Context context) {
        if (instance == null) {
            instance = new UpdateManager(context);
        }
        return instance;
    }

    /**
     * Returns one shared loader per type. "comment" and "digg" each have their own loader, and any
     * other string, null included, gets the default loader built with an empty type. That default
     * loader is separate from the one getAllMessageManager builds.
     */
    public static MessageUpdateLoader getMessageManager(Context context, String type) {
        MessageUpdateLoader loader = null;
        if ("comment".equals(type)) {
            if (commentMessages == null) {
                commentMessages = new MessageUpdateLoader(context.getApplicationContext(), "comment");
            }
            loader = commentMessages;
        } else if ("digg".equals(type)) {
            if (diggMessages == null) {
                diggMessages = new MessageUpdateLoader(context.getApplicationContext(), "digg");
            }
            loader = diggMessages;
        } else {
            if (defaultMessages == null) {
                defaultMessages = new MessageUpdateLoader(context.getApplicationContext(), "");
            }
            loader = defaultMessages;
        }
        return loader;
    }

    /**
     * Performs a blocking GET of one update's detail and is called from the fetchers' fetch
     * methods. It returns null on an empty response, an API failure, missing or empty data, or any
     * exception, which is swallowed. On success the item id comes from the response's own id
     * field, not from itemId, and refreshTime is set to now, so a non-null result always has a
     * refreshTime above zero.
     */
    static UpdateItem requestUpdateDetail(long itemId, UpdateItem UpdateItem, int source) {
        UpdateItem result = null;
        try {
            UrlBuilder builder = new UrlBuilder(ApiUrls.DongtaiDetailUrl);
            // Source 5 means itemId is a comment id. For example, itemId 42 with source 5 and no
            // held item sends comment_id=42 and source=5; with source -1 only id=42 is sent.
            builder.addParam((source == 5 ? "comment_id" : "id"), itemId);
            if (UpdateItem != null) {
                // Sent only when a held item is being refreshed, as the batch fetcher does; the
                // single fetcher passes null.
                builder.addParam("modify_time", UpdateItem.modifyTime);
            }
            if (source >= 0) {
                builder.addParam("source", source);
            }
            String response = NetworkUtils.executeGet(-1, builder.build());
            if (!AppHelpers.isEmpty(response)) {
                JSONObject jsonObject = new JSONObject(response);
                if (CancelableThread.isApiSuccess(jsonObject)) {
                    JSONObject jsonData = jsonObject.optJSONObject("data");
                    if (jsonData != null && jsonData.length() > 0) {
                        long id = jsonData.optLong("id");
                        result = new UpdateItem(id);
                        result.fromJson(jsonData);
                        result.refreshTime = System.currentTimeMillis();
                    }
                }
            }
        } catch (Exception e){
            new StringBuilder("refresh update detail exception: ").append(e);
        }
        return result;
    }

    private UpdateManager(Context context) {
        this.userId = 0L;
        this.pendingEntry = null;
        this.updateCache = new KeyValueCache<>();
        this.detailListeners = new ListenerList<>();
        this.updateListeners = new ListenerList<>();
        this.blockListeners = new ListenerList<>();
        // Looks up an update by id alone: the key is the Long id and the source is the Integer
        // passed on to requestUpdateDetail.
        this.singleFetchCallback = new FetchCallback() {
            @Override
            public final Object fetch(Object key, Object source, Object extra) {
                UpdateItem item = null;
                Long id = (Long) key;
                // A null or non-positive id never reaches the network and yields null.
                if ((id != null) && (id.longValue() > 0L)) {
                    item = UpdateManager.requestUpdateDetail(id.longValue(), null, ((Integer) source).intValue());
                    // Keeps only results that requestUpdateDetail stamped with a refresh time.
                    if ((item == null) || (item.refreshTime <= 0L)) {
                        item = null;
                    }
                }
                return item;
            }

            @Override
            public final void onFetched(Object key, Object source, Object extra, Object resultParam) {
                Long id = (Long) key;
                UpdateItem item = (UpdateItem) resultParam;
                UpdateManager manager = UpdateManager.this;
                long l;
                if (id != null) {
                    l = id.longValue();
                } else {
                    l = 0L;
                }
                // Nothing happens for a missing or non-positive id.
                if (l > 0L) {
                    // A deleted result is reported only through notifyDeleted; update listeners
                    // get no onUpdateFetched call in that case.
                    if ((item != null) && (item.deleted)) {
                        manager.notifyDeleted(l);
                    } else {
                        PostWrapper entry = null;
                        if (item != null) {
                            // mergeItem swaps in the cached instance if one exists, so the refresh
                            // time and store below apply to the shared object.
                            entry = manager.mergeItem(item);
                        }
                        if (entry != null) {
                            ((UpdateItem) entry.item).refreshTime = System.currentTimeMillis();
                            manager.persistItem((UpdateItem) entry.item);
                        }
                        // Listeners are also called when the fetch failed, with a null entry, so
                        // they must accept null.
                        Iterator iterator = manager.updateListeners.iterator();
                        while (iterator.hasNext()) {
                            UpdateListener listener = (UpdateListener) iterator.next();
                            if (listener != null) {
                                listener.onUpdateFetched(l, entry);
                            }
                        }
                    }
                }
            }
        };
        // The fetcher takes the callback as an argument, so the callback has to be built before
        // it.
        this.singleFetcher = new Fetcher(3, 1, this.singleFetchCallback);
        // Refreshes an item the caller already holds. The key is not used, itemParam is the held
        // item, and sourceParam is the Integer source, which must not be null whenever the item is
        // set.
        this.batchFetchCallback = new FetchCallback() {
            @Override
            public final Object fetch(Object key, Object itemParam, Object sourceParam) {
                UpdateItem item = (UpdateItem) itemParam;
                Integer source = (Integer) sourceParam;
                UpdateItem result = null;
                if (item != null) {
                    result = UpdateManager.requestUpdateDetail(item.id, item, source.intValue());
                }
                return result;
            }

            @Override
            public final void onFetched(Object key, Object itemParam, Object sourceParam, Object resultParam) {
                UpdateItem item = (UpdateItem) itemParam;
                UpdateItem fetched = (UpdateItem) resultParam;
                UpdateManager manager = UpdateManager.this;
                // A result is applied only to the item with the same id; a null result or an id
                // mismatch leaves everything unchanged.
                if ((item != null) && (fetched != null) && (item.id == fetched.id)) {
                    if (fetched.deleted) {
                        item.deleted = true;
                        manager.notifyDeleted(fetched.id);
                    } else {
                        // The fetched copy is merged into the cache first. The held item is then
                        // merged separately, because it need not be the cached instance.
                        manager.mergeItem(fetched);
                        item.refreshTime = System.currentTimeMillis();
                        // Always true for a result from requestUpdateDetail, which stamps the
                        // time.
                        if (fetched.refreshTime > 0L) {
                            item.merge(fetched);
                            manager.persistItem(item);
                            Iterator iterator = manager.updateListeners.iterator();
                            while (iterator.hasNext()) {
                                UpdateListener listener = (UpdateListener) iterator.next();
                                if (listener != null) {
                                    listener.onUpdated(item.id);
                                }
                            }
                        }
                    }
                }
            }
        };
        this.batchFetcher = new Fetcher(5, 1, this.batchFetchCallback);
        this.context = context.getApplicationContext();
        this.settings = com.ss.android.account.AccountManager2.getInstance();
        if (this.settings.isLogin) {
            this.userId = this.settings.userId;
        }
        this.handler = new WeakHandler(Looper.getMainLooper(), this);
    }

    /**
     * Replaces each incoming entry with one backed by the canonical cached item. An unseen key
     * stores the incoming item and keeps its entry; a known key merges the incoming data into the
     * cached item and wraps that instead. The result has the same order and length as the input,
     * and an empty input gives an empty list.
     */
    private List<PostWrapper<UpdateItem>> mergeItems(List<PostWrapper<UpdateItem>> entries) {
        KeyValueCache cache = this.updateCache;
        cache.cleanUp();
        ArrayList merged = new ArrayList();
        if (!entries.isEmpty()) {
            Iterator iterator = entries.iterator();
            while (iterator.hasNext()) {
                PostWrapper entry = (PostWrapper) iterator.next();
                String str = ((UpdateItem) entry.item).getItemKey();
                UpdateItem cached = (UpdateItem) cache.get(str);
                if (cached == null) {
                    cache.put(str, entry.item);
                    merged.add(entry);
                } else {
                    cached.merge((UpdateItem) entry.item);
                    merged.add(new PostWrapper(cached));
                }
                // The linked next item is cached or merged too, but it is not added to the
                // returned list.
                if (((UpdateItem) entry.item).nextItem != null) {
                    UpdateItem nextItem = ((UpdateItem) entry.item).nextItem;
                    String nextKey = nextItem.getItemKey();
                    UpdateItem cachedNext = (UpdateItem) cache.get(nextKey);
                    if (cachedNext == null) {
                        cache.put(nextKey, nextItem);
                    } else {
                        cachedNext.merge(nextItem);
                    }
                }
            }
        }
        return merged;
    }

    /**
     * Does not write directly. It builds a message with what 10 for this manager's handler and
     * hands it to ArticleCache under operation 109, and handleMsg case 10 does the writing. A null
     * item is ignored.
     */
    public final void persistItem(UpdateItem UpdateItem) {
        if (UpdateItem != null) {
            ArticleCache cache = ArticleCache.getInstance(this.context);
            Message message = this.handler.obtainMessage(10);
            if ((UpdateItem != null) && (message != null)) {
                message.obj = UpdateItem;
                cache.postOperation(109, message);
            }
        }
    }

    // 10: store an item (and its next item) in the cache database; 10001: result of a delete task
    @Override
    public final void handleMsg(Message msg) {
        switch (msg.what) {
            case 10:
                if ((msg.obj instanceof UpdateItem)) {
                    ArticleCache cache = ArticleCache.getInstance(this.context);
                    // Rows carry the user id taken at construction, which is 0 if nobody was
                    // logged in then.
                    long id = this.userId;
                    UpdateItem item = (UpdateItem) msg.obj;
                    ContentValues values;
                    if (item != null) {
                        try {
                            // If toJson throws for the main item, the exception is swallowed and
                            // the next item is not written either.
                            String key = item.toJson().toString();
                            values = new ContentValues();
                            values.put("ss_op_key", Integer.valueOf(103));
                            values.put("user_id", Long.valueOf(id));
                            values.put("update_id", Long.valueOf(item.id));
                            values.put("refresh_time", Long.valueOf(item.refreshTime));
                            values.put("item_json", key);
                            cache.postContentValues(values);
                            // The next item is stored as a separate row with the same operation
                            // key and layout.
                            UpdateItem nextItem = item.nextItem;
                            if (nextItem != null) {
                                key = nextItem.toJson().toString();
                                values = new ContentValues();
                                values.put("ss_op_key", Integer.valueOf(103));
                                values.put("user_id", Long.valueOf(id));
                                values.put("update_id", Long.valueOf(nextItem.id));
                                values.put("refresh_time", Long.valueOf(nextItem.refreshTime));
                                values.put("item_json", key);
                                cache.postContentValues(values);
                            }
                        } catch (Exception exception) {
                        }
                    }
                }
                break;
            case 10001:
                if ((msg.obj instanceof DeleteCommentTask.Result)) {
                    DeleteCommentTask.Result result = (DeleteCommentTask.Result) msg.obj;
                    // Only results with a positive comment id and type 5 or 6 are handled;
                    // anything else falls through to default and is ignored. deleteUpdate starts
                    // its task with type 4, which this check does not accept.
                    if ((result != null) && (result.commentId > 0L) && ((result.type == 5) || (result.type == 6))) {
                        // On a positive error code the delete is recorded as an ItemAction with
                        // the current time through ActionManager, and no cached item is changed.
                        if (result.errorCode > 0) {
                            ItemAction action = new ItemAction("delete", result.commentId, result.type, System.currentTimeMillis());
                            ActionManager.getInstance();
                            ActionManager.onAction(action);
                            return;
                        }
                        // Each positive id in dongtaiIds is marked deleted and reported to the
                        // detail listeners.
                        Iterator idIterator = result.dongtaiIds.iterator();
                        while (idIterator.hasNext()) {
                            long deletedId = ((Long) idIterator.next()).longValue();
                            if (deletedId > 0L) {
                                notifyDeleted(deletedId);
                            }
                        }
                        // Each pair gives an update id and a comment id. The comment is removed
                        // only when both ids are positive and that update is in the cache.
                        Iterator pairIterator = result.replyPairs.iterator();
                        while (pairIterator.hasNext()) {
                            Pair pair = (Pair) pairIterator.next();
                            long fromId = ((Long) pair.first).longValue();
                            long toId = ((Long) pair.second).longValue();
                            if (fromId > 0L && toId > 0L) {
                                UpdateItem item = getItemById(fromId);
                                if (item != null) {
                                    removeComment(item, toId);
                                }
                            }
                        }
                        return;
                    }
                }
            default:
                return;
        }
    }

    /**
     * Logs delete_confirm and starts a type-4 delete task that reports to this handler; ids of
     * zero or below do nothing.
     */
    public final void deleteUpdate(long id) {
        if (id > 0L) {
            EventLogger.onEvent(this.context, "comment", "delete_confirm");
            new DeleteCommentTask(this.context, this.handler, id, 4).start();
        }
    }

    /**
     * Marks the cached item deleted and stores it, then tells every detail listener. Listeners are
     * told even when the item is not cached, and non-positive ids are ignored.
     */
    final void notifyDeleted(long id) {
        Object item;
        if (id > 0L) {
            item = getItemById(id);
            if (item != null) {
                ((UpdateItem) item).deleted = true;
                persistItem((UpdateItem) item);
            }
            Iterator iterator = this.detailListeners.iterator();
            while (iterator.hasNext()) {
                DetailListener listener = (DetailListener) iterator.next();
                if (listener != null) {
                    listener.onDeleted(id);
                }
            }
        }
    }

    public final void notifyBlockListeners(long id) {
        if (id > 0L) {
            Iterator iterator = this.blockListeners.iterator();
            while (iterator.hasNext())
                iterator.next();
        }
    }

    /** Stores an update changed on a detail screen (a digg) and tells the update listeners. */
    public final void updatePost(UpdateItem item) {
        if (item != null) {
            persistItem(item);
            Iterator iterator = this.updateListeners.iterator();
            while (iterator.hasNext()) {
                UpdateListener listener = (UpdateListener) iterator.next();
                if (listener != null) {
                    listener.onUpdated(item.id);
                }
            }
        }
    }

    /**
     * For a positive id, and only when at least one detail listener is registered, calls onChanged
     * on each listener. Listeners are not told which id changed.
     */
    public final void refreshDetails(long id) {
        if ((id > 0L) && (!this.detailListeners.isEmpty())) {
            HashSet deletedIds = new HashSet();
            Iterator iterator = this.detailListeners.iterator();
            while (iterator.hasNext()) {
                DetailListener listener = (DetailListener) iterator.next();
                if (listener != null) {
                    listener.onChanged();
                }
            }
            if (!deletedIds.isEmpty()) {
                Iterator idIterator = deletedIds.iterator();
                while (idIterator.hasNext()) {
                    UpdateItem item = getItemById(((Long) idIterator.next()).longValue());
                    if (item != null) {
                        item.deleted = true;
                        persistItem(item);
                    }
                }
            }
        }
    }

    /**
     * Removes every comment with the given id from the item's post, but lowers commentCount only
     * once however many matched: two comments with id 7 are both removed and the count drops by 1.
     * When something was removed, the item is stored and each update listener gets onUpdated with
     * the item id, then onRemoved with the comment id. item.post must not be null.
     */
    final void removeComment(UpdateItem item, long id) {
        if (id > 0L && item != null) {
            boolean changed = false;
            Iterator<UpdateComment> it = item.post.comments.iterator();
            while (it.hasNext()) {
                if (it.next().id == id) {
                    it.remove();
                    changed = true;
                }
            }
            if (changed) {
                item.commentCount--;
                persistItem(item);
                Iterator it2 = this.updateListeners.iterator();
                while (it2.hasNext()) {
                    UpdateListener listener = (UpdateListener) it2.next();
                    if (listener != null) {
                        listener.onUpdated(item.id);
                        listener.onRemoved(id);
                    }
                }
            }
        }
    }

    /**
     * Single-item form of mergeItems. The returned entry wraps the cached instance when the key
     * was already known; otherwise it wraps the passed item, which is now cached. A null item
     * gives null.
     */
    public final PostWrapper<UpdateItem> mergeItem(UpdateItem item) {
        PostWrapper entry = null;
        boolean bool;
        if (item != null) {
            ArrayList list = new ArrayList();
            entry = new PostWrapper(item);
            list.add(entry);
            bool = this.settings.isLogin;
            List merged = mergeItems(list);
            if (!merged.isEmpty()) {
                entry = (PostWrapper) merged.get(0);
            }
        }
        return entry;
    }

    /**
     * Builds a new wrapper around the cached item on each call, or returns null if the id is not
     * cached.
     */
    public final PostWrapper<UpdateItem> getEntryById(long fromId) {
        UpdateItem item = getItemById(fromId);
        PostWrapper entry = null;
        if (item != null) {
            entry = new PostWrapper<UpdateItem>(item);
        }
        return entry;
    }

    /**
     * Non-positive ids return null without a lookup. Otherwise the key is the decimal id string,
     * so only items whose getItemKey gives that same string are found.
     */
    public final UpdateItem getItemById(long fromId) {
        UpdateItem item = null;
        if (fromId <= 0L) {
        } else {
            String key = String.valueOf(fromId);
            item = this.updateCache.get(key);
        }
        return item;
    }

    /**
     * Returns true only when the id is positive, someone is logged in, that account's id equals
     * userId, and the network is available. Being logged out or offline shows a toast; a different
     * logged-in user or an id of zero or below returns false with no toast.
     */
    public final boolean checkCanOperate(long userId) {
        boolean flag = false;
        if (userId > 0L) {
            if (!this.settings.isLogin) {
                DimensUtils.showToast(this.context, R.drawable.close_popup_textpage, R.string.ss_hint_not_login);
            } else if (this.settings.userId == userId) {
                if (!NetworkUtils.isNetworkAvailable(this.context)) {
                    DimensUtils.showToast(this.context, R.drawable.close_popup_textpage, R.string.error_no_network);
                } else {
                    flag = true;
                }
            }
        }
        return flag;
    }

    /**
     * Shows a confirm dialog whose OK button runs the given listener, such as an
     * UpdateDeleteClickListener, and whose cancel button has no listener. A null context shows
     * nothing.
     */
    public static void showDeleteConfirm(Context context, DialogInterface.OnClickListener listener) {
        if (context != null) {
            AppData.getInstance();
            AlertDialogBuilder builder = DialogFactory.create(context);
            builder.setTitle(R.string.tip_delete_update);
            builder.setNegativeButton(R.string.label_cancel, null);
            builder.setPositiveButton(R.string.label_ok, listener);
            builder.show();
        }
    }
}
