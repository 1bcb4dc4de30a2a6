/*
 * Click handler for the answer header. When the context provides a URL, it logs a header_clicked
 * event against that URL. It then either closes the activity or opens the question's answer list
 * URL.
 */
package com.ss.android.wenda.answer.detail2;

import android.view.View;

import com.ss.android.common.util.AppHelpers;

import com.ss.android.article.base.feature.detail2.DetailUrlProvider;
import com.ss.android.common.event.EventLogger;
import com.ss.android.newmedia.util.AdUrlHandler;

final class AnswerDetailFragment$25 implements View.OnClickListener {
    private AnswerDetailFragment fragment;

    AnswerDetailFragment$25(AnswerDetailFragment answerDetailFragment) {
        this.fragment = answerDetailFragment;
    }

    @Override
    public final void onClick(View view) {
        if (this.fragment.getContext() instanceof DetailUrlProvider) {
            EventLogger.onEvent(this.fragment.getContext(), ((DetailUrlProvider) this.fragment.getContext()).getUrl(), "header_clicked");
        }
        String optString = this.fragment.buildLogExtra().optString("enter_from");
        // For enter_from values click_answer and click_answer_fold, the activity just finishes.
        // Otherwise the list URL opens only when detail info exists with a non-empty wendaQid. If
        // neither applies, nothing further happens.
        if ("click_answer".equals(optString) || "click_answer_fold".equals(optString)) {
            this.fragment.getActivity().finish();
        } else if (this.fragment.detailInfo != null && !AppHelpers.isEmpty(this.fragment.detailInfo.wendaQid)) {
            AdUrlHandler.tryOpenUrl(this.fragment.getActivity(), this.fragment.buildWendaListUrl(), null);
        }
    }
}
