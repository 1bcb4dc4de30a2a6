// Replaces the maker's obfuscated com.bytedance.retrofit2.b.f (not served by any registry): a
// response body: a() its MIME type, b() its length, c() its stream.
package com.bytedance.retrofit2.b;

import java.io.IOException;
import java.io.InputStream;

public interface f {
    String a();

    long b() throws IOException;

    InputStream c() throws IOException;
}
