/*
 * Retrofit asks each factory in turn for a converter. This one answers only for exactly
 * String.class and returns null for any other type, which sends Retrofit on to the next factory.
 * Responses are buffered whole into memory before decoding, and requests are encoded as UTF-8
 * plain text.
 */
package com.bytedance.frameworks.baselib.network.http.c;

import com.bytedance.retrofit2.mime.TypedByteArray;
import com.bytedance.retrofit2.mime.TypedInput;
import com.bytedance.retrofit2.mime.TypedOutput;
import com.bytedance.retrofit2.Converter;
import com.bytedance.retrofit2.Retrofit;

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
public final class StringConverterFactory extends Converter.Factory {

    @Override
    public Converter<TypedInput, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // This is an identity check on the type, so CharSequence or Object is not taken.
        if (type != String.class) {
            return null;
        }
        return new Converter<TypedInput, String>() {
            @Override
            public String convert(TypedInput body) throws IOException {
                // UTF-8 is passed as the fallback for a MIME type that names no charset. A charset
                // that Java doesn't know makes new String throw UnsupportedEncodingException,
                // which is an IOException.
                String charset = com.bytedance.retrofit2.mime.MimeUtil.parseCharset(body.mimeType(), "UTF-8");
                InputStream in = body.in();
                try {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    int count;
                    // Copies the body in 4096-byte chunks until the end of the stream; an empty
                    // body gives the empty string.
                    while ((count = in.read(buffer)) != -1) {
                        out.write(buffer, 0, count);
                    }
                    return new String(out.toByteArray(), charset);
                } finally {
                    // The body stream is closed even when reading or decoding fails.
                    in.close();
                }
            }
        };
    }

    @Override
    public Converter<?, TypedOutput> requestBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        if (type != String.class) {
            return null;
        }
        return new Converter<String, TypedOutput>() {
            @Override
            public TypedOutput convert(String value) {
                // The charset named in the MIME type matches the bytes: "héllo" becomes 6 bytes,
                // since é takes two in UTF-8.
                return new TypedByteArray("text/plain; charset=UTF-8", value.getBytes(java.nio.charset.StandardCharsets.UTF_8));
            }
        };
    }
}
