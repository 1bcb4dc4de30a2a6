// Replaces the maker's com.bytedance.retrofit2.Callback (not served by any registry): the answer
// or the failure of a REST call run in the background, handed over on the main thread.
package com.bytedance.retrofit2;

public interface Callback<T> {
    void onResponse(SsResponse<T> response);

    void onFailure(Throwable t);
}
