package com.bytedance.frameworks.baselib.network.http.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Collects the query parameters of a request, in the order they are added; a later value of a
 * name replaces the earlier one.
 */
public final class ParamsBuilder {
    private final Map<String, String> params = new LinkedHashMap<>();

    public final void addParam(String name, String value) {
        this.params.put(name, value);
    }

    public final void addParam(String name, int value) {
        addParam(name, String.valueOf(value));
    }

    public final void addParam(String name, long value) {
        addParam(name, String.valueOf(value));
    }

    public final Map<String, String> getParams() {
        return this.params;
    }
}
