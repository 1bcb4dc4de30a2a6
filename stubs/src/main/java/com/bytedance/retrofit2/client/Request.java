// Replaces the maker's com.bytedance.retrofit2.client.Request (not served by any registry): the
// HTTP request that a Client runs: method, URL, headers, body, and how to read the answer.
package com.bytedance.retrofit2.client;

import com.bytedance.retrofit2.mime.TypedOutput;

import java.util.Collections;
import java.util.List;

public class Request {
    public final String method;
    public final String url;
    public final List<Header> headers;
    public final TypedOutput body;
    // The body is handed on as a stream, not read into memory.
    public final boolean streaming;
    // The most bytes of body read (0 or less: no limit).
    public final int maxLength;
    // What the caller attaches for the client (timeouts, statistics).
    public final Object extraInfo;

    public Request(String method, String url, List<Header> headers, TypedOutput body, boolean streaming,
                   int maxLength, Object extraInfo) {
        this.method = method;
        this.url = url;
        this.headers = headers == null ? Collections.<Header>emptyList() : Collections.unmodifiableList(headers);
        this.body = body;
        this.streaming = streaming;
        this.maxLength = maxLength;
        this.extraInfo = extraInfo;
    }
}
