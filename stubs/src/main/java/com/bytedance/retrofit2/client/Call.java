// Replaces the maker's com.bytedance.retrofit2.client.Call (not served by any registry): one HTTP
// exchange of a Client.
package com.bytedance.retrofit2.client;

import java.io.IOException;

public interface Call {
    Response execute() throws IOException;

    void cancel();

    Request request();
}
