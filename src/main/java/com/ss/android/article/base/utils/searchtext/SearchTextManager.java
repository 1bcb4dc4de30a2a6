/*
 * Lazily creates one shared instance that keeps the application context and a SearchTextApi
 * service built with RetrofitUtils against UrlUtils.buildApiUrl(""). Only the first caller's
 * context is used. SearchHintListener is the callback type that SearchHintCallback notifies.
 */
package com.ss.android.article.base.utils.searchtext;

import android.content.Context;

import com.bytedance.ttnet.utils.RetrofitUtils;
import com.ss.android.common.util.UrlUtils;

/**
 * Singleton holding the search hint api
 */
public class SearchTextManager {

    private static volatile SearchTextManager instance;

    public Context appContext;

    public SearchTextApi api;

    public static synchronized SearchTextManager getInstance(Context context) {
        if (instance == null) {
            synchronized (SearchTextManager.class) {
                if (instance == null) {
                    instance = new SearchTextManager(context);
                }
            }
        }

        return instance;
    }

    private SearchTextManager(Context context) {
        // Holding the application context rather than the caller's keeps the singleton from
        // retaining an Activity.
        appContext = context.getApplicationContext();
        // The search API is on the app's API host (its setting).
        api = RetrofitUtils.createService(RetrofitUtils.createRetrofit(UrlUtils.buildApiUrl(""), null, null), SearchTextApi.class);
    }



    public interface SearchHintListener {
        void onHintLoaded();
    }
}
