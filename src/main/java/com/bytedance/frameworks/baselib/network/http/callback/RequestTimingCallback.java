package com.bytedance.frameworks.baselib.network.http.callback;

/**
 * Handed to the network layer at the start, to watch how long the app's requests take.
 */
public class RequestTimingCallback<T> {
}
