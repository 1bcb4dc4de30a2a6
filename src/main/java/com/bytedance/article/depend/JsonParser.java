/*
 * One-method contract that turns a JSON string into an instance of cls, typed by that class token.
 */
package com.bytedance.article.depend;

public interface JsonParser {
    <T> T fromJson(String json, Class<T> cls);
}
