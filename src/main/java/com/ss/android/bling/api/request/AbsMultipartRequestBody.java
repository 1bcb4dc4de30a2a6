/*
 * Builds the body in memory as parts are added and appends the closing boundary when writing.
 * length and writeTo both include that closing, so the declared length matches the bytes written.
 * Each instance gets one random boundary, shared by mimeType and every part.
 */
package com.ss.android.bling.api.request;

import com.bytedance.retrofit2.mime.TypedOutput;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * A multipart/form-data request body: each added part is a named text field, in the order added.
 */
public abstract class AbsMultipartRequestBody implements TypedOutput {
    private final String boundary = UUID.randomUUID().toString();
    private final ByteArrayOutputStream parts = new ByteArrayOutputStream();

    public void addPart(String name, String value) {
        // Example: addPart("a", "1") writes the --boundary line, the Content-Disposition and
        // Content-Type headers, a blank line, then 1; every line ends in CRLF.
        String part = "--" + boundary + "\r\n"
                + "Content-Disposition: form-data; name=\"" + name + "\"\r\n"
                + "Content-Type: text/plain; charset=UTF-8\r\n\r\n"
                + value + "\r\n";
        byte[] bytes = part.getBytes(StandardCharsets.UTF_8);
        parts.write(bytes, 0, bytes.length);
    }

    @Override
    public String mimeType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    @Override
    public long length() {
        // Counts UTF-8 bytes, not characters. A UUID boundary has 36 characters, so the closing
        // line "--" + boundary + "--\r\n" adds 42 bytes.
        return parts.size() + closing().length;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        // Writing does not consume the parts, so the same body can be written again with identical
        // bytes.
        parts.writeTo(out);
        out.write(closing());
    }

    private byte[] closing() {
        return ("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8);
    }
}
