package com.bytedance.frameworks.baselib.network.http.c;

import com.bytedance.retrofit2.mime.TypedByteArray;
import com.bytedance.retrofit2.b.f;
import com.bytedance.retrofit2.b.g;
import com.bytedance.retrofit2.e;
import com.bytedance.retrofit2.n;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

/**
 * Converters of String answers and bodies: an answer of type String is its body's text (in the
 * charset of its MIME type), a String body is sent as plain text. Other types are left to the
 * factories after it.
 */
public final class b extends e.a {

    @Override
    public e<f, ?> a(Type type, Annotation[] annotations, n retrofit) {
        if (type != String.class) {
            return null;
        }
        return new e<f, String>() {
            @Override
            public String convert(f body) throws IOException {
                String charset = com.bytedance.retrofit2.mime.MimeUtil.a(body.a(), "UTF-8");
                InputStream in = body.c();
                try {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    int count;
                    while ((count = in.read(buffer)) != -1) {
                        out.write(buffer, 0, count);
                    }
                    return new String(out.toByteArray(), charset);
                } finally {
                    in.close();
                }
            }
        };
    }

    @Override
    public e<?, g> b(Type type, Annotation[] annotations, n retrofit) {
        if (type != String.class) {
            return null;
        }
        return new e<String, g>() {
            @Override
            public g convert(String value) {
                return new TypedByteArray("text/plain; charset=UTF-8", value.getBytes(java.nio.charset.StandardCharsets.UTF_8));
            }
        };
    }
}
