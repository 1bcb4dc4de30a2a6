/*
 * A process-wide holder: getInstance creates the single object through LazyHolder on first call,
 * and callers set and read its delegate.
 */
package com.bytedance.article.depend.delegate;

import com.bytedance.article.depend.CommodityBCDepend;
import com.bytedance.article.lazy.LazyHolder;

/**
 * Holds a public CommodityBCDepend delegate field that callers assign and read; getInstance returns one
 * shared lazily created instance.
 */
public final class CommodityBCDelegate implements CommodityBCDepend {
    private static LazyHolder<CommodityBCDelegate> instanceHolder = new LazyHolder<CommodityBCDelegate>() {
        @Override
        protected final CommodityBCDelegate create() {
            return new CommodityBCDelegate();
        }
    };
    /**
     * Public and unsynchronized; it stays null until some caller assigns it.
     */
    public CommodityBCDepend delegate;

    public static CommodityBCDelegate getInstance() {
        return instanceHolder.get();
    }
}
