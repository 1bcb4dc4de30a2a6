// Replaces the maker's obfuscated com.bytedance.retrofit2.e (not served by any registry): a
// converter between a body and an object; e.a makes converters for the REST client: a(type, ...)
// for answers (from a TypedInput), b(type, ...) for request bodies (to a TypedOutput).
package com.bytedance.retrofit2;

import com.bytedance.retrofit2.mime.TypedInput;
import com.bytedance.retrofit2.mime.TypedOutput;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

public interface e<F, T> {
    T convert(F value) throws IOException;

    abstract class a {
        // The converter of answers of the given type, or null when this factory has none.
        public e<TypedInput, ?> a(Type type, Annotation[] annotations, n retrofit) {
            return null;
        }

        // The converter of request bodies of the given type, or null when this factory has none.
        public e<?, TypedOutput> b(Type type, Annotation[] annotations, n retrofit) {
            return null;
        }
    }
}
