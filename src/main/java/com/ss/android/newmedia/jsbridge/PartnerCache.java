/*
 * Looks up which JS bridge calls, info keys and events a partner page may use, with one lookup per
 * partner domain and client id. Work goes through a single shared instance. The AsyncLoader runs
 * fetchEntry on a worker thread, and its callback then caches the result and passes it to
 * JsBridge.onPlatformResult. The cache has a bounded size and is keyed by the loader's key string,
 * which is filled only when a fetch returns a record.
 */
package com.ss.android.newmedia.jsbridge;

import android.content.Context;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.common.utility.collection.MaxSizeLinkedHashMap;
import com.ss.android.common.CancelableThread;
import com.ss.android.common.loader.AsyncLoader;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.UrlBuilder;
import com.ss.android.newmedia.ApiUrls;
import com.ss.android.newmedia.model.CallRecord;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PartnerCache {

    private static PartnerCache instance;
    final Context context;
    /**
     * Only non-null fetch results are stored here, each stamped with the time its load finished.
     */
    final MaxSizeLinkedHashMap<String, CallRecord> entryCache;
    AsyncLoader<String, String, String, Void, CallRecord> loader;
    final CallRecord emptyEntry;

    private AsyncLoader.Callback<String, String,
                 String, Void, CallRecord> callback
        = new AsyncLoader.Callback<String, String, String, Void, CallRecord>() {

        // This runs on the loader's worker thread, so the blocking network request in fetchEntry
        // never runs on the thread that asked for the load.
        @Override
        public final CallRecord doInBackground(final String key, final String partnerDomain, final String clientId) {
            return PartnerCache.fetchEntry(partnerDomain, clientId);
        }

        @Override
        public final void onLoaded(final String key,
                final String partnerDomain, final String clientId, final CallRecord entry) {
            // A null entry is still forwarded to JsBridge so the waiting page always gets an
            // answer. Only non-null entries are cached, which means a failed lookup is retried on
            // the next request.
            PartnerCache c = PartnerCache.this;
            if (key != null) {
                if (entry != null) {
                    entry.fetchTime = System.currentTimeMillis();
                    c.entryCache.put(key, entry);
                }
                JsBridge.onPlatformResult(key, entry, partnerDomain);
            }
        }
    };

    /**
     * The method is synchronized so that concurrent first calls build only one instance. Once the
     * instance exists, the ctx passed to later calls is ignored.
     */
    public static synchronized PartnerCache getInstance(Context ctx) {
        if (instance == null) {
            instance = new PartnerCache(ctx);
        }
        return instance;
    }

    private PartnerCache(Context ctx) {
        // The application context is kept so that the long-lived singleton does not hold on to the
        // Activity that created it.
        this.context = ctx.getApplicationContext();
        this.entryCache = new MaxSizeLinkedHashMap<String, CallRecord>(16, 16);
        this.emptyEntry = new CallRecord();
        this.loader = new AsyncLoader<String, String, String, Void, CallRecord>(16, 2, this.callback);
    }

    /**
     * 此方法在loader的回调中调用，会发起网络请求，是一个阻塞方法。
     */
    static CallRecord fetchEntry(String partnerDomain, String clientId) {
        // Both ids must be non-empty. If either is empty, the method returns null without sending
        // a request, and onLoaded reports that null without caching it.
        if (AppHelpers.isEmpty(partnerDomain) || AppHelpers.isEmpty(clientId)) {
            return null;
        }

        CallRecord entry = null;
        try {
            String jsSdkConfigUrl = ApiUrls.JS_SDK_CONFIG_PATH;
            UrlBuilder urlBuilder = new UrlBuilder(jsSdkConfigUrl);
            urlBuilder.addParam("client_id", clientId);
            urlBuilder.addParam("partner_domain", partnerDomain);
            String responseBody = NetworkUtils.executeGet(-1, urlBuilder.build());
            if (!AppHelpers.isEmpty(responseBody)) {
                JSONObject result = new JSONObject(responseBody);
                // A record is built only when the API reports success and the response has a
                // "data" object. Any other response leaves entry null.
                if (CancelableThread.isApiSuccess(result)) {
                    JSONObject data = result.optJSONObject("data");
                    if (data != null) {
                        entry = new CallRecord();
                        fillList(data.optJSONArray("call"), entry.callList);
                        fillList(data.optJSONArray("info"), entry.infoList);
                        fillList(data.optJSONArray("event"), entry.eventList);
                    }
                }
            }
        } catch (Exception e) {
            // 请求或解析失败时返回当前已有的结果
        }
        return entry;
    }

    /**
     * Appends the array's non-empty strings to list in their original order and keeps anything
     * already in list. For example, ["a","","b"] adds "a" and then "b".
     */
    private static void fillList(JSONArray array, List<String> list) {
        if (array == null || list == null) {
            return;
        }
        int len = array.length();
        for (int i = 0; i < len; i++) {
            String string = array.optString(i);
            if (!AppHelpers.isEmpty(string)) {
                list.add(string);
            }
        }
    }
}
