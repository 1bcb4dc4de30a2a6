// Replaces the maker's obfuscated com.bytedance.retrofit2.a.a (not served by any registry): the
// HTTP client under the REST client: a(request) gives the call that runs it; a_2 provides one.
package com.bytedance.retrofit2.a;

import java.io.IOException;

public interface a {
    e a(c request) throws IOException;

    interface a_2 {
        a d();
    }
}
