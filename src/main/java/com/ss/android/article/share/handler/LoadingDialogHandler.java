/*
 * Shows a cancelable, centered loading dialog, then hands the content and a weak reference to that
 * dialog to AppHelpers.shareHtml.
 */
package com.ss.android.article.share.handler;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;

import com.ss.android.common.util.AppHelpers;

import com.ss.android.article.share.R;
import com.ss.android.article.share.core.ShareHandler;
import com.ss.android.article.share.entity.BaseShareContent;

import java.lang.ref.WeakReference;

/**
 * Loading dialog handler.
 */

public final class LoadingDialogHandler extends ShareHandler {
    private Context context;

    public LoadingDialogHandler(Context context) {
        this.context = context;
    }

    @Override
    public final boolean share(BaseShareContent content) {
        boolean success = false;
        if (content != null && this.context != null) {
            // Contexts that are not an Activity count as alive; a finishing activity gets no
            // dialog and the call returns false.
            boolean isAlive = !(this.context instanceof Activity) || !((Activity) this.context).isFinishing();

            if (isAlive) {
                Dialog dialog = new Dialog(this.context, R.style.detail_loading_dialog);
                dialog.setCancelable(true);
                dialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                dialog.getWindow().setGravity(Gravity.CENTER);
                dialog.setContentView(R.layout.detail_loading_dlg);
                // Lets AppHelpers.shareHtml reach the dialog without holding a strong reference to
                // it.
                WeakReference<Dialog> weakRef = new WeakReference<Dialog>(dialog);
                // The dialog is shown before shareHtml runs, and success is reported as soon as
                // shareHtml returns.
                dialog.show();
                AppHelpers.shareHtml(this.context, content, weakRef);
                success = true;
            }
        }

        return success;
    }
}
