package com.ss.android.article.base.feature.detail2.view;

import android.app.Dialog;
import android.view.View;

/**
 * Closes the link dialog without opening anything.
 */
final class DetailLinkHelper$3 implements View.OnClickListener {
    private Dialog dialog;

    DetailLinkHelper$3(Dialog paramDialog) {
        this.dialog = paramDialog;
    }

    public final void onClick(View paramView) {
        this.dialog.dismiss();
    }
}
