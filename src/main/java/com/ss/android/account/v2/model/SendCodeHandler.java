/*
 * Turns send-code replies into Callback calls. A message with what 10 and a SendCodeResponse
 * reports success with null for the Void-typed callback. A message with what 11 and a
 * CaptchaResult reports failure with its code, the chosen message and the result.
 */
package com.ss.android.account.v2.model;

import android.os.Message;

import com.bytedance.common.utility.collection.WeakHandler;
import com.ss.android.account.activity.api.AccountApi;

public final class SendCodeHandler implements WeakHandler.MessageCallback {
    private Callback callback;
    private RequestHelper helper;

    public SendCodeHandler(RequestHelper requestHelper, Callback callback) {
        this.helper = requestHelper;
        this.callback = callback;
    }

    @Override
    public final void handleMsg(Message message) {
        // Other replies, and any reply when callback is null, are ignored.
        if (message.what == 10 && (message.obj instanceof AccountApi.SendCodeResponse)) {
            if (this.callback != null) {
                this.callback.dispatchSuccess(null);
            }
        } else if (message.what == 11 && (message.obj instanceof AccountApi.CaptchaResult)) {
            AccountApi.CaptchaResult captchaResult = (AccountApi.CaptchaResult) message.obj;
            if (this.callback != null) {
                this.callback.dispatchFailure(captchaResult.errorCode, this.helper.getErrorMessage(captchaResult), captchaResult);
            }
        }
    }
}
