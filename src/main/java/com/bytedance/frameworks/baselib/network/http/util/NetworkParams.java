package com.bytedance.frameworks.baselib.network.http.util;

/**
 * The cancel token of TaskInfo, under the name its callers use.
 */
public final class NetworkParams extends TaskInfo {
}
