/*
 * Shared request plumbing for the account presenters. It owns the AccountApi that tasks are built
 * from, checks connectivity, picks the text shown for a failure and normalizes phone numbers.
 */
package com.ss.android.account.v2.model;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;

import com.bytedance.common.utility.collection.WeakHandler;
import com.ss.android.account.R;
import com.ss.android.account.activity.api.AccountApi;
import com.ss.android.common.util.NetworkUtils;

public final class RequestHelper {
    private Context appContext;
    public AccountApi api;

    public RequestHelper(Context context) {
        this.appContext = context.getApplicationContext();
        this.api = new AccountApi(context);
    }

    public final boolean checkNetworkAndNotify(WeakHandler.MessageCallback messageCallback) {
        if (NetworkUtils.isNetworkAvailable(this.appContext)) {
            return true;
        }
        // When offline, the failure is delivered synchronously to the given handler as what 11
        // with code 12, and returning false tells the caller not to start its task.
        AccountApi.CaptchaResult captchaResult = new AccountApi.CaptchaResult(0) {
        };
        captchaResult.errorCode = 12;
        captchaResult.errorMessage = this.appContext.getString(R.string.error_no_network);
        Message obtain = Message.obtain();
        obtain.what = 11;
        obtain.obj = captchaResult;
        messageCallback.handleMsg(obtain);
        return false;
    }

    final String getErrorMessage(AccountApi.CaptchaResult captchaResult) {
        String message = captchaResult.errorMessage;
        // Fallback order is errorMessage, then errorDescription, then a string chosen by code:
        // codes 12 and 21 each have their own string, and every other code gets the unknown-error
        // text.
        if (TextUtils.isEmpty(message)) {
            if (!TextUtils.isEmpty(captchaResult.errorDescription)) {
                return captchaResult.errorDescription;
            }
            if (captchaResult.errorCode == 12) {
                return this.appContext.getString(R.string.error_no_network);
            }
            return captchaResult.errorCode == 21 ? this.appContext.getString(R.string.error_ssl) : this.appContext.getString(R.string.error_unknown);
        }
        return message;
    }

    public static String stripCountryCode(String mobile) {
        // Removes one leading +86 or 86, so +8612345 becomes 12345; null and empty input come back
        // unchanged.
        return !TextUtils.isEmpty(mobile) ? mobile.replaceFirst("^((\\+86)|(86))", "") : mobile;
    }
}
