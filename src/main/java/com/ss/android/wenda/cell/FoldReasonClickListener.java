/*
 * Handles a tap on the fold-reason text: it logs a why event, then normalises the reason's open
 * URL scheme and opens it. mAnswerFoldReason is read at tap time, so it has to be non-null then.
 */
package com.ss.android.wenda.cell;

import android.view.View;

import com.ss.android.common.event.EventLogger;
import com.ss.android.newmedia.widget.SchemeRouteActivity;
import com.ss.android.newmedia.util.AdUrlHandler;
import com.ss.android.wenda.model.Question;

final class FoldReasonClickListener implements View.OnClickListener {
    private Question question;

    FoldReasonClickListener(Question question) {
        this.question = question;
    }

    @Override
    public final void onClick(View v) {
        EventLogger.onEvent(v.getContext(), "question", "why");
        String openUrl = SchemeRouteActivity.normalizeScheme(question.mAnswerFoldReason.mOpenUrl);
        AdUrlHandler.openUrl(v.getContext(), openUrl);
    }
}
