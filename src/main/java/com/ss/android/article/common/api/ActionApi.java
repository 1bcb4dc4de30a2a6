/*
 * Sends digg and bury requests for an answer through a singleton created on first use. Each call
 * builds a fresh Retrofit service over the API host with the wenda request interceptor, asks
 * IWendaApi for the request and enqueues it. The result reaches the caller only through the
 * callback when the asynchronous call completes.
 */
package com.ss.android.article.common.api;

import com.bytedance.retrofit2.Callback;
import com.bytedance.ttnet.http.RequestInterceptor;
import com.bytedance.ttnet.utils.RetrofitUtils;
import com.ss.android.article.common.model.ActionResponse;
import com.ss.android.common.util.UrlUtils;
import com.ss.android.topic.wenda.WendaApiInterceptor;
import com.ss.android.wenda.IWendaApi;

import java.util.Collections;
import java.util.List;

/**
 * The digg and bury that an article page asks for on an answer: sent to the wenda server's answer
 * digg and bury on the API host, with the page they come from and its item key; an answer with an
 * error code fails the call with the server's tip.
 */
public final class ActionApi {
    private static ActionApi instance;

    /**
     * Synchronized, so two threads asking at once cannot create two instances.
     */
    public static synchronized ActionApi getInstance() {
        if (instance == null) {
            instance = new ActionApi();
        }
        return instance;
    }

    public final void digg(String id, String detailUrl, String itemKey, Callback<ActionResponse> callback) {
        service().diggAnswer(id, detailUrl, itemKey).enqueue(callback);
    }

    public final void bury(String id, String detailUrl, String itemKey, Callback<ActionResponse> callback) {
        service().buryAnswer(id, detailUrl, itemKey).enqueue(callback);
    }

    private static IWendaApi service() {
        // The interceptor list holds only the wenda interceptor, which every request of this
        // service passes through.
        List<RequestInterceptor> interceptors = Collections.singletonList(new WendaApiInterceptor());
        return RetrofitUtils.createService(RetrofitUtils.createRetrofit(UrlUtils.buildApiUrl(""), interceptors, null), IWendaApi.class);
    }
}
