// Replaces the maker's com.bytedance.ttnet.utils.NetHookUtils (not served by any registry): the
// slot for the app's network hook handler, DefaultHandler being the plain one.
package com.bytedance.ttnet.utils;

public class NetHookUtils {

    public static class DefaultHandler {
    }

    private static volatile DefaultHandler sHandler;

    public static void setHandler(DefaultHandler handler) {
        sHandler = handler;
    }
}
