/*
 * Operations a presenter calls on a login screen: errors, hints, toasts, loading state, the
 * captcha dialog, leaving the screen, and starting activities for a result.
 */
package com.ss.android.account.mvp;

import android.content.Intent;

import com.ss.android.account.customview.alert.CaptchaDialogController;

public interface LoginView extends MvpView {

    void showError(String msg);

    void showCaptcha(String title, String msg, int mode, CaptchaDialogController.CaptchaCallback callback);

    /**
     * Takes an int; the countdown helper passes the remaining seconds here.
     */
    void showToast(int error);

    void showHint(String hint);

    void showPhoneHint(String hint);

    void showLoading();

    void hideLoading();

    void dismissCaptcha();

    void goBack();

    void startActivityForResult(Intent intent, int requestCode);
}
