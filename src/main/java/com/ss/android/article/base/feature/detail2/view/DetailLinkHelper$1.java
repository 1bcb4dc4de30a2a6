package com.ss.android.article.base.feature.detail2.view;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.article.common.util.ErrorCodeResolver;

final class DetailLinkHelper$1 implements TextView.OnEditorActionListener {
    private DetailLinkHelper helper;
    private EditText editText;
    private Dialog dialog;

    DetailLinkHelper$1(DetailLinkHelper paramHelper, EditText paramEditText, Dialog paramDialog) {
        this.helper = paramHelper;
        this.editText = paramEditText;
        this.dialog = paramDialog;
    }

    public final boolean onEditorAction(TextView paramTextView, int paramInt, KeyEvent paramKeyEvent) {
        // Reacts only to the IME "done" action (6) or to action id 0, which the hardware enter key
        // reports; every event is consumed because true is always returned.
        if ((6 == paramInt) || (paramInt == 0)) {
            String str = DetailLinkHelper.TAG;
            String input = this.editText.getText().toString();
            if (!TextUtils.isEmpty(input)) {
                if (ErrorCodeResolver.isValidUrl(input)) {
                    AppHelpers.openInBrowser(this.helper.activity, input);
                } else {
                    // Input without a scheme is opened as an http link
                    str = "http://" + input;
                    AppHelpers.openInBrowser(this.helper.activity, str);
                }
            }
            // The dialog closes even when the field is empty and nothing is opened.
            this.dialog.dismiss();
        }
        return true;
    }
}
