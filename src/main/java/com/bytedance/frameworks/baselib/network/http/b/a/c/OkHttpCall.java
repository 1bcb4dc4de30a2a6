package com.bytedance.frameworks.baselib.network.http.b.a.c;

import com.bytedance.retrofit2.a.e;
import com.bytedance.retrofit2.client.Request;
import com.bytedance.retrofit2.client.Response;
import com.bytedance.retrofit2.n;

import java.io.IOException;

/**
 * One HTTP exchange of the REST client over OkHttp: the request is handed on to OkHttp when it
 * runs.
 */
public final class OkHttpCall implements e {
    private final e call;

    public OkHttpCall(com.bytedance.retrofit2.a.c request) throws IOException {
        call = new n.OkHttpClientAdapter().a(request);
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
