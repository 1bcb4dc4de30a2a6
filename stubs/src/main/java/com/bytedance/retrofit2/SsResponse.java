// Replaces the maker's com.bytedance.retrofit2.SsResponse (not served by any registry): the
// answer to a REST call: headers(), code(), isSuccessful(), body() the converted body, errorBody()
// the raw body of a failed answer, raw() the answer itself (its URL); success(body, headers) makes
// a successful one.
package com.bytedance.retrofit2;

import com.bytedance.retrofit2.client.Header;
import com.bytedance.retrofit2.client.Response;
import com.bytedance.retrofit2.mime.TypedInput;

import java.util.List;

public final class SsResponse<T> {
    private final Response raw;
    private final T body;
    private final TypedInput errorBody;

    SsResponse(Response raw, T body, TypedInput errorBody) {
        this.raw = raw;
        this.body = body;
        this.errorBody = errorBody;
    }

    public static <T> SsResponse<T> success(T body, List<Header> headers) {
        return new SsResponse<>(new Response(null, 200, "OK", headers, null), body, null);
    }

    public List<Header> headers() {
        return raw.headers;
    }

    public int code() {
        return raw.status;
    }

    public boolean isSuccessful() {
        return raw.status >= 200 && raw.status < 300;
    }

    public Response raw() {
        return raw;
    }

    public T body() {
        return body;
    }

    public TypedInput errorBody() {
        return errorBody;
    }
}
