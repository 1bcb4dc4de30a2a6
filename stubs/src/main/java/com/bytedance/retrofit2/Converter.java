// Replaces the maker's com.bytedance.retrofit2.Converter (not served by any registry): a
// converter between a body and an object; Converter.Factory makes converters for the REST client: responseBodyConverter(type, ...)
// for answers (from a TypedInput), requestBodyConverter(type, ...) for request bodies (to a TypedOutput).
package com.bytedance.retrofit2;

import com.bytedance.retrofit2.mime.TypedInput;
import com.bytedance.retrofit2.mime.TypedOutput;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

public interface Converter<F, T> {
    T convert(F value) throws IOException;

    abstract class Factory {
        // The converter of answers of the given type, or null when this factory has none.
        public Converter<TypedInput, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
            return null;
        }

        // The converter of request bodies of the given type, or null when this factory has none.
        public Converter<?, TypedOutput> requestBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
            return null;
        }
    }
}
