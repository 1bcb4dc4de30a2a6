/*
 * Fullscreen video callback that asks the answer fragment to hide its fullscreen layer whenever
 * the video frame leaves fullscreen.
 */
package com.ss.android.wenda.answer.detail2;

import com.ss.android.common.ui.view.FullscreenVideoFrame;

final class AnswerDetailFragment$26 implements FullscreenVideoFrame.FullscreenCallback {
    private AnswerDetailFragment fragment;

    AnswerDetailFragment$26(AnswerDetailFragment answerDetailFragment) {
        this.fragment = answerDetailFragment;
    }

    @Override
    public final void onFullscreenExit() {
        this.fragment.hideFullscreen();
    }
}
