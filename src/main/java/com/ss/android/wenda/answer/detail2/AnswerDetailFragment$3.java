/*
 * WebView download listener for the answer page. It sends each download start to the shared
 * detail-page download opener, using the fragment's current activity.
 */
package com.ss.android.wenda.answer.detail2;

import android.webkit.DownloadListener;

import com.ss.android.article.base.feature.detail2.BaseDetailPageView;

final class AnswerDetailFragment$3 implements DownloadListener {
    private AnswerDetailFragment fragment;

    AnswerDetailFragment$3(AnswerDetailFragment answerDetailFragment) {
        this.fragment = answerDetailFragment;
    }

    @Override
    public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        // Only the address and the MIME type are passed on.
        BaseDetailPageView.openDownload(this.fragment.getActivity(), url, mimeType);
    }
}
