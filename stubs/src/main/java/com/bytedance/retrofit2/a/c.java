// Replaces the maker's obfuscated com.bytedance.retrofit2.a.c (not served by any registry): the
// HTTP request handed to a client (com.bytedance.retrofit2.client.Request under this name).
package com.bytedance.retrofit2.a;

import com.bytedance.retrofit2.client.Header;
import com.bytedance.retrofit2.client.Request;
import com.bytedance.retrofit2.mime.TypedOutput;

import java.util.List;

public class c extends Request {

    public c(String method, String url, List<Header> headers, TypedOutput body, boolean streaming,
             int maxLength, Object extraInfo) {
        super(method, url, headers, body, streaming, maxLength, extraInfo);
    }
}
