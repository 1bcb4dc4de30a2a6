/*
 * A mutable holder of three name lists and a fetch time. The lists are final and start empty, so
 * callers fill them in place rather than replace them.
 */
package com.ss.android.newmedia.model;

import java.util.ArrayList;
import java.util.List;

/**
 * What a partner page (domain and client id) may use through the JS bridge: the functions it may
 * call, the user info it may read and the events it may send, and when that was fetched.
 */
public class CallRecord {
    public final List<String> callList = new ArrayList<String>();
    public final List<String> infoList = new ArrayList<String>();
    public final List<String> eventList = new ArrayList<String>();
    public long fetchTime;

    /**
     * The cache key of a partner: "host:clientId", or null when either part is missing.
     */
    public static String buildKey(String host, String clientId) {
        // Either part null or empty gives no key, so such a page cannot be looked up. For example,
        // ("m.example", "7") gives "m.example:7".
        if (host == null || host.length() == 0 || clientId == null || clientId.length() == 0) {
            return null;
        }
        return host + ":" + clientId;
    }
}
