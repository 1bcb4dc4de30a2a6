// Replaces the maker's com.bytedance.retrofit2.client.Response (not served by any registry): the
// HTTP answer a Client gives: URL, status, reason, headers, body.
package com.bytedance.retrofit2.client;

import com.bytedance.retrofit2.mime.TypedInput;

import java.util.Collections;
import java.util.List;

public class Response {
    public final String url;
    public final int status;
    public final String reason;
    public final List<Header> headers;
    public final TypedInput body;
    // What the client attaches (request statistics).
    public Object extraInfo;

    public Response(String url, int status, String reason, List<Header> headers, TypedInput body) {
        if (status < 200) {
            throw new IllegalArgumentException("Invalid status code: " + status);
        }
        this.url = url;
        this.status = status;
        this.reason = reason;
        this.headers = headers == null ? Collections.<Header>emptyList() : Collections.unmodifiableList(headers);
        this.body = body;
    }
}
