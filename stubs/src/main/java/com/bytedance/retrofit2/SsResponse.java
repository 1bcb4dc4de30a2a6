// Replaces the maker's com.bytedance.retrofit2.SsResponse (not served by any registry): the answer
// to a REST call as its callers read it (body()); the obfuscated q is the same thing.
package com.bytedance.retrofit2;

public interface SsResponse<T> {
    T body();
}
