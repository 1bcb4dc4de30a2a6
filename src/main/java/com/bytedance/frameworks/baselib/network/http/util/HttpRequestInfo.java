package com.bytedance.frameworks.baselib.network.http.util;

/**
 * Handed to a download, to hold what is known of its request.
 */
public class HttpRequestInfo {
}
