/*
 * Base class for payment tasks. start2 checks that the trade parameters carry a valid RSA
 * signature, then hands off to the subclass's doPay. Later, notifyResult passes the raw result
 * string and the caller's callback to the subclass's handleResult. Both a failed start and a
 * delivered result remove the task from PayManager, so a task stays registered only while a
 * payment is outstanding.
 */
package com.ss.android.pay;

import android.text.TextUtils;
import android.util.Base64;

import java.lang.ref.WeakReference;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

abstract class AbstractPayTask implements PayTask {
    /**
     * Held weakly so a pending task does not keep the caller alive; if the callback has been
     * collected, the result is dropped.
     */
    private WeakReference<PayCallback> callbackRef;
    protected PayInfo payInfo;

    protected abstract void doPay() throws PayException;

    protected abstract void handleResult(String str, PayCallback payCallback);

    AbstractPayTask(PayInfo payInfo, PayCallback callback) {
        this.payInfo = payInfo;
        this.callbackRef = new WeakReference<>(callback);
    }

    @Override
    public final void start2() throws PayException {
        boolean verified = false;
        try {
            // Only pay when the trade info carries a valid server signature
            if (this.payInfo != null && !TextUtils.isEmpty(this.payInfo.sign) && !TextUtils.isEmpty(this.payInfo.signedParams)) {
                // The signature covers signedParams, which PayInfo.parse builds only when both
                // sdk_info and trade_info were present; otherwise verified stays false.
                verified = verifySignature("MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDOZZ7iAkS3oN970+yDONe5TPhPrLHoNOZOjJjackEtgbptdy4PYGBGdeAUAz75TO7YUGESCM+JbyOz1YzkMfKl2HwYdoePEe8qzfk5CPq6VAhYJjDFA/M+BAZ6gppWTjKnwMcHVK4l2qiepKmsw6bwf/kkLTV9l13r6Iq5U+vrmwIDAQAB", this.payInfo.ttSign, this.payInfo.signedParams);
            }
            if (!verified) {
                throw new PayException(R.string.error_param);
            }
            doPay();
        } catch (PayException e) {
            // Any PayException, whether from the check or from doPay, unregisters the task before
            // it is rethrown.
            PayManager.getInstance().removeTask(this);
            throw e;
        }
    }

    @Override
    public final void notifyResult(String str) {
        if (this.callbackRef != null && this.callbackRef.get() != null) {
            handleResult(str, this.callbackRef.get());
        }
        PayManager.getInstance().removeTask(this);
    }

    /**
     * Decodes the embedded Base64 X.509 key and checks a SHA1withRSA signature over content; any
     * failure, including malformed Base64 in sign, yields false rather than an exception.
     */
    private static boolean verifySignature(String publicKey, String sign, String content) {
        boolean verified = false;
        try {
            byte[] decode = Base64.decode(publicKey.getBytes("utf-8"), 0);
            X509EncodedKeySpec spec = new X509EncodedKeySpec(decode);
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(spec);
            Signature instance = Signature.getInstance("SHA1withRSA");
            instance.initVerify(key);
            // content.getBytes() uses the platform default charset.
            instance.update(content.getBytes());
            verified = instance.verify(Base64.decode(sign, 0));
        } catch (Throwable th) {
            th.printStackTrace();
        }
        return verified;
    }
}
