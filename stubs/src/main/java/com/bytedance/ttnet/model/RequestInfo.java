// Replaces the maker's com.bytedance.ttnet.model.RequestInfo (not served by any registry): what
// the sign check of an answer found: the sign the server sent (decoded), the sign computed here,
// whether the content was JSON, how long decoding took (ms).
package com.bytedance.ttnet.model;

public class RequestInfo {
    public String ssSign;
    public String localSign;
    public boolean bodyIsJson;
    public long decodeDuration;
}
