// Replaces the maker's obfuscated com.bytedance.retrofit2.q (not served by any registry): the
// answer to a REST call: a() its headers, b() its status code, d() whether it succeeded, e() the
// converted body, f() the raw body of a failed answer, raw() the answer itself (its URL); q.a(body, headers) makes a successful one.
package com.bytedance.retrofit2;

import com.bytedance.retrofit2.client.Header;
import com.bytedance.retrofit2.client.Response;
import com.bytedance.retrofit2.mime.TypedInput;

import java.util.List;

public final class q<T> implements SsResponse<T> {
    private final Response raw;
    private final T body;
    private final TypedInput errorBody;

    q(Response raw, T body, TypedInput errorBody) {
        this.raw = raw;
        this.body = body;
        this.errorBody = errorBody;
    }

    public static <T> q<T> a(T body, List<Header> headers) {
        return new q<>(new Response(null, 200, "OK", headers, null), body, null);
    }

    public List<Header> a() {
        return raw.headers;
    }

    public int b() {
        return raw.status;
    }

    public boolean d() {
        return raw.status >= 200 && raw.status < 300;
    }

    public Response raw() {
        return raw;
    }

    public T e() {
        return body;
    }

    public TypedInput f() {
        return errorBody;
    }

    @Override
    public T body() {
        return body;
    }
}
