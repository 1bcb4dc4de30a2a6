/*
 * Click listener that hands the page's next_answer_schema to AdUrlHandler.tryOpenUrl with the
 * owning view's context, so opening the next answer goes through the shared URL handling.
 */
package com.ss.android.wenda.ui;

import android.view.View;

import com.ss.android.article.base.feature.detail.model.WendaNextPage;
import com.ss.android.newmedia.util.AdUrlHandler;

public final class NextAnswerView$1 implements View.OnClickListener {
    private WendaNextPage page;
    private NextAnswerView view;

    public NextAnswerView$1(NextAnswerView view, WendaNextPage page) {
        this.view = view;
        this.page = page;
    }

    @Override
    public final void onClick(View view) {
        AdUrlHandler.tryOpenUrl(this.view.getContext(), this.page.next_answer_schema, null);
    }
}
