/*
 * Parses JSON through a delegate JsonParser held by one lazily built instance, and returns null
 * when no delegate is set.
 */
package com.bytedance.article.delegate;

import com.bytedance.article.depend.JsonParser;
import com.bytedance.article.lazy.LazyHolder;
import com.bytedance.common.utility.Logger;

public final class JsonDelegate implements JsonParser {
    private static LazyHolder<JsonDelegate> instanceHolder = new LazyHolder<JsonDelegate>() {
        @Override
        protected final JsonDelegate create() {
            return new JsonDelegate();
        }
    };
    public JsonParser delegate;

    public static JsonDelegate getInstance() {
        return instanceHolder.get();
    }

    /**
     * A parser exception becomes an IllegalArgumentException when Logger.debug() is true and a
     * null result otherwise, so callers in other builds cannot tell a failure from a null parse.
     */
    @Override
    public final <T> T fromJson(String json, Class<T> cls) {
        if (this.delegate != null) {
            try {
                return this.delegate.fromJson(json, cls);
            } catch (Exception e) {
                new StringBuilder("fromJson exception: ").append(e);
                if (Logger.debug()) {
                    throw new IllegalArgumentException(e);
                }
            }
        }
        return null;
    }
}
