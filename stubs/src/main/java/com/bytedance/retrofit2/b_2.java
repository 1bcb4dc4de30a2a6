// Replaces the maker's obfuscated com.bytedance.retrofit2.b (named b_2 in these files; not served
// by any registry): a REST call: a() runs it and gives the answer, a(callback) runs it in the
// background, b() cancels it, c() tells whether it was cancelled, d() gives a fresh copy.
// It is also the Call of the callers that use the plain names.
package com.bytedance.retrofit2;

import java.io.IOException;

public interface b_2<T> extends Call<T>, Cloneable {
    SsResponse<T> a() throws IOException;

    void a(Callback<T> callback);

    void b();

    boolean c();

    b_2<T> d();

    @Override
    default void enqueue(final Callback<T> callback) {
        a(new Callback<T>() {
            @Override
            public void onResponse(SsResponse<T> response) {
                callback.onResponse(response);
            }

            @Override
            public void onFailure(Throwable error) {
                callback.onFailure(error);
            }
        });
    }

    @Override
    default void cancel() {
        b();
    }

    @Override
    default boolean isCanceled() {
        return c();
    }
}
