/*
 * Gives one CommonDependDelegate, built lazily by a LazyHolder on the first getInstance call,
 * whose public delegate field holds the CommonDepend implementation that callers assign.
 */
package com.bytedance.article.delegate;

import com.bytedance.article.depend.CommonDepend;
import com.bytedance.article.lazy.LazyHolder;

public final class CommonDependDelegate implements CommonDepend {
    private static LazyHolder<CommonDependDelegate> instanceHolder = new LazyHolder<CommonDependDelegate>() {
        @Override
        protected final CommonDependDelegate create() {
            return new CommonDependDelegate();
        }
    };
    public CommonDepend delegate;

    public static CommonDependDelegate getInstance() {
        return instanceHolder.get();
    }
}
