package com.ss.android.wenda.answer.detail2;

import android.webkit.DownloadListener;

final class AnswerDetailFragment$3 implements DownloadListener {
    private AnswerDetailFragment fragment;

    AnswerDetailFragment$3(AnswerDetailFragment answerDetailFragment) {
        this.fragment = answerDetailFragment;
    }

    @Override
    public final void onDownloadStart(String str, String str2, String str3, String str4, long j) {
        // The content-length argument is not passed on.
        this.fragment.handleDownload(str, str2, str4);
    }
}
