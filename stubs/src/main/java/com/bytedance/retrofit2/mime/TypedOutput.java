// Replaces the maker's com.bytedance.retrofit2.mime.TypedOutput (not served by any registry):
// a request body: its MIME type, length, and how it is written.
package com.bytedance.retrofit2.mime;

import java.io.IOException;
import java.io.OutputStream;

public interface TypedOutput {
    String mimeType();

    long length();

    void writeTo(OutputStream out) throws IOException;
}
