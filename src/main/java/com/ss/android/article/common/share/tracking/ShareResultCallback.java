/*
 * Forwards QQ share outcomes to AppHelpers.onShareResult, using 0 for success, -2 for cancel and
 * the SDK's own code for errors. On an error with a context, it also shows a failure toast.
 */
package com.ss.android.article.common.share.tracking;

import android.content.Context;

import com.ss.android.common.util.AppHelpers;

import com.ss.android.account.sso.QqShareHelper;
import com.ss.android.article.common.share.R;

public final class ShareResultCallback implements QqShareHelper.ShareCallback {
    private Context context;
    /**
     * This value is passed unchanged to every onShareResult call.
     */
    private boolean showResult;

    public ShareResultCallback(Context context, boolean showResult) {
        this.context = context;
        this.showResult = showResult;
    }

    @Override
    public final void onSuccess() {
        // Code 0 reports success. Unlike onError, this call is made even when context is null.
        AppHelpers.onShareResult(this.context, 0, this.showResult);
    }

    @Override
    public final void onCancel() {
        // Code -2 marks a user cancel.
        AppHelpers.onShareResult(this.context, -2, this.showResult);
    }

    @Override
    public final void onError(int error, String errorMsg) {
        // With a null context, the error is neither reported nor shown.
        if (this.context != null) {
            AppHelpers.onShareResult(this.context, error, this.showResult);
            String msg = this.context.getString(R.string.toast_qq_share_error);
            // The text is added after ": " only when AppHelpers.isEmpty(errorMsg) is false.
            // Otherwise the plain localized message is shown.
            if (!AppHelpers.isEmpty(errorMsg)) {
                msg = msg + ": " + errorMsg;
            }
            // The toast uses the popup-close drawable as its icon. The text is the localized
            // error, optionally followed by the SDK message.
            AppHelpers.showIconToast(this.context, msg, this.context.getResources().getDrawable(R.drawable.close_popup_textpage));
        }
    }
}
