/*
 * Gives one ExtraDependDelegate, built lazily by a LazyHolder on the first getInstance call, whose
 * public delegate field holds the ExtraDepend implementation that callers assign.
 */
package com.bytedance.article.delegate;

import com.bytedance.article.depend.ExtraDepend;
import com.bytedance.article.lazy.LazyHolder;

public final class ExtraDependDelegate implements ExtraDepend {
    private static LazyHolder<ExtraDependDelegate> instanceHolder = new LazyHolder<ExtraDependDelegate>() {
        @Override
        protected final ExtraDependDelegate create() {
            return new ExtraDependDelegate();
        }
    };
    public ExtraDepend delegate;

    public static ExtraDependDelegate getInstance() {
        return instanceHolder.get();
    }
}
