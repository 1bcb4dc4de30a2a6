/*
 * Keeps name-value pairs in insertion order and renders them onto the base URL on each build call,
 * so parameters can be added between builds and toString always reflects the current list.
 * getParams exposes the same list through a Map view.
 */
package com.ss.android.common.util;

import com.ss.android.http.legacy.HttpParam;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Appends URL-encoded query parameters to a base URL, keeping a query the base already has.
 */
public class UrlBuilder {
    /** The URL the parameters are added to; the no-argument builder has it set afterwards. */
    public String baseUrl;
    /** The parameters added so far, in order (requests that send them apart from the URL read them). */
    public final List<HttpParam> params = new ArrayList<>();

    public UrlBuilder() {
    }

    public UrlBuilder(String url) {
        this.baseUrl = url;
    }

    public void addParam(String name, String value) {
        params.add(new HttpParam(name, value));
    }

    public void addParam(String name, int value) {
        addParam(name, String.valueOf(value));
    }

    public void addParam(String name, long value) {
        addParam(name, String.valueOf(value));
    }

    public void addIntParam(String name, int value) {
        addParam(name, String.valueOf(value));
    }

    /** The parameters as a map: what is put in it is added to them. */
    public Map<String, String> getParams() {
        // A live view in which put appends rather than replaces, so putting a name twice adds two
        // parameters, and put always returns null. entrySet is rebuilt from the list on each call,
        // and identical name-value pairs collapse into one entry.
        return new AbstractMap<String, String>() {
            @Override
            public String put(String name, String value) {
                addParam(name, value);
                return null;
            }

            @Override
            public Set<Entry<String, String>> entrySet() {
                Set<Entry<String, String>> entries = new LinkedHashSet<>();
                for (HttpParam p : params) {
                    entries.add(new SimpleEntry<>(p.getName(), p.getValue()));
                }
                return entries;
            }
        };
    }

    public String build() {
        String url = baseUrl != null ? baseUrl : "";
        // With no parameters the base is returned untouched, fragment included.
        if (params.isEmpty()) {
            return url;
        }
        StringBuilder sb = new StringBuilder(url);
        int fragmentAt = url.indexOf('#');
        String fragment = "";
        if (fragmentAt >= 0) {
            fragment = url.substring(fragmentAt);
            sb.setLength(fragmentAt);
        }
        boolean hasQuery = sb.indexOf("?") >= 0;
        for (HttpParam p : params) {
            if (!hasQuery) {
                sb.append('?');
                hasQuery = true;
            } else if (sb.charAt(sb.length() - 1) != '?' && sb.charAt(sb.length() - 1) != '&') {
                sb.append('&');
            }
            sb.append(encode(p.getName())).append('=').append(encode(p.getValue()));
        }
        return sb.append(fragment).toString();
    }

    private static String encode(String s) {
        // A null name or value renders as an empty string.
        if (s == null) {
            return "";
        }
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }

    @Override
    public String toString() {
        return build();
    }
}
