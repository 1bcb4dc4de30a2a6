/*
 * Gson adapter that reads a Long from either a JSON number or a numeric string, and maps JSON null
 * to null. It writes non-null values as strings, so 42L becomes "42", which read accepts again
 * through its string branch.
 */
package com.ss.android.account.adapter;

import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Type adapter for Long that also accepts a number given as a string.
 */
public final class LongTypeAdapter extends TypeAdapter {
    
    @Override 
    public final Object read(JsonReader in) throws IOException {
        return readLong(in);
    }
    
    @Override 
    public final void write(JsonWriter out, Object value) throws IOException {
        Long tmp = (Long)value;
        if (tmp == null) {
            out.nullValue();
        } else {
            out.value(String.valueOf(tmp));
        }
    }
    
    private static Long readLong(JsonReader reader) throws IOException {
        Long result = null;
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
        } else {
            try {
                if (reader.peek() == JsonToken.NUMBER) {
                    result = Long.valueOf(reader.nextLong());
                } else {
                    // Surrounding whitespace is trimmed, so " 17 " gives 17; text such as "abc"
                    // fails and is rethrown as JsonSyntaxException.
                    String value = reader.nextString().trim();
                    result = Long.parseLong(value);
                }
            } catch (Exception e) {
                throw new JsonSyntaxException(e);
            }
        }
        return result;
    }
}
