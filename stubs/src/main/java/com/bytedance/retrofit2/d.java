// Replaces the maker's obfuscated com.bytedance.retrofit2.d (not served by any registry): the
// callback of a REST call run in the background: a(response) on an answer, a(error) on a failure,
// both on the main thread.
package com.bytedance.retrofit2;

public interface d<T> {
    void a(SsResponse<T> response);

    void a(Throwable error);
}
