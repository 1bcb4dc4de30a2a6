// Replaces the maker's com.bytedance.retrofit2.Call (not served by any registry): a REST call as
// these callers use it: run it in the background (a(d) or enqueue(Callback)), cancel it. The
// obfuscated b_2 is the same call.
package com.bytedance.retrofit2;

public interface Call<T> {
    void a(Callback<T> callback);

    void enqueue(Callback<T> callback);

    void cancel();

    boolean isCanceled();
}
