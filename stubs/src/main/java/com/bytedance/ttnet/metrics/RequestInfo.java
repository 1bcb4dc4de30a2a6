// Replaces the maker's com.bytedance.ttnet.metrics.RequestInfo (not served by any registry): the
// timings and sizes of one request (times in ms since the epoch, durations in ms).
package com.bytedance.ttnet.metrics;

public class RequestInfo {
    public long requestStart;
    public long responseBack;
    public long completeReadResponse;
    public long requestEnd;
    public int recycleCount;
    public long timingDns;
    public long timingConnect;
    public long timingSsl;
    public long timingSend;
    public long timingWaiting;
    public long timingReceive;
    public long timingTotal;
    public boolean timingIsSocketReused;
    public long timingTotalSendBytes;
    public long timingTotalReceivedBytes;
    public String timingRemoteIp;
    public String traceCode;
    public String download;
}
