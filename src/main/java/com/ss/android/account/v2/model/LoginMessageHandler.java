/*
 * Turns mobile-login replies into Callback calls. A message with what 10 and a MobileLoginResponse
 * hands its authResult to dispatchSuccess. A message with what 11 and a CaptchaResult, including
 * the offline result RequestHelper posts, goes to dispatchFailure with a message chosen by
 * getErrorMessage.
 */
package com.ss.android.account.v2.model;

import android.os.Message;

import com.bytedance.common.utility.collection.WeakHandler;
import com.ss.android.account.activity.api.AccountApi;

public final class LoginMessageHandler implements WeakHandler.MessageCallback {
    private Callback callback;
    private RequestHelper helper;

    public LoginMessageHandler(RequestHelper requestHelper, Callback callback) {
        this.helper = requestHelper;
        this.callback = callback;
    }

    @Override
    public final void handleMsg(Message message) {
        // Replies with other what values or payload types, or arriving when there is no callback,
        // are dropped silently.
        if (message.what == 10 && (message.obj instanceof AccountApi.MobileLoginResponse)) {
            if (this.callback != null) {
                this.callback.dispatchSuccess(((AccountApi.MobileLoginResponse) message.obj).authResult);
            }
        } else if (message.what == 11 && (message.obj instanceof AccountApi.CaptchaResult)) {
            AccountApi.CaptchaResult captchaResult = (AccountApi.CaptchaResult) message.obj;
            if (this.callback != null) {
                this.callback.dispatchFailure(captchaResult.errorCode, this.helper.getErrorMessage(captchaResult), captchaResult);
            }
        }
    }
}
