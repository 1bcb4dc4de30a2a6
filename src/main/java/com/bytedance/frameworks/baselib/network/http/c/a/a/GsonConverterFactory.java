/*
 * Wraps one Gson instance, which create requires to be non-null, in converters for both
 * directions. Unlike the String factory, it accepts every type and never returns null. Any factory
 * consulted after it therefore never gets a turn.
 */
package com.bytedance.frameworks.baselib.network.http.c.a.a;

import com.bytedance.retrofit2.mime.TypedByteArray;
import com.bytedance.retrofit2.mime.TypedInput;
import com.bytedance.retrofit2.mime.TypedOutput;
import com.bytedance.retrofit2.Converter;
import com.bytedance.retrofit2.Retrofit;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;

/**
 * Gson converters: answers are read from their JSON body (in the charset of its MIME type), request
 * bodies are written as JSON.
 */
public final class GsonConverterFactory extends Converter.Factory {
    private final Gson gson;

    private GsonConverterFactory(Gson gson) {
        this.gson = gson;
    }

    public static GsonConverterFactory create(Gson gson) {
        if (gson == null) {
            // A null Gson fails at setup rather than at the first conversion.
            throw new NullPointerException("gson == null");
        }
        return new GsonConverterFactory(gson);
    }

    @Override
    public Converter<TypedInput, ?> responseBodyConverter(final Type type, Annotation[] annotations, Retrofit retrofit) {
        return new Converter<TypedInput, Object>() {
            @Override
            public Object convert(TypedInput body) throws IOException {
                String charset = com.bytedance.retrofit2.mime.MimeUtil.parseCharset(body.mimeType(), "UTF-8");
                // Decodes in the charset from the MIME type, with UTF-8 as the fallback when none
                // is given.
                Reader reader = new InputStreamReader(body.in(), charset);
                try {
                    return gson.fromJson(reader, type);
                } finally {
                    // Closing the reader also closes the body's stream, on success or on failure.
                    reader.close();
                }
            }
        };
    }

    @Override
    public Converter<?, TypedOutput> requestBodyConverter(final Type type, Annotation[] annotations, Retrofit retrofit) {
        return new Converter<Object, TypedOutput>() {
            @Override
            public TypedOutput convert(Object value) {
                // Serializes with the declared type rather than the value's runtime class, and
                // always labels the bytes as UTF-8 JSON.
                return new TypedByteArray("application/json; charset=UTF-8", gson.toJson(value, type).getBytes(StandardCharsets.UTF_8));
            }
        };
    }
}
