/*
 * Keeps the app's feed category catalogue and the user's subscribed categories in one process-wide
 * instance. Construction seeds built-in defaults and starts a background read of saved data from
 * the "category" preferences; the result is posted to the main-thread handler, applied, announced
 * to listeners, and followed by a server fetch on another thread. Each fetch carries a request id,
 * and its response is posted back and dropped unless the id is still the latest. Subscription
 * changes rebuild `subscribed` from `mCachedCategories` and are saved as a JSON array by an
 * AsyncTask. `refreshIfNeeded` throttles fetches by the last response time and the last sync time.
 */
package com.ss.android.article.base.feature.category.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.Message;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.article.common.util.ErrorCodeResolver;
import com.bytedance.common.utility.UIUtils;
import com.bytedance.common.utility.compat.EditorCompat;
import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.concurrent.NamedThread;
import com.bytedance.common.utility.collection.ListenerList;
import com.bytedance.common.utility.collection.WeakHandler;
import com.ss.android.article.base.R;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.feature.app.config.ApiUrls;
import com.ss.android.article.base.feature.model.CategoryItem;
import com.ss.android.article.base.utils.prefs.PrefsStore;
import com.ss.android.common.CancelableThread;
import com.ss.android.common.applog.AppLog;
import com.ss.android.common.event.EventLogger;
import com.ss.android.common.location.LocationHelper;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.http.legacy.HttpParam;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CategoryManager implements WeakHandler.MessageCallback
{
    private static final String KEY_CATEGORY_LIST = "category_list_v2";
    private static final String KEY_SUBSCRIBE_LIST = "subscribe_list";
    private static final String KEY_CATEGORY_VERSION = "category_version";
    private static final String KEY_LAST_REFRESH_TIME = "refresh_time_v2";
    /**
     * Used as the refresh interval after the first call of refreshIfNeeded, unless the server
     * policy overrides it.
     */
    private static final long REFRESH_INTERVAL_WITH_VIDEO = 2 * 3600 * 1000L; // 2 hours;
    /**
     * Used only on the first refreshIfNeeded call of this instance, so a fresh process refreshes
     * sooner.
     */
    private static final long REFRESH_INTERVAL_WITH_VIDEO_NEW_USER = 60 * 60 * 1000L; // 1 hour;
    /**
     * Minimum gap between two fetch attempts, measured from mLastSyncTime, regardless of the
     * refresh interval.
     */
    private static final long SYNC_INTERVAL = 30 * 1000; // 30 seconds
    /**
     * Posted when the server answered with a success message and a data object; handleMsg falls
     * through into the invalid case to share the response handling.
     */
    private static final int MSG_REFRESH_FROM_SERVER = 10;
    private static final int MSG_REFRESH_FROM_SERVER_INVALID = 11;
    private static final int MSG_LOAD_LOCAL_DATA = 100;
    private static final int MSG_NOTIFY_CHANGED = 101;
    private static CategoryManager sInstance = null;

    /**
     * Listeners are called from dispatchChanged, which runs from handleMsg on the main looper.
     */
    public interface CategoryListener
    {
        /**
         * This callback is invoked on UI thread.
         */
        public void onCategoriesChanged(boolean hasNewData);
    }

    /**
     * Immutable info.
     */
    public final Context mContext;
    private AppData mAppConfig;

    /**
     * Bound to the main looper, so every handleMsg call, including results posted by background
     * threads, runs on the UI thread.
     */
    WeakHandler mHandler = new WeakHandler(Looper.getMainLooper(), this);
    public ListenerList<CategoryListener> mListeners = new ListenerList<CategoryListener>();

    /**
     * Available categories
     */
    public CategoryItem mAllCategory;
    /**
     * Built-in categories kept as the fallback subscription when neither saved data nor a server
     * response gives any.
     */
    private final Map<String, CategoryItem> mDefaultCategories = new LinkedHashMap<String, CategoryItem>();
    public final Map<String, CategoryItem> categories = new LinkedHashMap<String, CategoryItem>();
    /**
     * Catalogue that saveSubscribed and getCategory look keys up in; filled from local data or
     * from server responses.
     */
    private final Map<String, CategoryItem> mCachedCategories = new LinkedHashMap<String, CategoryItem>();
    /** NOTE: presented to user. */
    public final Map<String, CategoryItem> subscribed = new LinkedHashMap<String, CategoryItem>();
    /**
     * Holds only "__all__" and "video", because the constructor copies `categories` into it before
     * the remaining defaults are added.
     */
    private Map<String, CategoryItem> mAllCategories = new LinkedHashMap<String, CategoryItem>();

    /**
     * mLocalDataLoaded and mLoadingLocalData together stop loadLocalDataAsync from starting a
     * second read.
     */
    private boolean mLocalDataLoaded = false;
    private boolean mLoadingLocalData = false;
    /**
     * Time of the last handled response; stays 0 after a failed fetch, so the next refreshIfNeeded
     * passes the interval check.
     */
    private long mLastResponseTime = 0;
    private long mLastSyncTime = 0;
    private String version;
    /**
     * Incremented by each fetch; a response whose id differs from this value is discarded as
     * stale.
     */
    private int mRequestId = 0;
    private boolean mFirstRefresh = true;

    /**
     * Stores the application context so the singleton does not hold on to the caller's context.
     */
    private CategoryManager(Context context)
    {
        Context appContext = context.getApplicationContext();
        mContext = appContext;

        mAppConfig = AppData.getInstance3();

        mAllCategory = new CategoryItem("__all__", context.getString(R.string.category_all), "6286225228934679042");
        mAllCategories.put("__all__", mAllCategory);

        //用于展示的全部分类
        categories.put("video", new CategoryItem("video", mContext.getString(R.string.category_video)));
        // Copies at this point so that only "video" (plus "__all__" added above) ends up in
        // mAllCategories.
        mAllCategories.putAll(categories);

        categories.put("news_hot", new CategoryItem("news_hot", mContext.getString(R.string.category_hot)));
        categories.put("news_local", new CategoryItem("news_local", "本地"));
        categories.put("news_society", new CategoryItem("news_society", mContext.getString(R.string.category_society), "6215497899397089794"));
        categories.put("news_entertainment", new CategoryItem("news_entertainment", mContext.getString(R.string.category_entertainment), "6215497896830175745"));
        categories.put("组图", new CategoryItem("组图", mContext.getString(R.string.category_picgroup)));
        categories.put("news_car", new CategoryItem("news_car", mContext.getString(R.string.category_car), "6215497898671475202"));
        categories.put("news_sports", new CategoryItem("news_sports", mContext.getString(R.string.category_sports), "6215497726554016258"));

        //展示用的默认的分类
        mDefaultCategories.putAll(categories);

        PrefsStore.getInstance().getString2("category", "category_version", "0");

        // Starts the first local read at once; the server fetch follows when that read is applied
        // in handleMsg.
        loadLocalDataAsync();
    }

    /**
     * Synchronized so concurrent first calls build only one instance; later calls ignore the
     * context argument.
     */
    public static synchronized CategoryManager getInstance(final Context context)
    {
        if (sInstance == null)
            sInstance = new CategoryManager(context);
        return sInstance;
    }

    public final void notifyCategoriesChanged()
    {
        dispatchChanged(false);
    }

    /**
     * Skips null entries; listeners receive whether the change came from new server data.
     */
    private void dispatchChanged(final boolean hasNewData)
    {
        for (final CategoryListener listener : mListeners)
        {
            if (listener != null)
                listener.onCategoriesChanged(hasNewData);
        }
    }

    @Override
    public final void handleMsg(final Message msg)
    {
        boolean ok = false;
        switch (msg.what)
        {
            // No break here on purpose: success sets ok and continues into the shared handling
            // below.
            case MSG_REFRESH_FROM_SERVER:
                ok = true;
            case MSG_REFRESH_FROM_SERVER_INVALID:
                final Object obj = msg.obj;
                if (obj instanceof CategoryResponse)
                {
                    final CategoryResponse resp = (CategoryResponse) obj;
                    // A response for an older request id is logged and dropped, so only the newest
                    // fetch can change state.
                    if (resp == null || resp.requestId != mRequestId)
                    {
                        // If invalid
                        EventLogger.onEvent(mContext, "category", "query_invalid");
                        break;
                    }

                    // refresh time
                    mLastResponseTime = resp.refreshTime;

                    if (!ok)
                    {
                        EventLogger.onEvent(mContext, "category", "response_not_ok");
                        break;
                    }
                    // An empty server catalogue keeps the current subscriptions untouched.
                    if (resp.categories.isEmpty())
                    {
                        // If invalid
                        EventLogger.onEvent(mContext, "category", "response_empty");
                        break;
                    }

                    // add default subscribed
                    List<String> newSubscribed = new ArrayList<String>();
                    // Only items the server flags default_add become the new subscription list.
                    for (final CategoryItem item : resp.categories.values())
                    {
                        if (item.defaultAdd)
                            newSubscribed.add(item.category);
                    }
                    if (newSubscribed.isEmpty())
                    {
                        EventLogger.onEvent(mContext, "category", "response_nothing_add");
                    }


                    // Defaults are used only when the server marked nothing and the user has no
                    // subscriptions yet, so an existing subscription list is never wiped to empty
                    // here.
                    if (newSubscribed.isEmpty() && subscribed.isEmpty())
                    {
                        // at least should be there one category.
                        newSubscribed.addAll(mDefaultCategories.keySet());
                    }

                    // Merged without clearing, so categories absent from this response stay
                    // available to saveSubscribed and getCategory.
                    mCachedCategories.putAll(resp.categories);

                    version = resp.version;

                    // save!
                    saveSubscribed(newSubscribed);
                    dispatchChanged(true);
                    break;
                }
                break;
            case MSG_LOAD_LOCAL_DATA:
                final Object lObj = msg.obj;
                // A null snapshot makes applyLocalData return early, but the flags below are still
                // set and a fetch still starts.
                CategorySnapshot localData = (lObj instanceof CategorySnapshot) ? ((CategorySnapshot) lObj) : null;
                applyLocalData(localData);
                mLocalDataLoaded = true;
                mLoadingLocalData = false;
                notifyCategoriesChanged();
                // The remote fetch is chained after local data is applied, so its uploaded list
                // reflects saved subscriptions.
                fetchRemoteCategories();
                break;
            case MSG_NOTIFY_CHANGED:
                notifyCategoriesChanged();
                break;
        }
    }

    /**
     * Called by outside code; decides between loading local data, fetching, or doing nothing.
     */
    public final void refreshIfNeeded()
    {
        if (AppHelpers.isEmpty(AppLog.getDeviceId()))
            return; // if no device id, do not refresh.

        long now = System.currentTimeMillis();

        // check interval
        long interval = mFirstRefresh ? REFRESH_INTERVAL_WITH_VIDEO_NEW_USER : REFRESH_INTERVAL_WITH_VIDEO;
        mFirstRefresh = false;

        // Server policy is in seconds; for example 600 becomes 600000 ms and replaces either
        // default interval.
        long serverPolicy = AppData.getInstance3().liteCategoryRefresh * 1000L;
        if (serverPolicy > 0)
        {
            interval = serverPolicy;
        }
        if (Logger.isDebug())
            new StringBuilder().append("interval=").append(interval / 1000);
        // Example: interval 3600000, last response 1000000 ms ago, so the call returns and about
        // 2600 s remain.
        if (now - mLastResponseTime < interval)
        {
            if (Logger.isDebug())
                new StringBuilder().append("do not refresh category now. count down ").append((interval - now + mLastResponseTime) / 1000).append("s.");
            return;
        }
        else
        {
            if (Logger.isDebug())
                new StringBuilder().append("more ").append((now - mLastResponseTime - interval) / 1000).append("s.");
        }

        // do not overwhelming sync.
        if (now - mLastSyncTime < SYNC_INTERVAL)
            return;

        // refresh only with network available or when local data is not loaded.
        if (!NetworkUtils.isNetworkAvailable(mContext) && mLocalDataLoaded)
            return;

        // Local loading itself triggers a fetch when done, so only one of the two paths is started
        // here.
        if (!mLocalDataLoaded)
        {
            loadLocalDataAsync();
        }
        else
        {
            fetchRemoteCategories();
        }

    }

    /**
     * 使用lite url
     */
    private void fetchRemoteCategories()
    {
        // build request id
        mRequestId += 1;
        final CategoryResponse response = new CategoryResponse(mRequestId);
        response.city = mAppConfig.localCityName;
        response.version = version;
        // The current subscriptions are copied on the calling thread so the worker thread reads
        // its own map.
        response.categories.putAll(subscribed); //无论什么，都上传您的订阅列表

        // Sync time is only stamped with network, so an offline attempt does not block a retry for
        // SYNC_INTERVAL.
        if (NetworkUtils.isNetworkAvailable(mContext))
            mLastSyncTime = System.currentTimeMillis();

        Runnable runnable = new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    String url = ApiUrls.CategoryLightUrl;

                    List<HttpParam> paramList = new ArrayList<HttpParam>();
                    final LocationHelper helper = LocationHelper.getInstance(mContext);
                    Address locationAddr = helper.getAddress();
                    // Location parameters are sent only when the address has both coordinates.
                    if (null != locationAddr && locationAddr.hasLatitude() && locationAddr.hasLongitude())
                    {
                        String city = locationAddr.getLocality();
                        if (!AppHelpers.isEmpty(city))
                            paramList.add(new HttpParam("city", city));
                        paramList.add(new HttpParam("latitude", String.valueOf(locationAddr.getLatitude())));
                        paramList.add(new HttpParam("longitude", String.valueOf(locationAddr.getLongitude())));

                        // Location time is converted from milliseconds to seconds and sent only
                        // when positive.
                        long locationTime = helper.getLocationTime();
                        if (locationTime > 0)
                            locationTime = locationTime / 1000;

                        if (locationTime > 0)
                            paramList.add(new HttpParam("loc_time", String.valueOf(locationTime)));
                    }

                    if (!AppHelpers.isEmpty(response.city))
                    {
                        paramList.add(new HttpParam("user_city", response.city));
                    }

                    // keySet is a live view, so removing "__all__" here also removes it from
                    // response.categories.
                    Collection<String> categoryList = response.categories.keySet();
                    categoryList.remove(mAllCategory.category);   //不上传全部
                    if (categoryList.isEmpty())
                        EventLogger.onEvent(mContext, "category", "sync_param_empty");

                    String categories = listToJsonString(categoryList);

                    // When no categories are sent, version "0" is sent instead of the stored
                    // version.
                    if ((AppHelpers.isEmpty(categories) && AppHelpers.isEmpty(response.version))
                            || categoryList.isEmpty())
                    {
                        response.version = "0";
                    }
                    paramList.add(new HttpParam("categories", categories));
                    paramList.add(new HttpParam("version", response.version));

                    String s = NetworkUtils.doGet(-1, url, paramList);

                    if (!AppHelpers.isEmpty(s))
                    {
                        JSONObject jsonObject = new JSONObject(s);
                        // A non-success message falls through to the invalid message at the end of
                        // run.
                        if (!"success".equals(jsonObject.getString("message")))
                        {
                            // not ok.
                        }
                        else
                        {
                            JSONObject dataObject = jsonObject.optJSONObject("data");
                            if (dataObject != null)
                            {
                                // refreshTime is set only on this path; every other outcome leaves
                                // it 0 for handleMsg.
                                response.refreshTime = System.currentTimeMillis();
                                response.version = dataObject.optString("version");
                                JSONArray jarray = dataObject.optJSONArray("data");
                                // Replaces the uploaded subscription entries in
                                // response.categories with the parsed server catalogue when the
                                // array is non-empty.
                                parseCategories(response.categories, jarray, true);

                                // also save it!
                                SharedPreferences.Editor editor = PrefsStore.getInstance().getEditor("category");
                                editor.putString(PrefsStore.prefixedKey("category", KEY_CATEGORY_LIST), jarray.toString());
                                editor.putString(PrefsStore.prefixedKey("category", KEY_CATEGORY_VERSION), response.version);
                                editor.putLong(PrefsStore.prefixedKey("category", KEY_LAST_REFRESH_TIME), response.refreshTime);
                                EditorCompat.apply(editor);

                                Message message = mHandler.obtainMessage(MSG_REFRESH_FROM_SERVER);
                                message.obj = response;
                                mHandler.sendMessage(message);
                                // Returns so the invalid message below is sent only for failures
                                // and exceptions.
                                return;
                            }
                        }
                    }
                }
                catch (Throwable e)
                {
                    // Any exception, including JSON errors, ends in the invalid message below with
                    // refreshTime still 0.
                    ErrorCodeResolver.handleException(mContext, e);
                }
                Message message = mHandler.obtainMessage(MSG_REFRESH_FROM_SERVER_INVALID);
                message.obj = response;
                mHandler.sendMessage(message);
            }
        };
        NamedThread thread = new NamedThread(runnable, "CategoryList-Thread", true);
        thread.start();
    }

    private void loadLocalDataAsync()
    {
        // Ignores repeat calls while a read is running or after data has been applied.
        if (mLocalDataLoaded || mLoadingLocalData)
            return;
        mLoadingLocalData = true;

        final CategoryManager manager = this;
        Runnable runnable = new Runnable()
        {
            @Override
            public void run()
            {
                // Runs on the worker thread; the snapshot is handed to the main thread through the
                // handler.
                CategorySnapshot localData = manager.loadLocalData();
                Message message = manager.mHandler.obtainMessage(MSG_LOAD_LOCAL_DATA);
                message.obj = localData;
                manager.mHandler.sendMessage(message);
            }
        };
        NamedThread thread = new NamedThread(runnable, "Category-LoadLocalData-Thread", false);
        thread.start();
    }

    /**
     * 得到展示用的本地数据
     */
    final CategorySnapshot loadLocalData()
    {
        CategorySnapshot result = new CategorySnapshot();
        // The built-in categories serialized to JSON serve as the default when no saved list
        // exists.
        JSONArray jarray = toJsonArray(categories.values());
        String defCategories = jarray != null ? jarray.toString() : null;
        // The default subscription string is the key set's toString form, read back through
        // parseStringList when no list is saved.
        String defSubscribed = mDefaultCategories.keySet().toString();
        final String categories = PrefsStore.getInstance().getString2("category", KEY_CATEGORY_LIST, defCategories);
        final String subscribedStr = PrefsStore.getInstance().getString2("category", KEY_SUBSCRIBE_LIST, "");
        JSONArray defJArray = new JSONArray();
        defJArray.put("__all__");
        defJArray.put("news_hot");

        String defVersion = "0";
        // if it's a new user, all new!
        if (mAppConfig.lastVersionCode <= 0)
            defVersion = "2";
        else if (mAppConfig.lastVersionCode != mAppConfig.currentVersionCode)
            defVersion = "1";
        result.version = PrefsStore.getInstance().getString2("category", KEY_CATEGORY_VERSION, defVersion);
        if (!AppHelpers.isEmpty(categories))
        {
            try
            {
                // A malformed saved list is logged and leaves result.categories empty, which
                // applyLocalData treats as no data.
                parseCategories(result.categories, new JSONArray(categories), false);
            }
            catch (Exception ex)
            {
                Logger.d("CategoryManager", "exception in loadLocalData : " + ex.toString());
            }
        }
        parseStringList(subscribedStr, result.subscribed);
        // No saved subscriptions means defaults are used and the version is reset to "0".
        if (result.subscribed.isEmpty())
        {
            // at least should be there one category.
            parseStringList(defSubscribed, result.subscribed);
            result.version = "0";
        }

        if (result.subscribed != null && result.subscribed.size() == 1) //只有一个
        {
            EventLogger.onEvent(mContext, "category", "pref_read_empty");
        }

        return result;
    }

    /**
     * Runs on the main thread from handleMsg and moves the snapshot into the shared maps.
     */
    private void applyLocalData(CategorySnapshot result)
    {
        if (null == result)
            return;

        // With no categories the built-ins are cached and subscribed becomes "__all__" plus the
        // defaults.
        if (result.categories == null || result.categories.isEmpty())
        {
            mCachedCategories.putAll(categories);
            updateSubscribed(mDefaultCategories);
            version = "0";
            return;
        }

        this.version = result.version;

        // Items the user already subscribes to lose the new-item marker.
        for (CategoryItem item : result.categories.values())
        {
            if (result.subscribed.contains(item.category))
                item.tipNew = false;
        }

        // Cleared first, so local data fully replaces any earlier cache, unlike the merge done for
        // server responses.
        mCachedCategories.clear();
        mCachedCategories.putAll(result.categories);

        // only apply it when not empty
        if (result.subscribed != null && !result.subscribed.isEmpty())
            saveSubscribed(result.subscribed);

    }

    /**
     * NOTE: do NOT call outside.
     */
    private void updateSubscribed(final Map<String,CategoryItem> values)
    {
        if (values == null || values.isEmpty())
            return;

        if (mAllCategory == null)
            mAllCategory = new CategoryItem("__all__", mContext.getString(R.string.category_all));

        // LinkedHashMap keeps "__all__" first because it is inserted before the other values.
        subscribed.clear();
        subscribed.put(mAllCategory.category, mAllCategory);
        subscribed.putAll(values);
    }

    /**
     * NOTE: do NOT call outside.
     */
    private void saveSubscribed(Collection<String> keys)
    {
        if (keys != null)
        {
            final Map<String,CategoryItem> result = new LinkedHashMap<String, CategoryItem>();
            for(String key : keys)
            {
                if (mCachedCategories.containsKey(key))
                {
                    result.put(key, mCachedCategories.get(key));
                }
                else if (mAllCategory.category.equals(key))
                {
                    result.put(key, mAllCategory);
                }
            }

            // If no key resolved, updateSubscribed keeps the old map, which is then saved again
            // below.
            updateSubscribed(result);
        }
        else
        {
            return;
        }

        Collection<String> subed = subscribed.keySet();

        if (null != subed)
        {
            // A size of 1 means only "__all__" is left, so the user is warned with a toast.
            if (subed.size() == 1)  //只有全部
            {
                EventLogger.onEvent(mContext, "category", "pref_save_empty");
                UIUtils.showToast(mContext, R.string.category_null_error);
            }
            // Persists all subscribed keys, including "__all__", as a JSON array string off the
            // main thread.
            new SaveCategoriesTask(KeyType.SUBSCRIBED_LIST).execute(CategoryManager.listToJsonString(subed));
        }

    }

    /**
     * Writes one string into the "category" preferences under the key chosen by the key type.
     */
    final class SaveCategoriesTask extends AsyncTask<String, Void, Void>
    {
        private String categoryKey;

        public SaveCategoriesTask(Integer keyType)
        {
            super();
            this.categoryKey = CategoryManager.getPrefKey(keyType);
        }

        @Override
        protected Void doInBackground(String... params)
        {
            // An unknown key type gives a null key, making the task a no-op.
            if (AppHelpers.isEmpty(categoryKey) || params == null || params.length <= 0)
                return null;
            String value = params[0];
            if (value != null)
            {
                final SharedPreferences.Editor editor = PrefsStore.getInstance().getEditor("category");
                editor.putString(PrefsStore.prefixedKey("category", categoryKey), value);
                EditorCompat.apply(editor);
            }

            return null;
        }
    }


    /**
     * Maps a KeyType value to its preference key; any other value returns null.
     */
    static String getPrefKey(int keyType)
    {
        String result = null;
        switch (keyType)
        {
            case KeyType.CATEGORY_LIST:
                result = KEY_CATEGORY_LIST;
                break;
            case KeyType.SUBSCRIBED_LIST:
                result = KEY_SUBSCRIBE_LIST;
                break;
            default:
                break;
        }

        return result;
    }


    /**
     * "__all__" is served from mAllCategory because it is not stored in mCachedCategories.
     */
    public final CategoryItem getCategory(String key)
    {
        if (mAllCategory.category.equals(key))
            return mAllCategory;
        return mCachedCategories.get(key);
    }

    /**
     * Carries data read on the worker thread to applyLocalData on the main thread.
     */
    static final class CategorySnapshot
    {
        public String version;
        public Map<String,CategoryItem> categories = new LinkedHashMap<String, CategoryItem>();
        public List<String> subscribed = new ArrayList<String>();
    }

    /**
     * Used twice: first as the request payload (uploaded subscriptions, city, version), then
     * filled with the server result.
     */
    public static final class CategoryResponse
    {
        public final int requestId;
        public final Map<String,CategoryItem> categories = new LinkedHashMap<String, CategoryItem>();
        public String version;
        public String city;
        public long refreshTime;

        public CategoryResponse(int requestId)
        {
            this.requestId = requestId;
        }
    }

    private static interface KeyType
    {
        static final int CATEGORY_LIST = 0;
        static final int SUBSCRIBED_LIST = 1;
    }

    /**
     * Null inputs or an empty array leave result untouched; otherwise result is cleared first and
     * refilled with valid items.
     */
    public static void parseCategories(final Map<String,CategoryItem> result, final JSONArray jarray, boolean inCategory) throws JSONException
    {
        if (null == result || null == jarray)
            return;
        int N = jarray.length();
        if (N > 0)
        {
            result.clear();

            List<String> keys  = new ArrayList<String>();

            for (int i = 0; i < N; ++i)
            {
                JSONObject jobject = jarray.optJSONObject(i);
                if (jobject == null)
                    continue;


                String category = jobject.optString("category");
                String categoryID = jobject.optString("category_id");
                String conditionID = jobject.optString("concern_id");
                String name = jobject.optString("name");

                //默认值为空
                String web_url = null;
                // Items without a category or name are skipped, and for repeated categories only
                // the first occurrence is kept.
                if (AppHelpers.isEmpty(category) || AppHelpers.isEmpty(name) || keys.contains(category))
                    continue;

                keys.add(category);


                String description = jobject.optString("description");
                String iconURL = jobject.optString("icon_url");
                int platform = jobject.optInt("type");

                // Passing null as fallback keeps a missing web_url null rather than an empty
                // string.
                web_url  = jobject.optString("web_url",null);
                CategoryItem item =
                        new CategoryItem(categoryID, conditionID, platform, category, name, description, iconURL,web_url);
                item.flags = jobject.optInt("flags");

                // check valid
                boolean valid = false;
                // Types 1, 3, 4 and 6 are accepted as is; type 5 also needs a non-empty web URL;
                // any other type is skipped.
                if (AppHelpers.isEmpty(item.category))
                    valid = false;
                else if (item.type == 1)
                    valid = true;
                else if (item.type == 3)
                    valid = true;
                else if (item.type == 4)
                    valid = true;
                else if (item.type == 6)
                    valid = true;
                else if (item.type == 5)
                    valid = !AppHelpers.isEmpty(item.webUrl); // url must not be empty
                else
                    valid = false;

                if (!valid)
                {
                    new StringBuilder().append("invalid category_item: ").append(platform).append(" ").append(category).append(" ").append(web_url);
                }
                else
                {
                    result.put(category, item);

                    // tip_new is read only for server data; locally loaded items keep the value
                    // the constructor gives.
                    if (inCategory){
                        item.tipNew = CancelableThread.optBoolean(jobject, "tip_new", true);
                    }

                    item.defaultAdd = CancelableThread.optBoolean(jobject, "default_add", false);
                }
            }
        }
    }

    /**
     * Appends non-empty strings from a JSON array; a parse error stops reading but keeps items
     * already added.
     */
    private static void parseStringList(final String str, final List<String> result)
    {
        if (AppHelpers.isEmpty(str) || result == null)
            return;
        try
        {
            JSONArray jarray = new JSONArray(str);
            int N = jarray.length();
            for (int i = 0; i < N; ++i)
            {
                String item = jarray.getString(i);
                if (!AppHelpers.isEmpty(item))
                {
                    result.add(item);
                }
            }
        }
        catch (Exception ex)
        {
            new StringBuilder().append("exception in str2list: ").append(ex.toString());
        }
    }

    /**
     * A null collection gives "[]"; the empty string is returned only if building the array
     * throws.
     */
    public static String listToJsonString(final Collection<String> list)
    {
        String re = "";
        try
        {
            JSONArray jarray = new JSONArray();
            if (list != null)
            {
                for(String str : list)
                    jarray.put(str);
            }
            re = jarray.toString();
        }
        catch (Exception ex)
        {
            new StringBuilder().append("exception in list2Str: ").append(ex.toString());
        }
        return re;
    }

    /**
     * Returns null for a null or empty collection, so loadLocalData then has no default category
     * list.
     */
    private static JSONArray toJsonArray(Collection<CategoryItem> list)
    {
        JSONArray result = null;
        if (list != null && !list.isEmpty())
        {
            result = new JSONArray();
            try
            {
                for (CategoryItem item : list)
                {
                    JSONObject jobject = toJsonObject(item);
                    if (jobject != null)
                        result.put(jobject);
                }
            }
            catch (Exception ex)
            {
                Logger.d("CategoryManager", "exception in list2jarray : " + ex.toString());
            }
        }
        return result;
    }

    /**
     * Writes the same keys parseCategories reads, so saved defaults round-trip through
     * loadLocalData.
     */
    private static JSONObject toJsonObject(final CategoryItem item)
    {
        if (item == null)
            return null;
        JSONObject obj = null;
        try
        {
            obj = new JSONObject();
            obj.put("category", item.category);
            obj.put("category_id", item.categoryId);
            obj.put("concern_id", item.concernId);
            obj.put("default_add", item.defaultAdd);
            obj.put("description", item.description);
            obj.put("flags", item.flags);
            obj.put("icon_url", item.iconUrl);
            obj.put("name", item.name);
            obj.put("tip_new", item.tipNew);
            obj.put("type", item.type);
            obj.put("web_url", item.webUrl);
            obj.put("url", null);
        }
        catch (Exception ex) {
        }
        return obj;
    }
}
