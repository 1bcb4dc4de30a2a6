/*
 * Routes Alipay payment requests through a delegate IAliPay, held by one instance that is built
 * lazily on the first getInstance call.
 */
package com.bytedance.article.delegate;

import android.app.Activity;

import com.bytedance.article.lazy.LazyHolder;
import com.bytedance.common.plugin.interfaces.alipay.IAliPay;

public final class AliPayDelegate implements IAliPay {
    private static LazyHolder<AliPayDelegate> instanceHolder = new LazyHolder<AliPayDelegate>() {
        @Override
        protected final AliPayDelegate create() {
            return new AliPayDelegate();
        }
    };
    public IAliPay delegate;

    public static AliPayDelegate getInstance() {
        return instanceHolder.get();
    }

    /**
     * Without a delegate, returns an empty string and makes no payment call.
     */
    @Override
    public final String pay(Activity activity, String payInfo) {
        return this.delegate != null ? this.delegate.pay(activity, payInfo) : "";
    }
}
