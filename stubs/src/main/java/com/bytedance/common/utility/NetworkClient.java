// Replaces the maker's com.bytedance.common.utility.NetworkClient (not served by any registry):
// the process-wide HTTP client that the app sets (setDefault) and its libraries call (getDefault).
package com.bytedance.common.utility;

import android.util.Pair;

import java.util.List;
import java.util.Map;

public abstract class NetworkClient {

    public static class ReqContext {
        public boolean addCommonParams = true;
    }

    private static volatile NetworkClient sDefault;

    public static void setDefault(NetworkClient client) {
        sDefault = client;
    }

    public static NetworkClient getDefault() {
        NetworkClient client = sDefault;
        if (client == null) {
            throw new IllegalStateException("no NetworkClient set");
        }
        return client;
    }

    public abstract String get(String url) throws Exception;

    public abstract String get(String url, Map<String, String> params, ReqContext context) throws Exception;

    public abstract String post(String url, List<Pair<String, String>> params) throws Exception;

    public abstract String post(String url, byte[] content, boolean gzip, String contentType, boolean retry)
            throws Exception;

    public abstract String post(String url, List<Pair<String, String>> params, Map<String, String> headers,
                                ReqContext context) throws Exception;

    public abstract String post(String url, byte[] content, Map<String, String> headers, ReqContext context)
            throws Exception;
}
