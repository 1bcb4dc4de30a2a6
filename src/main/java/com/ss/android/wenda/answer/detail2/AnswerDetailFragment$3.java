package com.ss.android.wenda.answer.detail2;

import android.webkit.DownloadListener;

import com.ss.android.article.base.feature.detail2.BaseDetailPageView;

final class AnswerDetailFragment$3 implements DownloadListener {
    private AnswerDetailFragment fragment;

    AnswerDetailFragment$3(AnswerDetailFragment answerDetailFragment) {
        this.fragment = answerDetailFragment;
    }

    @Override
    public final void onDownloadStart(String str, String str2, String str3, String str4, long j) {
        // Only the address and the MIME type are passed on.
        BaseDetailPageView.openDownload(this.fragment.getActivity(), str, str4);
    }
}
