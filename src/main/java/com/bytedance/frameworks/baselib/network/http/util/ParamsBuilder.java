/*
 * Collects name and value pairs and appends them to the base URL's query when toUrl is called.
 */
package com.bytedance.frameworks.baselib.network.http.util;

import android.net.Uri;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Collects the query parameters of a request, in the order they are added (a later value of a
 * name replaces the earlier one), and the URL they go with.
 */
public final class ParamsBuilder {
    /**
     * Insertion order is kept, and a repeated name keeps its first position: adding a=1, b=2, a=3
     * yields a=3 and then b=2.
     */
    private final Map<String, String> params = new LinkedHashMap<>();
    private String url;

    public final void addParam(String name, String value) {
        this.params.put(name, value);
    }

    public final void addParam(String name, int value) {
        addParam(name, String.valueOf(value));
    }

    public final void addParam(String name, long value) {
        addParam(name, String.valueOf(value));
    }

    /**
     * Returns the map itself, so changes made through it alter what toUrl appends.
     */
    public final Map<String, String> getParams() {
        return this.params;
    }

    public final void setUrl(String url) {
        this.url = url;
    }

    /** The URL with the parameters added to its query. */
    public final String toUrl() {
        // Parameters are appended after any query the URL already has, and a name already there is
        // not replaced: a URL with a=0, plus a=3, ends with both. Uri.Builder percent-encodes the
        // values.
        Uri.Builder builder = Uri.parse(this.url).buildUpon();
        for (Map.Entry<String, String> param : this.params.entrySet()) {
            builder.appendQueryParameter(param.getKey(), param.getValue());
        }
        return builder.build().toString();
    }
}
