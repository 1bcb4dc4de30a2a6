/*
 * Reacts to synced commands: "rg" and "ug" carry group and item id pairs whose cached articles are
 * deleted or refreshed, and "ra" carries ad ids to remove. onCommand parses on the caller's
 * thread, filters each item through a per-key timestamp map so a repeated timestamp is ignored,
 * and posts messages to a WeakHandler on the main looper. handleMsg then deletes cached data or
 * starts a RefreshGroupThread, whose fetched article comes back as message 21, and results reach
 * the registered GroupListeners. One shared instance comes from getInstance.
 */
package com.ss.android.article.base.feature.command;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.collection.ListenerList;
import com.bytedance.common.utility.collection.MaxSizeLinkedHashMap;
import com.bytedance.common.utility.collection.WeakHandler;
import com.bytedance.frameworks.baselib.network.dispatcher.IRequest;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.feature.app.cache.ArticleCache;
import com.ss.android.article.base.feature.detail.model.ArticleDetailModel;
import com.ss.android.article.base.feature.feed.presenter.FeedLoadTask;
import com.ss.android.article.base.feature.model.Article;
import com.ss.android.article.base.feature.update.detail.UpdateManager;
import com.ss.android.common.CancelableThread;
import com.ss.android.model.FeedItem;
import com.ss.android.sync.command.CommandListener;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 处理同步下发的命令字：
 * rg、ug 更新文章关系数据，ra 删除广告。
 */
public class GroupCommandHandler implements WeakHandler.MessageCallback, CommandListener {

    private static final String TAG = "CommandHandler";

    private static GroupCommandHandler sInstance;

    private final Context mContext;
    /**
     * Bound to the main looper, so handleMsg and thus each GroupListener call runs on the main
     * thread even when messages are posted from another thread.
     */
    private WeakHandler mHandler = new WeakHandler(Looper.getMainLooper(), this);

    // 组成关系数据的时间戳
    private final LinkedHashMap<String, Long> mGroupTimes;
    /**
     * Timestamps for "ug" items keyed by item key; getSyncTime reads only this map, not the "rg"
     * one.
     */
    private final LinkedHashMap<String, Long> mUserGroupTimes;

    // 广告删除的时间，key: ad_id, value:timestamp
    private final LinkedHashMap<Long, Long> mAdGroupTimes;

    // 文章更新、删除及广告删除的监听者
    public final ListenerList<GroupListener> listeners;

    private GroupCommandHandler(Context context) {
        mContext = context.getApplicationContext();
        listeners = new ListenerList<GroupListener>();
        mGroupTimes = new MaxSizeLinkedHashMap<String, Long>(100, 100);
        mUserGroupTimes = new MaxSizeLinkedHashMap<String, Long>(100, 100);
        mAdGroupTimes = new MaxSizeLinkedHashMap<Long, Long>(100, 100);
    }

    /**
     * Double-checked creation; returns null while no instance exists and the given context is
     * null, and later calls ignore their context.
     */
    public static GroupCommandHandler getInstance(Context context) {
        if (sInstance == null) {
            synchronized (GroupCommandHandler.class) {
                if (sInstance == null && context != null) {
                    sInstance = new GroupCommandHandler(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * 获得同步到本地的最新更新时间
     */
    public static long getSyncTime(String key) {

        // Returns -1 when AppHelpers.isEmpty(key) is true, and also when no instance exists yet
        // or the key has no recorded time.
        if (AppHelpers.isEmpty(key)) {
            return -1;
        }

        GroupCommandHandler instance = sInstance;
        if (instance == null) {
            return -1;
        }

        LinkedHashMap<String, Long> times = instance.mUserGroupTimes;
        // Locks the map itself, the same lock updateGroups takes while writing it.
        synchronized (times) {
            Long result = times.get(key);
            if (result != null) {
                return result;
            }
        }
        return -1;
    }

    @Override
    public final void onCommand(long timestamp, String command, JSONObject json) {
        try {
            if (command.equals("rg")) {
                updateGroups(timestamp, json, true);
            } else if (command.equals("ug")) {
                updateGroups(timestamp, json, false);
            } else if (command.equals("ra")) {
                updateADGroups(timestamp, json);
            }
        } catch (Exception e) {
            // donothing
        }
    }

    @Override
    public void handleMsg(Message msg) {
        // Messages: 21 carries a freshly fetched Article, 22 an item to delete or refresh with
        // arg1 and arg2 as flags, 24 an ad id as a Long.
        switch (msg.what) {
            case 21://MSG_REFRESH_GROUP_FINISHED
                Article article = null;
                if (msg.obj instanceof Article) {
                    article = (Article) msg.obj;
                }
                if (article == null || article.groupId <= 0) {
                    return;
                }
                String key = article.getItemKey();
                AppData appData = AppData.getInstance();
                // 读取缓存中的文章
                Article orig = appData.handleBridgeUrl(key);
                // When a cached instance exists it takes the fetched fields and becomes the object
                // passed on, so listeners get the instance already held in the cache.
                if (orig != null) {
                    orig.copyFrom(article);
                    article = orig;
                }

                // 刷新界面
                for (GroupListener listener : listeners) {
                    if (listener == null) {
                        continue;
                    }
                    listener.onGroupUpdate(article);
                }
                break;
            case 22://MSG_REFRESH_GROUP
                FeedItem feedItem = null;
                try {
                    if (msg.obj instanceof FeedItem) {
                        feedItem = (FeedItem) msg.obj;
                        // arg1 0 means delete and arg2 1 means refresh without checking the cache:
                        // "rg" posts arg1 0, "ug" posts arg1 1 with arg2 set when
                        // ArticleCache.loadEntry found the item.
                        final boolean isDelete = (msg.arg1 == 0);
                        final boolean isUserGroup = (msg.arg2 == 1);
                        doRefreshGroup(feedItem, isDelete, isUserGroup);
                    }
                } catch (Exception e) {
                    Logger.log(TAG, "exception in handlemsg : " + e.toString());
                }
                break;
            case 24:
                if (msg.obj instanceof Long) {
                    try {
                        long adId = (Long) msg.obj;
                        notifyAdDeleted(adId);
                    } catch (Exception e) {
                        Logger.log(TAG, "exception in handlemsg : " + e.toString());
                    }
                }
                break;
        }
    }

    /**
     * 更新关系数据：按照传递来的数据更新，删除或刷新。更新以Item为单位。
     *
     * @param timestamp 时间戳，与本地记录不同时才处理
     * @param json      其中"is"字段为[group_id, item_id]的数组
     * @param isGroup   为true时删除文章，否则刷新已缓存的文章
     */
    private void updateGroups(long timestamp, JSONObject json, boolean isGroup) {
        // "rg" and "ug" keep separate timestamp maps, so the same item can pass the check once for
        // each command.
        LinkedHashMap<String, Long> hashmap = isGroup ? mGroupTimes : mUserGroupTimes;

        // Negative timestamps are clamped to 0; as an unrecorded key reads as -1, the first
        // command for any item always passes the check.
        if (timestamp < 0) {
            timestamp = 0;
        }
        if (null == json) {
            return;
        }
        Set<Long> followGroupSet = new HashSet<Long>(); // 只有group_id，需要从缓存读取
        Map<String, Article> articles = new HashMap<String, Article>(); // 完整的article
        JSONArray jsonArray = json.optJSONArray("is");
        if (jsonArray != null) {
            for (int idx = 0; idx < jsonArray.length(); idx++) {
                JSONArray itemGroup = jsonArray.optJSONArray(idx);
                // Only two-element [group_id, item_id] arrays with a positive group_id count; an
                // item_id of 0 or less means the group's articles must be loaded from
                // ArticleCache.
                if (itemGroup != null && itemGroup.length() == 2) {
                    long groupId = itemGroup.optLong(0);
                    if (groupId > 0) {
                        long itemId = itemGroup.optLong(1);
                        if (itemId <= 0) {
                            followGroupSet.add(groupId);
                        } else {
                            Article article = new Article(groupId, itemId, 0);
                            // Keying by item key drops duplicate pairs; cached entries loaded
                            // below replace an explicit pair with the same key.
                            articles.put(article.getItemKey(), article);
                        }
                    }
                }
            }
        }

        ArticleCache ac = ArticleCache.getInstance(mContext);
        for (Long groupId : followGroupSet) {
            if (groupId > 0) {
                List<Article> entries = ac.loadEntries(groupId);
                if (entries != null) {
                    for (Article ite : entries) {
                        if (ite != null) {
                            articles.put(ite.getItemKey(), ite);
                        }
                    }
                }
            }
        }

        for (Article article : articles.values()) {
            if (article != null && article.groupId > 0) {
                // 时间戳与本地记录不同时，才进行数据刷新
                boolean syncCmd = true;
                synchronized (hashmap) {
                    Long synctime = hashmap.get(article.getItemKey());
                    // Worked example: a command at 0 for a new key reads -1, differs, stores 0 and
                    // is processed; a second command at 0 finds 0 and is skipped. Any different
                    // timestamp, later or earlier, is processed again.
                    syncCmd = (timestamp == (synctime == null ? -1 : synctime));
                    if (!syncCmd) {
                        hashmap.put(article.getItemKey(), timestamp);
                    }
                }
                if (syncCmd) {
                    continue;
                }
                if (article != null) {
                    ArticleCache cache = ArticleCache.getInstance(mContext);
                    // For "rg" the article's operation is recorded in the cache and message 22
                    // goes out with arg1 left at 0, which handleMsg treats as a delete.
                    if (isGroup) {
                        if (cache != null) {
                            cache.recordArticleOp(article);
                        }
                        Message msg = mHandler.obtainMessage(22);
                        msg.obj = article;
                        mHandler.sendMessage(msg);
                    } else {
                        // 判断本地有没有对应的文章记录
                        boolean unfollowGroup = false;
                        if (cache != null) {
                            // For "ug" the stored detail is deleted and arg1 1 asks for a refresh;
                            // arg2 is 1 only if the cache holds the entry, which forces the
                            // refresh, otherwise doRefreshGroup refreshes only if AppData still
                            // has the article.
                            FeedItem entry = cache.loadEntry(article);
                            unfollowGroup = (entry != null);
                        }
                        if (cache != null) {
                            cache.deleteArticleDetail(article);
                        }
                        Message msg = mHandler.obtainMessage(22);
                        msg.obj = article;
                        msg.arg1 = 1;
                        msg.arg2 = unfollowGroup ? 1 : 0;
                        mHandler.sendMessage(msg);
                    }
                }
            }
        }
    }

    /**
     * 处理广告删除。
     *
     * @param timestamp 时间戳，与本地记录不同时才处理
     * @param json      其中"as"字段为逗号分隔的广告id
     */
    private void updateADGroups(long timestamp, JSONObject json) {
        LinkedHashMap<Long, Long> hashmap = mAdGroupTimes;

        if (timestamp < 0) {
            timestamp = 0;
        }

        // 处理广告删除的状态，单个ad的删除状态保存timestamp，最多记录100个。
        String aids = json.optString("as");
        if (aids == null) {
            return;
        }
        String[] ids = aids.split(",");
        for (String aid : ids) {
            // Long.valueOf throws NumberFormatException for an empty or non-numeric id, which ends
            // this loop and is caught in onCommand.
            long adId = Long.valueOf(aid);
            if (adId <= 0) {
                continue;
            }
            // 时间戳与本地记录不同时，才进行数据刷新
            boolean needdelete = true;
            synchronized (hashmap) {
                Long synctime = hashmap.get(adId);
                // Unlike updateGroups, the flag here is true when the timestamps differ; example:
                // ad 7 at time 5 with no record reads -1, is stored as 5 and posted as message 24.
                needdelete = (timestamp != (synctime == null ? -1 : synctime));
                if (needdelete) {
                    hashmap.put(adId, timestamp);
                }
            }
            if (needdelete && adId > 0) {
                Message msg = mHandler.obtainMessage(24);
                msg.obj = adId;
                mHandler.sendMessage(msg);
            }
        }
    }

    /**
     * needdelete removes the article: details via UpdateManager, the AppData item cache entry,
     * then onGroupDeleted for each listener. Otherwise a RefreshGroupThread is started when
     * needRefresh is set or AppData still returns the article for its key.
     */
    private void doRefreshGroup(FeedItem feedItem, boolean needdelete, boolean needRefresh) {
        try {
            // A FeedItem that is not an Article throws ClassCastException, which the outer catch
            // logs.
            Article artItem = (Article) feedItem;
            if (artItem != null) {
                AppData appData = AppData.getInstance();
                if (needdelete) {
                    UpdateManager.getInstance(mContext).refreshDetails(artItem.groupId);
                    // 同时是需要删除文章缓存的
                    String key = artItem.getItemKey();
                    if (appData.itemCache != null && key != null) {
                        appData.itemCache.remove(key);
                    }
                    for (GroupListener listener : listeners) {
                        if (listener == null) {
                            continue;
                        }
                        listener.onGroupDeleted(artItem);
                    }
                } else {
                    if (!needRefresh) {
                        // 如果是刷新，那么只有对应的文件已经缓存了的时候，才需要去刷新
                        String key = artItem.getItemKey();
                        Article orig = appData.handleBridgeUrl(key);
                        needRefresh = (orig != null);
                    }
                    if (needRefresh) {
                        try {
                            new RefreshGroupThread(mContext, mHandler, artItem).start();
                        } catch (Exception e) {
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.log(TAG, "exception in handlemsg : " + e.toString());
        }
    }

    /**
     * Null entries in the listener list are skipped, as in the other notify loops.
     */
    private void notifyAdDeleted(long adId) {
        for (GroupListener listener : listeners) {
            if (listener == null) {
                continue;
            }
            listener.onAdDeleted(adId);
        }
    }

    /**
     * Callbacks are made from handleMsg on the main looper: onGroupUpdate after a refresh
     * completes, onGroupDeleted for "rg" items, onAdDeleted for "ra" ids.
     */
    public interface GroupListener {
        public void onGroupUpdate(FeedItem item);

        public void onGroupDeleted(FeedItem item);

        public void onAdDeleted(long ad_id);
    }

    /**
     * 用于刷新文章详情使用。
     */
    static final class RefreshGroupThread extends CancelableThread {
        private Context context;
        private Handler handler;
        private Article article;

        /**
         * Holds the handler it posts back to; GroupCommandHandler passes its main-looper
         * WeakHandler.
         */
        public RefreshGroupThread(Context context, Handler handler, Article article) {
            super("RefreshGroupThread", IRequest.Priority.LOW);
            this.context = context;
            this.handler = handler;
            this.article = article;
        }

        @Override
        public final void run() {
            ArticleCache ac = ArticleCache.getInstance(context);
            if (ac == null) {
                return;
            }
            final Article orig = fetchGroup(ac, article);
            if (orig != null) {
                // 保存到数据库中，并通知界面刷新
                ac.saveArticle(orig);
                Message msg = handler.obtainMessage(21, orig);
                handler.sendMessage(msg);
            }
        }

        /**
         * Any Throwable from FeedLoadTask.fetchArticleDetail is logged and turned into a null
         * result; a model without an article also gives null.
         */
        private static Article fetchGroup(ArticleCache ac, Article article) {
            ArticleDetailModel adm = null;
            try {
                adm = FeedLoadTask.fetchArticleDetail(ac, article, true, "");
            } catch (Throwable e) {
                Logger.log(TAG, "exception in AppData : " + e.toString());
            }
            if (adm != null) {
                return adm.article;
            }
            return null;
        }
    }
}
