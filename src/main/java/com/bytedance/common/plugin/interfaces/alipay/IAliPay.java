/*
 * One call: pay runs against the given activity and returns a result string.
 */
package com.bytedance.common.plugin.interfaces.alipay;

import android.app.Activity;

/**
 * The payment plug-in's entry: pays an order described by payInfo and answers the result text.
 */
public interface IAliPay {
    String pay(Activity activity, String payInfo);
}
