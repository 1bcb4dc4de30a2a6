/*
 * Gives one MiscDependDelegate, built lazily by a LazyHolder on the first getInstance call, whose
 * public delegate field holds the MiscDepend implementation that callers assign.
 */
package com.bytedance.article.delegate;

import com.bytedance.article.depend.MiscDepend;
import com.bytedance.article.lazy.LazyHolder;

public final class MiscDependDelegate implements MiscDepend {
    private static LazyHolder<MiscDependDelegate> instanceHolder = new LazyHolder<MiscDependDelegate>() {
        @Override
        protected final MiscDependDelegate create() {
            return new MiscDependDelegate();
        }
    };
    public MiscDepend delegate;

    public static MiscDependDelegate getInstance() {
        return instanceHolder.get();
    }
}
