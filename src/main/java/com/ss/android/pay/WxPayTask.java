/*
 * Builds a WeChat PayReq from PayInfo and sends it through IWXAPI, then maps WeChat's result
 * string to the shared three-way result code.
 */
package com.ss.android.pay;

import android.text.TextUtils;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;

/** Pays through WeChat; WXPayEntryActivity hands WeChat's answer back by prepay id. */
final class WxPayTask extends AbstractPayTask {
    IWXAPI wxApi;
    boolean redirectEnabled;
    String redirectIntent;

    WxPayTask(IWXAPI wxApi, PayInfo payInfo, PayCallback callback) {
        super(payInfo, callback);
        this.wxApi = wxApi;
    }

    @Override
    protected final void doPay() throws PayException {
        PayReq req = new PayReq();
        req.appId = payInfo.appId;
        req.partnerId = payInfo.partnerId;
        req.prepayId = payInfo.prepayId;
        req.nonceStr = payInfo.nonceStr;
        req.timeStamp = payInfo.timestamp;
        // A fixed package value; every other field comes from the server's PayInfo.
        req.packageValue = "Sign=WXPay";
        req.sign = payInfo.sign;
        // A false from sendReq is reported with the same error_param message as a bad request.
        if (!wxApi.sendReq(req)) {
            throw new PayException(R.string.error_param);
        }
    }

    /** WeChat's errCode: 0 paid, -2 cancelled by the user, anything else failed (as AlipayTask: 0, -1, -2). */
    @Override
    protected final void handleResult(String result, PayCallback callback) {
        int errCode;
        // Compares exact strings, so null or " 0" count as failure; for example, "-2" maps to -1
        // (cancelled) and "-1" maps to -2.
        if ("0".equals(result)) {
            errCode = 0;
        } else if ("-2".equals(result)) {
            errCode = -1;
        } else {
            errCode = -2;
        }
        // A null or empty result is passed on as an empty string, never as null.
        callback.onResult(errCode, TextUtils.isEmpty(result) ? "" : result);
    }
}
