/*
 * Click listener that clears the EditText it was created with by setting its text to an empty
 * string.
 */
package com.ss.android.article.base.feature.detail2.view;

import android.view.View;
import android.widget.EditText;

final class DetailLinkHelper$2 implements View.OnClickListener {
    private EditText editText;

    DetailLinkHelper$2(EditText editText) {
        this.editText = editText;
    }

    public final void onClick(View view) {
        this.editText.setText("");
    }
}
