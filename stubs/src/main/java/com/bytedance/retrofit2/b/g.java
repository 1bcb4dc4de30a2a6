// Replaces the maker's obfuscated com.bytedance.retrofit2.b.g (not served by any registry): a
// request body or multipart part: a() its MIME type, b() its length, a(out) writes it.
package com.bytedance.retrofit2.b;

import java.io.IOException;
import java.io.OutputStream;

public interface g {
    String a();

    long b();

    void a(OutputStream out) throws IOException;
}
