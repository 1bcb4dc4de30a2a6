/*
 * A mutable record that the HTTP client fills in as a request proceeds; its public fields stay
 * null or zero until the client sets them.
 */
package com.bytedance.frameworks.baselib.network.http;

import com.bytedance.ttnet.http.RequestContext;

/**
 * What the HTTP client learns of one request besides its timings: the server's address, the
 * caller's request options (extraInfo), when the reply came, when its body was read and the
 * request finished, and the body that was sent.
 */
public class RequestInfo extends com.bytedance.ttnet.metrics.RequestInfo {
    public String remoteIp;
    public RequestContext extraInfo;
    public long responseTime;
    public long contentReadTime;
    public long finishTime;
    public Object requestData;

    /**
     * Always returns a fresh instance; nothing is pooled or shared between requests.
     */
    public static RequestInfo create() {
        return new RequestInfo();
    }
}
