/*
 * Throttled click handler for the search icon. It opens the search screen from the answer detail
 * page, swaps in fade transitions, and flags the title bar to slide in again. It also logs a
 * search event tagged detail_icon_wenda. The host activity must be a NewAnswerDetailActivity
 * because the handler casts to it.
 */
package com.ss.android.wenda.answer.detail2;

import android.content.Intent;
import android.view.View;

import com.ss.android.account.helper.ClickThrottleListener;
import com.ss.android.common.event.EventLogger;
import com.ss.android.ugc.R;

final class AnswerDetailFragment$21 extends ClickThrottleListener {
    private AnswerDetailFragment fragment;

    AnswerDetailFragment$21(AnswerDetailFragment answerDetailFragment) {
        this.fragment = answerDetailFragment;
    }

    @Override
    public final void onSafeClick(View view) {
        // Once the host activity has finished, a click does nothing: no intent, no transition and
        // no event.
        if (!this.fragment.isActivityFinished()) {
            Intent intent = new Intent();
            // The target is given as a class name string, so a class that cannot be resolved fails
            // only when startActivity runs.
            intent.setClassName(this.fragment.getActivity(), "com.ss.android.article.base.feature.search.SearchActivity");
            intent.putExtra("delay_override_activity_trans", true);
            intent.putExtra("from", "detail");
            this.fragment.startActivity(intent);
            ((NewAnswerDetailActivity) this.fragment.getActivity()).superOverridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            ((NewAnswerDetailActivity) this.fragment.getActivity()).titleBar.needsSlideIn = true;
            EventLogger.onEvent(this.fragment.context, "search", "detail_icon_wenda");
        }
    }
}
