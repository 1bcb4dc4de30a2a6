// Replaces the maker's com.bytedance.retrofit2.RequestBuilder (not served by any registry): the
// request of a REST call while it is being made, which interceptors may change: getUrl() its URL,
// setUrl(url) sets it.
package com.bytedance.retrofit2;

import com.bytedance.retrofit2.client.Header;
import com.bytedance.retrofit2.mime.TypedOutput;

import java.util.ArrayList;
import java.util.List;

public final class RequestBuilder {
    final String method;
    private String url;
    final List<Header> headers = new ArrayList<>();
    TypedOutput body;

    RequestBuilder(String method, String url) {
        this.method = method;
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
