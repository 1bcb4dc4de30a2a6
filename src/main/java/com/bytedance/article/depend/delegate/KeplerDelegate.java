/*
 * Shares one KeplerDelegate through getInstance, so whatever KeplerAdDepend is stored in its
 * delegate field is read back by every caller.
 */
package com.bytedance.article.depend.delegate;

import com.bytedance.article.depend.KeplerAdDepend;
import com.bytedance.article.lazy.LazyHolder;

/**
 * Holds a public KeplerAdDepend delegate field that callers assign and read; getInstance returns one
 * shared lazily created instance.
 */
public final class KeplerDelegate implements KeplerAdDepend {
    private static LazyHolder<KeplerDelegate> instanceHolder = new LazyHolder<KeplerDelegate>() {
        @Override
        protected final KeplerDelegate create() {
            return new KeplerDelegate();
        }
    };
    /**
     * Null until a caller assigns it; this class never writes it.
     */
    public KeplerAdDepend delegate;

    public static KeplerDelegate getInstance() {
        return instanceHolder.get();
    }
}
