// Replaces the maker's com.bytedance.ttnet.config.TtnetConfig (not served by any registry): the
// retry policies of the feed request (fall back to another channel, retry a hijacked answer on
// mobile, ignore hijacking), all off until turned on.
package com.bytedance.ttnet.config;

public class TtnetConfig {
    private static volatile boolean sFallbackEnabled;
    private static volatile boolean sHijackRetryEnabled;
    private static volatile boolean sHijackIgnored;

    public static boolean isFallbackEnabled() {
        return sFallbackEnabled;
    }

    public static boolean isHijackRetryEnabled() {
        return sHijackRetryEnabled;
    }

    public static boolean isHijackIgnored() {
        return sHijackIgnored;
    }
}
