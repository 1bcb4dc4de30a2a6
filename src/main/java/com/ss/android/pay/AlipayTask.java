/*
 * Alipay payment task. doPay runs the blocking SDK pay call on a background thread and posts the
 * result string through a main-looper handler to notifyResult. notifyResult then calls
 * handleResult, which maps the result status to an error code for the callback.
 */
package com.ss.android.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.bytedance.article.delegate.AliPayDelegate;
import com.bytedance.common.utility.concurrent.NamedThread;

import java.lang.ref.WeakReference;

final class AlipayTask extends AbstractPayTask {
    /**
     * Built on the main looper, so handleResult and the callback run on the main thread.
     */
    Handler handler = new AlipayTask$1(this, Looper.getMainLooper());
    WeakReference<Activity> activityRef;

    AlipayTask(Activity activity, PayInfo payInfo, PayCallback callback) {
        super(payInfo, callback);
        this.activityRef = new WeakReference<>(activity);
    }

    @Override
    protected final void doPay() {
        new NamedThread() {
            @Override
            public final void run() {
                // If the activity has been collected, the pay call is skipped and no result is
                // posted.
                if (AlipayTask.this.activityRef.get() == null) {
                    return;
                }
                try {
                    // Example: orderInfo a=1, sign s and signType RSA give
                    // a=1&sign="s"&sign_type="RSA".
                    String orderString = String.format("%s&sign=\"%s\"&sign_type=\"%s\"", AlipayTask.this.payInfo.orderInfo, AlipayTask.this.payInfo.sign, AlipayTask.this.payInfo.signType);
                    String result = AliPayDelegate.getInstance().pay(AlipayTask.this.activityRef.get(), orderString);
                    Message.obtain(AlipayTask.this.handler, 0, result).sendToTarget();
                } catch (Exception e) {
                    e.printStackTrace();
                    // The empty string still reaches notifyResult, where handleResult maps it to
                    // error code -2.
                    Message.obtain(AlipayTask.this.handler, 0, "").sendToTarget();
                }
            }
        }.start();
    }

    @Override
    protected final void handleResult(String result, PayCallback callback) {
        int errCode;
        // An empty status gives -2, "6001" gives -1, "9000" gives 0 and anything else gives -2;
        // the status string itself is passed as extra.
        String parseResultStatus = parseResultStatus(result);
        if (TextUtils.isEmpty(parseResultStatus)) {
            errCode = -2;
        } else if ("6001".equals(parseResultStatus)) {
            errCode = -1;
        } else {
            errCode = "9000".equals(parseResultStatus) ? 0 : -2;
        }
        callback.onResult(errCode, parseResultStatus);
    }

    private static String parseResultStatus(String p) {
        try {
            return extractBetween(p, "resultStatus={", "}");
        } catch (Throwable e) {
            return "";
        }
    }

    private static String extractBetween(String src, String leftStr, String rightStr) {
        // For "resultStatus={9000};memo={}", start is 0 + 14 = 14 and the next "}" is at index 18,
        // so the result is "9000".
        int start = src.indexOf(leftStr) + leftStr.length();
        try {
            return src.substring(start, src.indexOf(rightStr, start));
        } catch (Exception e) {
            e.printStackTrace();
            // If substring throws, the whole input string is returned.
            return src;
        }
    }
}
