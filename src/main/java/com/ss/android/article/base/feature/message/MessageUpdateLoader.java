/*
 * Fetches and caches one message list for the shared update-list base: list type 4 (messages,
 * optionally narrowed by an action type) or list type 5 (notifications). Each fetch builds a GET
 * URL from the list type, login state, cursor and flags, runs it, and the base parses each
 * returned object through parseItem into a MessageItem wrapped in a PostWrapper. The top entries
 * are saved to a preference file whose name depends on list type and action type, so each list
 * keeps a separate cache. On reset a background task reads that cache back; the loader stays
 * disabled until the task finishes, then either shows the cached entries or starts a network load.
 */
package com.ss.android.article.base.feature.message;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.compat.EditorCompat;
import com.ss.android.article.base.feature.app.config.ApiUrls;
import com.ss.android.article.base.feature.update.user.PostWrapper;
import com.ss.android.article.base.feature.update.user.TopNItem;
import com.ss.android.article.base.feature.update.user.UpdateEntry;
import com.ss.android.article.base.feature.update.detail.UpdateListManager;
import com.ss.android.article.base.utils.prefs.PrefsStore;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.UrlBuilder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class MessageUpdateLoader extends UpdateListManager {
    
	/**
	 * Either "comment" or "digg" picks its own cache file in getPrefsName; when not empty it is
	 * also sent as the action_type parameter.
	 */
	private String actionType;
	/** 是否是从家加载 */
	boolean fromHome = false;
	/**
	 * When positive, it is sent as user_id and lets buildUrl issue a request even if no one is
	 * logged in.
	 */
	long userId2 = 0;
	
	/**
	 * List type 5 (notifications); no action type is kept.
	 */
	public MessageUpdateLoader(Context context) {
        super(context, 5);
    }
	
	/**
	 * List type 4 (messages), narrowed by the given action type.
	 */
	public MessageUpdateLoader(Context context, String actionType) {
        super(context, 4);
        this.actionType = actionType;
    }
	
	@Override
    public final UpdateEntry parseItem(JSONObject obj) {
        return MessageItem.parse(obj);
    }
	
	@Override
	public final PostWrapper toWrapper(UpdateEntry item) {
        MessageItem message = (MessageItem) item;
        return new PostWrapper<MessageItem>(message);
    }
	
	@Override
    public final boolean isTypeSupported(int tab) {
        return tab == 4 || tab == 5;
    }
	
	@Override
	public final boolean isCacheEnabled() {
		return true;
	}
	
	@Override
    public final void onReset() {
		// Both flags are set before the task starts so that no fetch begins while the cache is
		// read; LoadCacheTask.onPostExecute clears disabled again.
		running = true;
        disabled = true; // 防止初始化期间开始加载
        new LoadCacheTask().execute();
	}
	
	@Override
	public final String buildUrl(FetchRequest request) {
		UrlBuilder url = new UrlBuilder();
		// Any other list type leaves the base URL unset.
		if (listType == 4) {
			url.baseUrl = ApiUrls.DongtaiMsgListUrl;
		} else if (listType == 5) {
			url.baseUrl = ApiUrls.DongtaiNotificationListUrl;
		}
		
		String requestUrl = null;
        // With no positive userId2 and no login, no request is made and null is returned.
        if (userId2 > 0 || userManager.isLogin) {
        	url.addParam("count", 20);
        	if (fromHome) {
        		url.addParam("from_home", 1);
        	}
        	if (userId2 > 0) {
        		url.addParam("user_id", userId2);
        	}
        	// A cursor of 0 sends no cursor; otherwise a refresh sends it as max_cursor and a
        	// load-more as min_cursor.
        	if (request.cursor > 0) {
            	url.addParam(request.refreshing ? "max_cursor" : "min_cursor", request.cursor);
            }
        	if (!(AppHelpers.isEmpty(actionType))) {
        		url.addParam("action_type", actionType);
        	}
        	
        	String urlString = url.toString();
        	try {
                // The result is the body of the GET response, not a URL; any exception is printed
                // and leaves the result null.
                requestUrl = NetworkUtils.executeGet(204800, urlString);
                if (Logger.isDebug()) {
                    AppHelpers.isEmpty(requestUrl);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return requestUrl;
	}
	
	@Override
    public final void saveTopN(long userId, long lastTime, List items) {
        new SaveCacheTask(lastTime, items, userId).execute();
    }
	
	/**
	 * Builds the key inside a preference file, e.g. cacheKey("sp_update_msg", "last_time") gives
	 * "sp_update_msg@last_time".
	 */
	static String cacheKey(String prefs_name, String key) {
        return prefs_name + "@" + key;
    }
	
	/**
	 * List type 4 with "comment" uses sp_update_reply_msg, with "digg" uses sp_update_digg_msg and
	 * otherwise sp_update_msg; every other list type uses sp_update_notification.
	 */
	protected final String getPrefsName() {
        String prefsName = "sp_update_msg";
        if (listType == 4) {
        	if ("comment".equals(actionType)) {
        		prefsName = "sp_update_reply_msg";
        	} else if ("digg".equals(actionType)) {
        		prefsName = "sp_update_digg_msg";
        	}
        } else {
        	prefsName = "sp_update_notification";
        }
        return prefsName;
    }
	
	@Override
    public final void onNewItems(List items) {
        if (listType != 4 || items == null || !items.isEmpty())
            return;
        
    }
	
	/**
	 * Reads the cached list off the main thread and applies it on the main thread, where the list
	 * state is changed.
	 */
	final class LoadCacheTask extends AsyncTask<Void, Void, FetchRequest<MessageItem>> {
        @Override
        protected final FetchRequest<MessageItem> doInBackground(Void[] args) {
            return loadCachedItems();
        }

        @Override
        protected final void onPostExecute(FetchRequest<MessageItem> res) {
            // Re-enables the loading that onReset blocked, whether or not a cache was found.
            disabled = false;
            // The cache is used only when nothing has loaded yet, the cache has entries, the live
            // list is still empty, and either no user is known or the cached user id matches.
            if (!hasLoaded && res != null && res.items != null
            		&& !res.items.isEmpty() && items.isEmpty()
                    && (userId <= 0 || userId == res.userId)) {
                topItems.clear();
                topItems.addAll(res.items);
                // While a load runs, or when logged out, the cached entries stay only in topItems
                // and are not shown.
                if (!loading && userManager.isLogin) {
                    // The cursors come from the first and last cached entries, so a later refresh
                    // or load-more continues from the cached range.
                    maxCursor = ((PostWrapper) res.items.get(0)).cursor;
                    minCursor = ((PostWrapper) res.items.get(res.items.size() - 1)).cursor;
                    endReached = true;
                    items.addAll(topItems);
                    // 设置页面刷新
                    dispatchResult(true, 0, -1, null);
                }
            }
            // Runs whether or not the cache was applied, so an empty list always gets a network
            // load check.
            if (items.isEmpty()) { // 如果当前没有数据，则从网络上获取最新数据
                checkLoadMore();
            }
        }

        /**
         * Reads the save time, the user id and the JSON list from the preference file; entries
         * without a positive id are skipped.
         */
        private FetchRequest<MessageItem> loadCachedItems() {
            String name = getPrefsName();
            long lastTime = PrefsStore.getInstance().getLong2(name,
                    MessageUpdateLoader.cacheKey(name, "last_time"));
            long userId = PrefsStore.getInstance().getLong2(name, MessageUpdateLoader
                    .cacheKey(name, "user_id"));

            String itemString = PrefsStore.getInstance().getString2(name,
                    MessageUpdateLoader.cacheKey(name, "update_list"), null);
            List<PostWrapper<MessageItem>> items = new ArrayList<PostWrapper<MessageItem>>();
            if (!AppHelpers.isEmpty(itemString)) {
                try {
                	if (Logger.isDebug()) {
                        AppHelpers.isEmpty(itemString);
                    }
                    // A malformed string ends parsing silently, keeping any entries parsed before
                    // the failure.
                    JSONArray array = new JSONArray(itemString);
                    int len = array.length();
                    for (int i = 0; i < len; i++) {
                        MessageItem item = MessageItem.parse(array.getJSONObject(i));
                        if (item != null) {
                            items.add(new PostWrapper<MessageItem>(item));
                        }
                    }
                } catch (Exception ex) {
                }
            }

            FetchRequest<MessageItem> res = null;
            // Returns null when no entry survived or the stored user id is not positive, so a
            // cache without an owner is never shown.
            if (!items.isEmpty() && userId > 0) {
                res = new FetchRequest(0, false, 0, userId, 2);
                res.items = items;
                res.requestTime = lastTime;
            }
            return res;
        }
    }
	
	/**
	 * Writes the list, its save time and its owner id into the same preference file that
	 * LoadCacheTask reads.
	 */
	final class SaveCacheTask extends AsyncTask<Void, Void, Void> {
		private final long userId;
		private long lastTime;
		private List<TopNItem> items;

		public SaveCacheTask(long lastTime, List<TopNItem> items, long userId) {
			this.userId = userId;
			this.lastTime = lastTime;
			this.items = items;
		}

		@Override
		protected final Void doInBackground(Void[] params) {

			// An empty list writes nothing and leaves the previous cache in place.
			if (!items.isEmpty()) {
				try {
					JSONArray array = new JSONArray();
					for (TopNItem item : items) {
						// Each entry's stored string must parse as a JSON object; one bad entry
						// throws, and the whole save is skipped.
						array.put(new JSONObject(item.json));
					}
					String itemString = array.toString();
					if (Logger.isDebug()) {
						AppHelpers.isEmpty(itemString);
					}
					String name = getPrefsName();
					SharedPreferences.Editor sp = PrefsStore.getInstance().getEditor(name);
					sp.putLong(PrefsStore.prefixedKey(name, MessageUpdateLoader.cacheKey(name,
							"last_time")),
							lastTime);
					sp.putString(PrefsStore.prefixedKey(name, MessageUpdateLoader.cacheKey(name,
							"update_list")),
							itemString);
					sp.putLong(PrefsStore.prefixedKey(name, MessageUpdateLoader.cacheKey(name,
							"user_id")),
							userId);
					// The three values are written together through a single editor.
					EditorCompat.apply(sp);
				} catch (Exception ex) {
					new StringBuilder().append("save update list exception: ").append(ex);
				}
			}
			return null;
		}

	}
}
