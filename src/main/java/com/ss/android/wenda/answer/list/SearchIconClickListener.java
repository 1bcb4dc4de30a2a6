/*
 * Opens the search screen when the title bar's search icon is tapped, through
 * ClickThrottleListener's onSafeClick. It reads the host through the fragment's activity field and
 * casts it to FoldAnswerListActivity to apply a fade transition and set the title bar to slide in,
 * then logs the click.
 */
package com.ss.android.wenda.answer.list;

import android.content.Intent;
import android.view.View;

import com.ss.android.account.helper.ClickThrottleListener;
import com.ss.android.common.event.EventLogger;
import com.ss.android.ugc.R;

final class SearchIconClickListener extends ClickThrottleListener {

	private AnswerFoldListFragment fragment;

	SearchIconClickListener(AnswerFoldListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onSafeClick(View view) {
		// Nothing happens while the host activity is finishing.
		if(fragment.activity.isFinishing()) {
			return ;
		}

		Intent searchintent = new Intent();
		searchintent.setClassName(fragment.activity, "com.ss.android.article.base.feature.search.SearchActivity");
		searchintent.putExtra("delay_override_activity_trans", true);
		searchintent.putExtra("from", "detail");
		fragment.startActivity(searchintent);

		((FoldAnswerListActivity) fragment.activity).superOverridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		((FoldAnswerListActivity) fragment.activity).titleBar.needsSlideIn = true;
		EventLogger.onEvent(fragment.activity, "search", "detail_icon_wenda");
	}

}
