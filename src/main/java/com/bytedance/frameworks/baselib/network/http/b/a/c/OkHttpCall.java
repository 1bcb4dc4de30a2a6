/*
 * Wraps a call made by Retrofit's OkHttp adapter. The constructor creates that call at once, so an
 * IOException there leaves no call, and execute, cancel and request just forward to it.
 */
package com.bytedance.frameworks.baselib.network.http.b.a.c;

import com.bytedance.retrofit2.client.Call;
import com.bytedance.retrofit2.client.Request;
import com.bytedance.retrofit2.client.Response;
import com.bytedance.retrofit2.Retrofit;

import java.io.IOException;

/**
 * One HTTP exchange of the REST client over OkHttp: the request is handed on to OkHttp when it
 * runs.
 */
public final class OkHttpCall implements Call {
    private final Call call;

    public OkHttpCall(Request request) throws IOException {
        // Each OkHttpCall makes its own adapter instance.
        call = new Retrofit.OkHttpClientAdapter().newCall(request);
    }

    @Override
    public Response execute() throws IOException {
        return call.execute();
    }

    @Override
    public void cancel() {
        call.cancel();
    }

    @Override
    public Request request() {
        return call.request();
    }
}
