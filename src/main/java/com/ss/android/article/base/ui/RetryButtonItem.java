/*
 * Pairs a label with a click listener that NoDataView.setButtonOption puts on its action button.
 */
package com.ss.android.article.base.ui;

import android.view.View;

public final class RetryButtonItem {
    String text;
    View.OnClickListener clickListener;

    public RetryButtonItem(String text, View.OnClickListener clickListener) {
        this.text = text;
        this.clickListener = clickListener;
    }
}
