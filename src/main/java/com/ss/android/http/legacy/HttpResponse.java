/*
 * Keeps the reply headers a request fills into the public list and finds them by name, ignoring
 * case. getHeader returns what getFirstHeader finds as an HttpHeader.
 */
package com.ss.android.http.legacy;

import java.util.ArrayList;
import java.util.List;

/**
 * What a request leaves for its caller besides the body: the reply's headers, which the request
 * fills in.
 */
public final class HttpResponse {
    public final List<Header> headers = new ArrayList<>();

    /**
     * The first header of that name (the case of the name aside), or null.
     */
    public final Header getFirstHeader(String name) {
        for (Header header : this.headers) {
            // Headers with a null name are skipped. The first match in list order wins, so an
            // earlier duplicate hides the later ones.
            if (header.getName() != null && header.getName().equalsIgnoreCase(name)) {
                return header;
            }
        }
        return null;
    }

    public final HttpHeader getHeader(String name) {
        Header header = getFirstHeader(name);
        // An HttpHeader that is found is returned as it is, and a null result stays null. Any
        // other Header is copied into a new HttpHeader with the same name and value.
        if (header == null || header instanceof HttpHeader) {
            return (HttpHeader) header;
        }
        return new HttpHeader(header.getName(), header.getValue());
    }
}
