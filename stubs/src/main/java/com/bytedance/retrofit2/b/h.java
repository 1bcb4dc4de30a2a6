// Replaces the maker's obfuscated com.bytedance.retrofit2.b.h (not served by any registry): a
// text body in UTF-8.
package com.bytedance.retrofit2.b;

import com.bytedance.retrofit2.mime.TypedByteArray;

import java.nio.charset.StandardCharsets;

public class h extends TypedByteArray {

    public h(String text) {
        super("text/plain; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public String toString() {
        return new String(d(), StandardCharsets.UTF_8);
    }
}
