// Replaces the maker's obfuscated com.bytedance.ttnet.c.a (not served by any registry): an
// interceptor of the REST client (com.bytedance.retrofit2.n): a(request) may change a request
// before it is sent, a(request, response) may check an answer and fail the call by throwing.
package com.bytedance.ttnet.c;

import com.bytedance.retrofit2.client.Request;
import com.bytedance.retrofit2.k;
import com.bytedance.retrofit2.SsResponse;

public class a {

    public void a(k request) {
    }

    public void a(Request request, SsResponse response) throws Throwable {
    }
}
