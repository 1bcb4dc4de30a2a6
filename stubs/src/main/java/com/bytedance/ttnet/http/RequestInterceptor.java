// Replaces the maker's obfuscated com.bytedance.ttnet.c.a (not served by any registry), named here
// by its use: an interceptor of the REST client (com.bytedance.retrofit2.Retrofit):
// interceptRequest(request) may change a request before it is sent, interceptResponse(request,
// response) may check an answer and fail the call by throwing.
package com.bytedance.ttnet.http;

import com.bytedance.retrofit2.client.Request;
import com.bytedance.retrofit2.RequestBuilder;
import com.bytedance.retrofit2.SsResponse;

public class RequestInterceptor {

    public void interceptRequest(RequestBuilder request) {
    }

    public void interceptResponse(Request request, SsResponse response) throws Throwable {
    }
}
