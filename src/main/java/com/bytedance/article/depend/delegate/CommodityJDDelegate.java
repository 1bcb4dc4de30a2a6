/*
 * Gives every caller the same CommodityJDDelegate through getInstance, so a delegate assigned once
 * is seen by all later readers of the field.
 */
package com.bytedance.article.depend.delegate;

import com.bytedance.article.depend.CommodityJDDepend;
import com.bytedance.article.lazy.LazyHolder;

/**
 * Holds a public CommodityJDDepend delegate field that callers assign and read; getInstance returns one
 * shared lazily created instance.
 */
public final class CommodityJDDelegate implements CommodityJDDepend {
    /**
     * create builds a new object each time it runs; getInstance returns whatever the holder's get
     * yields.
     */
    private static LazyHolder<CommodityJDDelegate> instanceHolder = new LazyHolder<CommodityJDDelegate>() {
        @Override
        protected final CommodityJDDelegate create() {
            return new CommodityJDDelegate();
        }
    };
    /**
     * Null until some caller assigns it; nothing in this class ever sets it.
     */
    public CommodityJDDepend delegate;

    public static CommodityJDDelegate getInstance() {
        return instanceHolder.get();
    }
}
