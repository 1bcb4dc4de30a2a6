/*
 * Turns authorization replies delivered through a WeakHandler into Callback calls. A message with
 * what 10 and an AuthResponse reports its result as success. A message with what 11 and a
 * CaptchaResult reports failure with the code, a message from RequestHelper and the result itself.
 */
package com.ss.android.account.v2.model;

import android.os.Message;

import com.bytedance.common.utility.collection.WeakHandler;
import com.ss.android.account.activity.api.AccountApi;

public final class AuthMessageHandler implements WeakHandler.MessageCallback {
    private Callback callback;
    private RequestHelper helper;

    public AuthMessageHandler(RequestHelper requestHelper, Callback callback) {
        this.helper = requestHelper;
        this.callback = callback;
    }

    @Override
    public final void handleMsg(Message message) {
        // Any other what value or payload type is ignored, and a null callback drops the reply.
        if (message.what == 10 && (message.obj instanceof AccountApi.AuthResponse)) {
            AccountApi.AuthResponse authResponse = (AccountApi.AuthResponse) message.obj;
            if (this.callback != null) {
                this.callback.dispatchSuccess(authResponse.result);
            }
        } else if (message.what == 11 && (message.obj instanceof AccountApi.CaptchaResult)) {
            AccountApi.CaptchaResult captchaResult = (AccountApi.CaptchaResult) message.obj;
            if (this.callback != null) {
                this.callback.dispatchFailure(captchaResult.errorCode, this.helper.getErrorMessage(captchaResult), captchaResult);
            }
        }
    }
}
