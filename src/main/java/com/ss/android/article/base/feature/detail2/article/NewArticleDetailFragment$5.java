/*
 * Click handler, run through ClickThrottleListener's onSafeClick, that opens the search screen
 * from the article detail page and logs a "search" event.
 */
package com.ss.android.article.base.feature.detail2.article;

import android.content.Intent;
import android.view.View;

import com.ss.android.account.helper.ClickThrottleListener;
import com.ss.android.article.base.feature.detail2.view.NewDetailActivity;
import com.ss.android.common.event.EventLogger;
import com.ss.android.detail.R;

final class NewArticleDetailFragment$5 extends ClickThrottleListener {
    private NewArticleDetailFragment fragment;

    NewArticleDetailFragment$5(NewArticleDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onSafeClick(View v) {
        // Skipped once the fragment is destroyed. The casts assume the host activity is a
        // NewDetailActivity, and any other host would throw ClassCastException.
        if (!this.fragment.isDestroyed()) {
            Intent intent = new Intent();
            intent.setClassName((NewDetailActivity) this.fragment.getActivity(), "com.ss.android.article.base.feature.search.SearchActivity");
            intent.putExtra("from", "detail");
            intent.putExtra("delay_override_activity_trans", true);
            // overridePendingTransition only takes effect when called right after startActivity,
            // so the next line must stay directly after this one.
            this.fragment.startActivity(intent);
            ((NewDetailActivity) this.fragment.getActivity()).overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            ((NewDetailActivity) this.fragment.getActivity()).titleBar.needsSlideIn = true;
            EventLogger.onEvent(this.fragment.context, "search", "detail_icon_article");
        }
    }
}
