/*
 * Manages one captcha dialog fragment for an activity under the tag "captcha". showCaptcha either
 * refreshes the dialog already shown or creates and shows a new one. submitCaptcha forwards a
 * value to the shown dialog, and dismiss closes it and drops the reference. Each call checks both
 * the stored reference and the fragment manager, so a reference to a dialog that is no longer
 * shown is not used.
 */
package com.ss.android.account.customview.alert;

import android.support.v4.app.FragmentActivity;

import com.ss.android.account.activity.captcha.CaptchaSubmitter;
import com.ss.android.account.activity.api.AccountApi.CaptchaResult;
import com.ss.android.account.v2.model.Callback;
import com.ss.android.account.v2.model.RequestHelper;

public final class CaptchaDialogController {

    public FragmentActivity activity;
    /**
     * Last dialog created here; it can outlive the shown fragment, which is why every use also
     * looks the fragment up by tag.
     */
    public CaptchaSubmitter captchaDialog;
    public RequestHelper presenter;
    public Callback<String> callback;

    public CaptchaDialogController(FragmentActivity activity) {
        this.activity = activity;
        presenter = new RequestHelper(activity);
    }

    // Error codes 1101-1103 mark a request that needs a captcha.
    public static boolean isCaptchaError(int error, Object data) {
        // All three must hold: a code from 1101 to 1103, data that is a CaptchaResult, and
        // shouldRetry true. For example, 1102 with null data gives false.
        return (error == 1101 || error == 1102 || error == 1103) &&
                data instanceof CaptchaResult &&
                ((CaptchaResult) data).shouldRetry();
    }

    // Forwards to the captcha dialog only while it is still shown.
    public final void submitCaptcha(String captcha, String ticket) {
        if (captchaDialog != null && activity.getSupportFragmentManager().findFragmentByTag("captcha") != null) {
            captchaDialog.submit(captcha, ticket, captchaDialog.mode);
        }
    }

    /**
     * Shows the captcha dialog (or a new captcha in the one shown).
     */
    public final void showCaptcha(String captcha, String message, int mode, CaptchaCallback callback) {
        if (captchaDialog != null && activity.getSupportFragmentManager().findFragmentByTag("captcha") != null) {
            captchaDialog.submit(captcha, message, mode);
            return;
        }
        captchaDialog = CaptchaSubmitter.newInstance(captcha, message, mode, callback);
        captchaDialog.show(activity.getSupportFragmentManager(), "captcha");
    }

    public final void dismiss() {
        if (captchaDialog != null && activity.getSupportFragmentManager().findFragmentByTag("captcha") != null) {
            // The state-loss variant lets this run after the activity has saved its state, where a
            // plain dismiss would throw.
            captchaDialog.dismissAllowingStateLoss();
        }
        // Cleared even when nothing was shown, so the next showCaptcha builds a fresh dialog.
        captchaDialog = null;
    }

    public interface CaptchaCallback {
        void onCaptchaEntered(String code);
    }
}
