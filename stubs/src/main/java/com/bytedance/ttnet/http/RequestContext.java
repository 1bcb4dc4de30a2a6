// Replaces the maker's com.bytedance.ttnet.http.RequestContext (not served by any registry): the
// options and the findings of one request: retry state, fallback mode and channel, timeouts in ms
// (0: the default), attempt, the answer's headers as JSON, the sign check (RequestInfo) and the
// server's identifiers and address.
package com.bytedance.ttnet.http;

import com.bytedance.ttnet.model.RequestInfo;

import org.json.JSONObject;

public class RequestContext extends RequestInfo {
    public boolean isRetry;
    public int fallbackMode;
    public boolean altChannel;
    public long connectTimeout;
    public long readTimeout;
    public long writeTimeout;
    public int attemptIndex;
    public JSONObject responseHeaders;
    public String signDetail;
    public String serverInfo;
    public String requestId;
    public String remoteIp;
}
