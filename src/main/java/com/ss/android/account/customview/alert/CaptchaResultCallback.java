/*
 * Handles the outcome of a captcha request for a CaptchaDialogController. A success passes the
 * returned string on to the shown dialog. A failure may push a new captcha to the dialog and shows
 * the error message as an image toast.
 */
package com.ss.android.account.customview.alert;

import com.bytedance.common.utility.DimensUtils;
import com.ss.android.account.R;
import com.ss.android.account.activity.api.AccountApi.CaptchaResult;
import com.ss.android.account.v2.model.Callback;

public final class CaptchaResultCallback extends Callback {
    private CaptchaDialogController controller;

    public CaptchaResultCallback(CaptchaDialogController controller) {
        this.controller = controller;
    }

    @Override
    public final void onSuccess(Object data) {
        // Success data must be a String, or this cast throws.
        String ticket = (String) data;
        controller.submitCaptcha(ticket, "");
    }

    @Override
    public final void onFailure(int error, String msg, Object data) {
        // Failure data may be a CaptchaResult; anything else (including null) skips the retry path.
        CaptchaResult result = data instanceof CaptchaResult ? (CaptchaResult) data : null;
        if (result != null && result.shouldRetry()) {
            controller.submitCaptcha(result.captcha, msg);
        }
        // The toast is skipped once the activity is finishing.
        if (!controller.activity.isFinishing()) {
            DimensUtils.showImageToast(controller.activity, R.drawable.close_popup_textpage, msg);
        }
    }
}
