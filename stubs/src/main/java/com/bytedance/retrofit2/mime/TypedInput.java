// Replaces the maker's com.bytedance.retrofit2.mime.TypedInput (not served by any registry):
// a response body: its MIME type, length and stream.
package com.bytedance.retrofit2.mime;

import java.io.IOException;
import java.io.InputStream;

public interface TypedInput {
    String mimeType();

    long length() throws IOException;

    InputStream in() throws IOException;
}
