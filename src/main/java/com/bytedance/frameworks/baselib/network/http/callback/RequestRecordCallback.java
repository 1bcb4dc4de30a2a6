package com.bytedance.frameworks.baselib.network.http.callback;

/**
 * Handed to the network layer at the start, to keep the records of the app's requests.
 */
public class RequestRecordCallback<T> {
}
