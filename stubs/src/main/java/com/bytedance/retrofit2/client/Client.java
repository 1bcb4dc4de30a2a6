// Replaces the maker's com.bytedance.retrofit2.client.Client (not served by any registry): the
// HTTP engine under the REST client: newCall(request) gives the call that runs it; a Provider
// provides one.
package com.bytedance.retrofit2.client;

import java.io.IOException;

public interface Client {
    Call newCall(Request request) throws IOException;

    interface Provider {
        Client get();
    }
}
