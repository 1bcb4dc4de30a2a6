// Replaces the maker's com.bytedance.retrofit2.Call (not served by any registry): a REST call:
// execute() runs it and gives the answer, enqueue(callback) runs it in the background, cancel()
// cancels it, isCanceled() tells whether it was cancelled, clone() gives a fresh copy.
package com.bytedance.retrofit2;

import java.io.IOException;

public interface Call<T> extends Cloneable {
    SsResponse<T> execute() throws IOException;

    void enqueue(Callback<T> callback);

    void cancel();

    boolean isCanceled();

    Call<T> clone();
}
