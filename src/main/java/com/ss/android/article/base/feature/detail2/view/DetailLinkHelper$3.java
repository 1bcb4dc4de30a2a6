/*
 * Click listener that dismisses the dialog passed to its constructor without reading any entered
 * text.
 */
package com.ss.android.article.base.feature.detail2.view;

import android.app.Dialog;
import android.view.View;

final class DetailLinkHelper$3 implements View.OnClickListener {
    private Dialog dialog;

    DetailLinkHelper$3(Dialog dialog) {
        this.dialog = dialog;
    }

    public final void onClick(View view) {
        this.dialog.dismiss();
    }
}
