// Replaces the maker's com.bytedance.retrofit2.mime.TypedByteArray (not served by any registry): a
// body held in a byte array (d() gives the bytes), usable as request and as response body.
package com.bytedance.retrofit2.mime;

import com.bytedance.retrofit2.b.f;
import com.bytedance.retrofit2.b.g;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TypedByteArray implements f, g, TypedInput, TypedOutput {
    private final String mimeType;
    private final byte[] bytes;

    public TypedByteArray(String mimeType, byte[] bytes) {
        if (bytes == null) {
            throw new NullPointerException("bytes");
        }
        this.mimeType = mimeType == null ? "application/unknown" : mimeType;
        this.bytes = bytes;
    }

    public byte[] d() {
        return bytes;
    }

    @Override
    public String a() {
        return mimeType;
    }

    @Override
    public long b() {
        return bytes.length;
    }

    @Override
    public InputStream c() {
        return new ByteArrayInputStream(bytes);
    }

    @Override
    public void a(OutputStream out) throws IOException {
        out.write(bytes);
    }

    @Override
    public String mimeType() {
        return mimeType;
    }

    @Override
    public long length() {
        return bytes.length;
    }

    @Override
    public InputStream in() {
        return c();
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        a(out);
    }
}
