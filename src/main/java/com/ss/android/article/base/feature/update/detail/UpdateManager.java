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

/**
 * Process-wide holder for update items: caches them by key, fetches details off the main thread
 * through two fetchers, writes them to the article cache database and tells listeners about
 * changes and deletions.
 */
public final class UpdateManager implements MessageCallback {
    private static MessageUpdateLoader commentMessages;
    private static MessageUpdateLoader diggMessages;
    private static MessageUpdateLoader allMessages;
    private static MessageUpdateLoader defaultMessages;
    private static UpdateManager instance;
    final Context context;
    Handler handler;
    private FetchCallback<Long, Integer, Void, Void, UpdateItem> singleFetchCallback;
    public Fetcher<Long, Integer, Void, Void, UpdateItem> singleFetcher;
    public long userId;
    private FetchCallback<Long, UpdateItem, Integer, Void, UpdateItem> batchFetchCallback;
    public Fetcher<Long, UpdateItem, Integer, Void, UpdateItem> batchFetcher;
    private ListenerList<UserBlockListener> blockListeners;
    public PostWrapper<UpdateItem> pendingEntry;
    public final AccountManager2 settings;
    public KeyValueCache<String, UpdateItem> updateCache;
    public final ListenerList<DetailListener> detailListeners;
    public ListenerList<UpdateListener> updateListeners;

    public static interface DetailListener {
        public void onChanged();

        public void onDeleted(long paramLong);
    }

    public static interface UpdateListener {
        public void onRemoved(long paramLong);

        public void onUpdateFetched(long paramLong, PostWrapper<UpdateItem> paramPostWrapper);

        public void onUpdated(long paramLong);
    }

    public static MessageUpdateLoader getAllMessageManager(Context paramContext) {
        if (allMessages == null) {
            allMessages = new MessageUpdateLoader(paramContext.getApplicationContext());
        }
        return allMessages;
    }

    public static UpdateManager getInstance(Context paramContext) {
        if (instance == null) {
            instance = new UpdateManager(paramContext);
        }
        return instance;
    }

    public static MessageUpdateLoader getMessageManager(Context paramContext, String paramString) {
        MessageUpdateLoader localMessageManager = null;
        if ("comment".equals(paramString)) {
            if (commentMessages == null) {
                commentMessages = new MessageUpdateLoader(paramContext.getApplicationContext(), "comment");
            }
            localMessageManager = commentMessages;
        } else if ("digg".equals(paramString)) {
            if (diggMessages == null) {
                diggMessages = new MessageUpdateLoader(paramContext.getApplicationContext(), "digg");
            }
            localMessageManager = diggMessages;
        } else {
            if (defaultMessages == null) {
                defaultMessages = new MessageUpdateLoader(paramContext.getApplicationContext(), "");
            }
            localMessageManager = defaultMessages;
        }
        return localMessageManager;
    }

    static UpdateItem requestUpdateDetail(long paramLong, UpdateItem UpdateItem, int source) {
        UpdateItem result = null;
        try {
            UrlBuilder builder = new UrlBuilder(ApiUrls.DongtaiDetailUrl);
            // Source 5 means the id is a comment id, so the server is asked by comment_id instead
            // of id.
            builder.addParam((source == 5 ? "comment_id" : "id"), paramLong);
            if (UpdateItem != null) {
                // Sending the known modify time lets the server answer relative to the copy
                // already held.
                builder.addParam("modify_time", UpdateItem.modifyTime);
            }
            if (source >= 0) {
                builder.addParam("source", source);
            }
            String response = NetworkUtils.executeGet(-1, builder.build());
            // Empty or unusable responses leave the result null, which callers read as "nothing
            // fetched".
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
        this.singleFetchCallback = new FetchCallback() {
            @Override
            public final Object fetch(Object paramAnonymousObject1, Object paramAnonymousObject2, Object paramAnonymousObject3) {
                UpdateItem localDongtaiItem = null;
                Long localLong = (Long) paramAnonymousObject1;
                if ((localLong != null) && (localLong.longValue() > 0L)) {
                    localDongtaiItem = UpdateManager.requestUpdateDetail(localLong.longValue(), null, ((Integer) paramAnonymousObject2).intValue());
                    // A result without a positive refresh time counts as a failed fetch and is
                    // dropped, so onFetched gets null.
                    if ((localDongtaiItem == null) || (localDongtaiItem.refreshTime <= 0L)) {
                        localDongtaiItem = null;
                    }
                }
                return localDongtaiItem;
            }

            @Override
            public final void onFetched(Object paramAnonymousObject1, Object paramAnonymousObject2, Object paramAnonymousObject3, Object paramAnonymousObject4) {
                Long localLong2 = (Long) paramAnonymousObject1;
                UpdateItem localDongtaiItem = (UpdateItem) paramAnonymousObject4;
                UpdateManager localDongtaiManager = UpdateManager.this;
                long l;
                if (localLong2 != null) {
                    l = localLong2.longValue();
                } else {
                    l = 0L;
                }
                // Ids of zero or below are ignored, so no listener hears about them.
                if (l > 0L) {
                    if ((localDongtaiItem != null) && (localDongtaiItem.deleted)) {
                        localDongtaiManager.notifyDeleted(l);
                    } else {
                        PostWrapper localDongtaiEntry = null;
                        if (localDongtaiItem != null) {
                            // Merging into the cache first means listeners receive the cached
                            // instance, not the freshly parsed copy, whenever the key was already
                            // known.
                            localDongtaiEntry = localDongtaiManager.mergeItem(localDongtaiItem);
                        }
                        if (localDongtaiEntry != null) {
                            ((UpdateItem) localDongtaiEntry.item).refreshTime = System.currentTimeMillis();
                            localDongtaiManager.persistItem((UpdateItem) localDongtaiEntry.item);
                        }
                        Iterator iterator = localDongtaiManager.updateListeners.iterator();
                        while (iterator.hasNext()) {
                            UpdateListener listener = (UpdateListener) iterator.next();
                            if (listener != null) {
                                // Listeners are told even when the fetch failed; the entry is then
                                // null and they must handle that.
                                listener.onUpdateFetched(l, localDongtaiEntry);
                            }
                        }
                    }
                }
            }
        };
        this.singleFetcher = new Fetcher(3, 1, this.singleFetchCallback);
        this.batchFetchCallback = new FetchCallback() {
            @Override
            public final Object fetch(Object paramAnonymousObject1, Object paramAnonymousObject2, Object paramAnonymousObject3) {
                UpdateItem localDongtaiItem1 = (UpdateItem) paramAnonymousObject2;
                Integer source = (Integer) paramAnonymousObject3;
                UpdateItem localDongtaiItem2 = null;
                if (localDongtaiItem1 != null) {
                    localDongtaiItem2 = UpdateManager.requestUpdateDetail(localDongtaiItem1.id, localDongtaiItem1, source.intValue());
                }
                return localDongtaiItem2;
            }

            @Override
            public final void onFetched(Object paramAnonymousObject1, Object paramAnonymousObject2, Object paramAnonymousObject3, Object paramAnonymousObject4) {
                UpdateItem localDongtaiItem1 = (UpdateItem) paramAnonymousObject2;
                UpdateItem localDongtaiItem2 = (UpdateItem) paramAnonymousObject4;
                UpdateManager localDongtaiManager = UpdateManager.this;
                // The response is only applied when it describes the same id as the item that was
                // asked about.
                if ((localDongtaiItem1 != null) && (localDongtaiItem2 != null) && (localDongtaiItem1.id == localDongtaiItem2.id)) {
                    if (localDongtaiItem2.deleted) {
                        localDongtaiItem1.deleted = true;
                        localDongtaiManager.notifyDeleted(localDongtaiItem2.id);
                    } else {
                        localDongtaiManager.mergeItem(localDongtaiItem2);
                        // The local item's refresh time is bumped even when the response carries
                        // none, so it is not refetched at once; its fields are only merged and
                        // saved when the response has a positive refresh time.
                        localDongtaiItem1.refreshTime = System.currentTimeMillis();
                        if (localDongtaiItem2.refreshTime > 0L) {
                            localDongtaiItem1.merge(localDongtaiItem2);
                            localDongtaiManager.persistItem(localDongtaiItem1);
                            Iterator iterator = localDongtaiManager.updateListeners.iterator();
                            while (iterator.hasNext()) {
                                UpdateListener listener = (UpdateListener) iterator.next();
                                if (listener != null) {
                                    listener.onUpdated(localDongtaiItem1.id);
                                }
                            }
                        }
                    }
                }
            }
        };
        this.batchFetcher = new Fetcher(5, 1, this.batchFetchCallback);
        // Only the application context is kept, so this long-lived instance holds no activity.
        this.context = context.getApplicationContext();
        this.settings = com.ss.android.account.AccountManager2.getInstance();
        if (this.settings.isLogin) {
            this.userId = this.settings.userId;
        }
        // Callbacks run on the main looper through a weak handler, so handleMsg always runs on the
        // UI thread.
        this.handler = new WeakHandler(Looper.getMainLooper(), this);
    }

    private List<PostWrapper<UpdateItem>> mergeItems(List<PostWrapper<UpdateItem>> paramList) {
        KeyValueCache localLruCache = this.updateCache;
        // Stale cache entries are dropped before lookups so a cleared entry is not merged into.
        localLruCache.cleanUp();
        ArrayList localArrayList = new ArrayList();
        if (!paramList.isEmpty()) {
            Iterator localIterator = paramList.iterator();
            while (localIterator.hasNext()) {
                PostWrapper localDongtaiEntry = (PostWrapper) localIterator.next();
                String str = ((UpdateItem) localDongtaiEntry.item).getItemKey();
                UpdateItem localDongtaiItem = (UpdateItem) localLruCache.get(str);
                // First sight of a key stores the incoming item; later sights merge into the
                // stored one, so every caller shares one instance per key.
                if (localDongtaiItem == null) {
                    localLruCache.put(str, localDongtaiEntry.item);
                    localArrayList.add(localDongtaiEntry);
                } else {
                    localDongtaiItem.merge((UpdateItem) localDongtaiEntry.item);
                    localArrayList.add(new PostWrapper(localDongtaiItem));
                }
                // The linked next item is cached as well, but it is not added to the returned
                // list.
                if (((UpdateItem) localDongtaiEntry.item).nextItem != null) {
                    UpdateItem localDongtaiItem2 = ((UpdateItem) localDongtaiEntry.item).nextItem;
                    String str2 = localDongtaiItem2.getItemKey();
                    UpdateItem localDongtaiItem3 = (UpdateItem) localLruCache.get(str2);
                    if (localDongtaiItem3 == null) {
                        localLruCache.put(str2, localDongtaiItem2);
                    } else {
                        localDongtaiItem3.merge(localDongtaiItem2);
                    }
                }
            }
        }
        return localArrayList;
    }

    public final void persistItem(UpdateItem UpdateItem) {
        if (UpdateItem != null) {
            ArticleCache localArticleCache = ArticleCache.getInstance(this.context);
            Message localMessage = this.handler.obtainMessage(10);
            // The null check on the item repeats the outer one; the message can still be absent if
            // the handler returns none.
            if ((UpdateItem != null) && (localMessage != null)) {
                localMessage.obj = UpdateItem;
                // The save runs as an article cache operation that hands the message back to
                // handleMsg with what 10.
                localArticleCache.postOperation(109, localMessage);
            }
        }
    }

    // 10: store an item (and its next item) in the cache database; 10001: result of a delete task
    @Override
    public final void handleMsg(Message paramMessage) {
        switch (paramMessage.what) {
            case 10:
                if ((paramMessage.obj instanceof UpdateItem)) {
                    ArticleCache cache = ArticleCache.getInstance(this.context);
                    // Rows are keyed by the current user id, which stays 0 when nobody was logged
                    // in at construction.
                    long id = this.userId;
                    UpdateItem item = (UpdateItem) paramMessage.obj;
                    ContentValues values;
                    if (item != null) {
                        try {
                            String key = item.toJson().toString();
                            values = new ContentValues();
                            values.put("ss_op_key", Integer.valueOf(103));
                            values.put("user_id", Long.valueOf(id));
                            values.put("update_id", Long.valueOf(item.id));
                            values.put("refresh_time", Long.valueOf(item.refreshTime));
                            values.put("item_json", key);
                            cache.postContentValues(values);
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
                if ((paramMessage.obj instanceof DeleteCommentTask.Result)) {
                    DeleteCommentTask.Result localResult = (DeleteCommentTask.Result) paramMessage.obj;
                    // Only results for delete types 5 and 6 with a positive comment id are handled
                    // here.
                    if ((localResult != null) && (localResult.commentId > 0L) && ((localResult.type == 5) || (localResult.type == 6))) {
                        // A positive error code means the server delete failed, so the delete is
                        // recorded as a pending item action instead of changing local state.
                        if (localResult.errorCode > 0) {
                            ItemAction localItemAction = new ItemAction("delete", localResult.commentId, localResult.type, System.currentTimeMillis());
                            ActionManager.getInstance();
                            ActionManager.onAction(localItemAction);
                            return;
                        }
                        Iterator localIterator2 = localResult.dongtaiIds.iterator();
                        while (localIterator2.hasNext()) {
                            long l1 = ((Long) localIterator2.next()).longValue();
                            if (l1 > 0L) {
                                notifyDeleted(l1);
                            }
                        }
                        Iterator localIterator1 = localResult.replyPairs.iterator();
                        while (localIterator1.hasNext()) {
                            Pair pair = (Pair) localIterator1.next();
                            long fromId = ((Long) pair.first).longValue();
                            long toId = ((Long) pair.second).longValue();
                            // Each pair names an update and a comment to drop from it; both ids
                            // must be positive.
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
            // Case 10001 falls through to here when its checks fail, which just returns.
            default:
                return;
        }
    }

    public final void deleteUpdate(long id) {
        if (id > 0L) {
            EventLogger.onEvent(this.context, "comment", "delete_confirm");
            // Type 4 is passed for deleting a whole update; the result comes back to handleMsg as
            // what 10001.
            new DeleteCommentTask(this.context, this.handler, id, 4).start();
        }
    }

    final void notifyDeleted(long id) {
        Object localObject;
        if (id > 0L) {
            localObject = getItemById(id);
            if (localObject != null) {
                ((UpdateItem) localObject).deleted = true;
                persistItem((UpdateItem) localObject);
            }
            // Listeners are told even when the item is not in the cache.
            Iterator iterator = this.detailListeners.iterator();
            while (iterator.hasNext()) {
                DetailListener listener = (DetailListener) iterator.next();
                if (listener != null) {
                    listener.onDeleted(id);
                }
            }
        }
    }

    public final void notifyBlockListeners(long paramLong) {
        if (paramLong > 0L) {
            Iterator localIterator = this.blockListeners.iterator();
            while (localIterator.hasNext())
                localIterator.next();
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

    public final void refreshDetails(long paramLong) {
        if ((paramLong > 0L) && (!this.detailListeners.isEmpty())) {
            // Nothing is added to this set, so the loop over it below never runs; only onChanged
            // is sent.
            HashSet localHashSet = new HashSet();
            Iterator localIterator1 = this.detailListeners.iterator();
            while (localIterator1.hasNext()) {
                DetailListener localDongtaiDetailHandler = (DetailListener) localIterator1.next();
                if (localDongtaiDetailHandler != null) {
                    localDongtaiDetailHandler.onChanged();
                }
            }
            if (!localHashSet.isEmpty()) {
                Iterator localIterator2 = localHashSet.iterator();
                while (localIterator2.hasNext()) {
                    UpdateItem localDongtaiItem = getItemById(((Long) localIterator2.next()).longValue());
                    if (localDongtaiItem != null) {
                        localDongtaiItem.deleted = true;
                        persistItem(localDongtaiItem);
                    }
                }
            }
        }
    }

    final void removeComment(UpdateItem item, long id) {
        if (id > 0L && item != null) {
            boolean changed = false;
            Iterator<UpdateComment> it = item.post.comments.iterator();
            // Every comment with a matching id is removed, yet the count below drops by one at
            // most.
            while (it.hasNext()) {
                if (it.next().id == id) {
                    it.remove();
                    changed = true;
                }
            }
            if (changed) {
                // The count is not clamped and can go below zero if it was already zero.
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
     * Returns the cached entry for the item's key after merging, or the new wrapper if the merge
     * gives nothing; null input gives null.
     */
    public final PostWrapper<UpdateItem> mergeItem(UpdateItem paramDongtaiItem) {
        PostWrapper localDongtaiEntry = null;
        boolean bool;
        if (paramDongtaiItem != null) {
            ArrayList localArrayList = new ArrayList();
            localDongtaiEntry = new PostWrapper(paramDongtaiItem);
            localArrayList.add(localDongtaiEntry);
            bool = this.settings.isLogin;
            List localList = mergeItems(localArrayList);
            if (!localList.isEmpty()) {
                localDongtaiEntry = (PostWrapper) localList.get(0);
            }
        }
        return localDongtaiEntry;
    }

    public final PostWrapper<UpdateItem> getEntryById(long fromId) {
        UpdateItem item = getItemById(fromId);
        PostWrapper entry = null;
        if (item != null) {
            entry = new PostWrapper<UpdateItem>(item);
        }
        return entry;
    }

    public final UpdateItem getItemById(long fromId) {
        UpdateItem item = null;
        // Non-positive ids are never looked up and return null.
        if (fromId <= 0L) {
        } else {
            // The cache key is the id as a decimal string, which is assumed to match getItemKey.
            String key = String.valueOf(fromId);
            item = this.updateCache.get(key);
        }
        return item;
    }

    /**
     * True only for a logged-in user whose id matches and who has a network; a logged-in user with
     * another id gets false without a toast.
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
