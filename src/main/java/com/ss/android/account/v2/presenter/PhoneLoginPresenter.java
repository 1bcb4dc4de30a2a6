/*
 * Phone-number login logic built on LoginPresenter. requestSendCode asks for an auth code, login
 * checks the number and code before handing off to requestLogin, and onShareSelected logs a click
 * before starting a third-party login. A send-code request follows the same path as a login: a
 * Callback is wrapped in a SendCodeHandler and started only when the network is up. Success
 * restarts a 60-second countdown, and a captcha failure shows a dialog that repeats the request
 * with the entered text.
 */
package com.ss.android.account.v2.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.common.utility.collection.WeakHandler;
import com.bytedance.frameworks.base.service.ServiceProvider;
import com.ss.android.account.R;
import com.ss.android.account.activity.api.AccountApi;
import com.ss.android.account.customview.alert.CaptchaDialogController;
import com.ss.android.account.helper.CountdownTimerHelper;
import com.ss.android.account.mvp.LoginView;
import com.ss.android.account.v2.AccountLoginService;
import com.ss.android.account.v2.config.AccountConfig;
import com.ss.android.account.v2.model.Callback;
import com.ss.android.account.v2.model.RequestHelper;
import com.ss.android.account.v2.model.SendCodeHandler;

import java.util.Timer;

public final class PhoneLoginPresenter extends LoginPresenter<LoginView> {
    /**
     * Pending send-code receiver; clearCallback cancels it together with the login receiver.
     */
    private Callback<Void> sendCodeCallback;
    /** The send-code request's handler, kept here: its WeakHandler holds it only weakly. */
    private WeakHandler.MessageCallback sendCodeHandler;
    /**
     * Stays true until the first successful send, and that success fixes the code type for every
     * later request.
     */
    boolean firstSend = true;
    public AccountConfig config = ServiceProvider.getService(AccountLoginService.class).getConfig();
    /**
     * Its timer is replaced on each successful send and canceled by onStart.
     */
    CountdownTimerHelper countdownTimer = new CountdownTimerHelper(new CountdownTimerHelper.CountdownTarget(this));

    public PhoneLoginPresenter(Context context) {
        super(context);
    }

    @Override
    public final void init(Bundle bundle, Bundle bundle2) {
        super.init(bundle, bundle2);
        // The short-circuit means bundle is non-null past this point. Auto-send needs both the
        // flag and a valid number; otherwise nothing beyond the base init happens.
        boolean autoSendCode = bundle != null && bundle.getBoolean("extra_auto_send_code");
        if (!autoSendCode) {
            return;
        }
        String string = bundle.getString("extra_mobile_num");
        if (AppHelpers.isMobileNum((CharSequence) string)) {
            requestSendCode(string, null);
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Beyond the base clean-up, a running countdown is stopped and any loading state is
        // hidden.
        clearCallback();
        this.countdownTimer.cancelTimer();
        if (isViewAttached()) {
            this.view.hideLoading();
        }
    }

    public final void sendCode(String mobile) {
        // A fresh send carries no captcha text.
        requestSendCode(mobile, null);
    }

    final void requestSendCode(final String str, String captchaInput) {
        // An invalid number closes the screen through goBack instead of sending.
        if (!AppHelpers.isMobileNum((CharSequence) str)) {
            if (isViewAttached()) {
                this.view.goBack();
            }
            return;
        }
        if (isViewAttached()) {
            this.view.showLoading();
        }
        this.sendCodeCallback = new Callback<Void>() {
            @Override
            public final void onSuccess(Void unused) {
                // Cleared on the first success only, so resends after it use the second code type.
                if (PhoneLoginPresenter.this.firstSend) {
                    PhoneLoginPresenter.this.firstSend = false;
                }
                CountdownTimerHelper countdownTimerHelper = PhoneLoginPresenter.this.countdownTimer;
                // Any previous timer is canceled before it is replaced; the new one starts from 60
                // with no initial delay and repeats every 1000 ms.
                countdownTimerHelper.cancelTimer();
                countdownTimerHelper.countdownTimer = new Timer();
                countdownTimerHelper.remainingSeconds = 60;
                countdownTimerHelper.countdownTimer.scheduleAtFixedRate(countdownTimerHelper.new CountdownTask(), 0L, 1000L);
                if (PhoneLoginPresenter.this.isViewAttached()) {
                    PhoneLoginPresenter.this.view.hideLoading();
                    PhoneLoginPresenter.this.view.dismissCaptcha();
                }
            }

            @Override
            public final void onFailure(int errorCode, String message, Object data) {
                if (PhoneLoginPresenter.this.isViewAttached()) {
                    PhoneLoginPresenter.this.view.hideLoading();
                }
                // For a captcha error, the result carries the image and type. Entering text reruns
                // requestSendCode with the same number and that captcha, which replaces this
                // callback with a new one.
                if (CaptchaDialogController.isCaptchaError(errorCode, data)) {
                    AccountApi.CaptchaResult captchaResult = (AccountApi.CaptchaResult) data;
                    if (PhoneLoginPresenter.this.isViewAttached()) {
                        PhoneLoginPresenter.this.view.showCaptcha(captchaResult.captcha, message, captchaResult.captchaType, new CaptchaDialogController.CaptchaCallback() {
                            @Override
                            public final void onCaptchaEntered(String captcha) {
                                PhoneLoginPresenter.this.requestSendCode(str, captcha);
                            }
                        });
                    }
                } else if (PhoneLoginPresenter.this.isViewAttached()) {
                    // Any other failure closes a captcha dialog left from an earlier attempt and
                    // shows the message.
                    PhoneLoginPresenter.this.view.dismissCaptcha();
                    PhoneLoginPresenter.this.view.showError(message);
                }
            }
        };
        RequestHelper requestHelper = this.accountHelper;
        // the first request uses code type 24, later resends use 25
        int codeType = this.firstSend ? 24 : 25;
        Callback<Void> callback = this.sendCodeCallback;
        this.sendCodeHandler = new SendCodeHandler(requestHelper, callback);
        // When offline, SendCodeHandler receives code 12 at once and no task starts.
        if (requestHelper.checkNetworkAndNotify(sendCodeHandler)) {
            AccountApi api = requestHelper.api;
            WeakHandler weakHandler = new WeakHandler(Looper.getMainLooper(), sendCodeHandler);
            String mobile = RequestHelper.stripCountryCode(str);
            new AccountApi.SendCodeTask(api.contextRef.get(), weakHandler, mobile, captchaInput, codeType).start();
        }
    }

    public final void login(String mobile, String authCode) {
        // An empty number goes back. A valid number with an empty or malformed code shows the
        // auth-code hint, and a valid number with a valid code logs in. Any other number goes
        // back.
        if (TextUtils.isEmpty(mobile)) {
            if (isViewAttached()) {
                this.view.goBack();
            }
            return;
        }
        boolean b = AppHelpers.isMobileNum((CharSequence) mobile);
        if (b && TextUtils.isEmpty(authCode)) {
            if (isViewAttached()) {
                this.view.showPhoneHint(this.context.getString(R.string.account_auth_code_error));
            }
        } else if (b && AppHelpers.isAuthCode((CharSequence) authCode)) {
            super.requestLogin(mobile, authCode);
        } else if (isViewAttached()) {
            if (b) {
                this.view.showPhoneHint(this.context.getString(R.string.account_auth_code_error));
            } else {
                this.view.goBack();
            }
        }
    }

    @Override
    public final void clearCallback() {
        // LoginPresenter.onStart calls this override, so each start cancels the send-code reply
        // too.
        super.clearCallback();
        if (this.sendCodeCallback != null) {
            this.sendCodeCallback.canceled = true;
            this.sendCodeCallback = null;
        }
    }

    @Override
    public final void onShareSelected(String platform) {
        // Only the click is logged here. platform must be non-null, since a switch on a null
        // String throws NullPointerException.
        switch (platform) {
            case "weixin":
                openLink("mobile_login_click_weixin");
                break;
            case "qzone_sns":
                openLink("mobile_login_click_qq");
                break;
            case "sina_weibo":
                openLink("mobile_login_click_sinaweibo");
                break;
            case "qq_weibo":
                openLink("mobile_login_click_qqweibo");
                break;
            case "renren_sns":
                openLink("mobile_login_click_renren");
                break;
            case "flyme":
                openLink("mobile_login_flyme");
                break;
            case "huawei":
                openLink("mobile_login_huawei");
                break;
            case "telecom":
                openLink("mobile_login_click_telecom");
                break;
            default:
                break;
        }
        // When WeChat is not installed, an error is shown and the base flow, with its listener and
        // authorization screen, is skipped.
        if ("weixin".equals(platform) && !AppHelpers.isWeChatInstalled(this.context)) {
            if (isViewAttached()) {
                this.view.showError(this.context.getString(R.string.toast_weixin_not_install));
            }
        } else {
            super.onShareSelected(platform);
        }
    }

    @Override
    public final void onAccountRefresh(boolean success, int code) {
        super.onAccountRefresh(success, code);
        // Logs the platform-specific success event for any successful refresh, even when the base
        // skips posting because pendingNotify was cleared.
        if (success) {
            sendLoginSuccessEvent();
        }
    }

    @Override
    protected final void onLoginComplete() {
        // The success toast is suppressed only for the article_detail_pgc_like source; a null or
        // empty source still shows it.
        if (TextUtils.isEmpty(this.source) || !this.source.equals("article_detail_pgc_like")) {
            AppHelpers.showToast(this.context, this.context.getResources().getString(R.string.account_login_success));
        }
        openLink("mobile_login_success");
    }

    @Override
    protected final void onLoginError(final String mobile, int errorCode, final String message, Object data) {
        // Codes 1202 and 1203 show the message as the phone hint and close any captcha dialog.
        // Captcha errors show the dialog, and entering text there calls requestSendCode with the
        // same number. Every other error shows the message as an error.
        if (errorCode != 1202 && errorCode != 1203) {
            if (CaptchaDialogController.isCaptchaError(errorCode, data)) {
                AccountApi.CaptchaResult captchaResult = (AccountApi.CaptchaResult) data;
                if (isViewAttached()) {
                    final PhoneLoginPresenter phoneLoginPresenter = this;
                    this.view.showCaptcha(captchaResult.captcha, message, captchaResult.captchaType, new CaptchaDialogController.CaptchaCallback() {
                        @Override
                        public final void onCaptchaEntered(String captcha) {
                            phoneLoginPresenter.requestSendCode(mobile, captcha);
                        }
                    });
                    return;
                }
                return;
            } else if (isViewAttached()) {
                this.view.showError(message);
                this.view.dismissCaptcha();
                return;
            } else {
                return;
            }
        }
        if (isViewAttached()) {
            this.view.showPhoneHint(message);
            this.view.dismissCaptcha();
        }
    }
}
