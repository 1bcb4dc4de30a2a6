/*
 * Gives one BasicDependDelegate, built lazily by a LazyHolder on the first getInstance call, whose
 * public delegate field holds the BasicDepend implementation that callers assign.
 */
package com.bytedance.article.delegate;

import com.bytedance.article.depend.BasicDepend;
import com.bytedance.article.lazy.LazyHolder;

public final class BasicDependDelegate implements BasicDepend {
    private static LazyHolder<BasicDependDelegate> instanceHolder = new LazyHolder<BasicDependDelegate>() {
        @Override
        protected final BasicDependDelegate create() {
            return new BasicDependDelegate();
        }
    };
    public BasicDepend delegate;

    public static BasicDependDelegate getInstance() {
        return instanceHolder.get();
    }
}
