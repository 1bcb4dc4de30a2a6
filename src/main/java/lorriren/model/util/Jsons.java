/*
 * Wraps a single Gson instance whose naming policy maps the Java field createTime to the JSON key
 * create_time. Each parse method returns null for null input or for any parse or type error,
 * printing the stack trace instead of throwing.
 */
package lorriren.model.util;

import android.support.annotation.Nullable;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.internal.Primitives;
import com.google.gson.internal.bind.JsonTreeReader;

import java.lang.reflect.Type;

public final class Jsons {
    private static Gson sGson = provideGson();

    @Nullable
    public static <T> T parse(String string, Class<T> clazz) {
        if (string == null) {
            return null;
        }
        try {
            return sGson.fromJson(string, clazz);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Nullable
    public static <T> T parse(String string, Type clazz) {
        if (string == null) {
            return null;
        }
        try {
            return sGson.fromJson(string, clazz);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Nullable
    public static <T> T parse(JsonElement json, Class<T> clazz) {
        if (json == null) {
            return null;
        }
        try {
            // Reads the element tree directly, and Primitives.wrap lets primitive classes cast, so
            // int.class returns an Integer.
            Object value = sGson.fromJson(new JsonTreeReader(json), clazz);
            return Primitives.wrap(clazz).cast(value);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String toJson(Object obj, Class<?> clazz) {
        // Serializes by the given class rather than by obj's runtime class, so fields found only
        // in a subclass are left out.
        return sGson.toJson(obj, (Type) clazz);
    }

    public static Gson provideGson() {
        GsonBuilder builder = new GsonBuilder();
        builder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);
        return builder.create();
    }
}
