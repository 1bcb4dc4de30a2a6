/*
 * Shows the folded answers of one question inside a FoldAnswerListActivity, which supplies the
 * title bar and the swipe container. onCreate reads qid, gd_ext_json and api_param from the
 * activity intent before calling super.onCreate, and the adapter and loader are built from those
 * values. refreshData sends an OtherBrowRequest, and the result comes back to onResponse or
 * onFailure: data is handed to the loader, or a no-network view with a retry button is shown. The
 * EventBus callbacks for delete, font size and digg/bury, plus the Answer listener, all work on
 * answerAdapter.items; they are registered in onCreateView and onViewCreated and released in
 * onDestroy.
 */
package com.ss.android.wenda.answer.list;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.common.utility.DimensUtils;
import com.bytedance.retrofit2.SsResponse;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.feature.detail2.config.DetailStyleApplier;
import com.ss.android.article.base.feature.detail2.widget.DetailTitleBar;
import com.ss.android.article.base.ui.NoDataButtonOption;
import com.ss.android.article.base.ui.NoDataImageFactory;
import com.ss.android.article.base.ui.NoDataTextFactory;
import com.ss.android.article.base.ui.NoDataView;
import com.ss.android.article.base.ui.NoDataViewFactory;
import com.ss.android.article.base.ui.RetryButtonItem;
import com.ss.android.article.base.utils.EnterParamsBuilder;
import com.ss.android.article.common.provider.DataProvider;
import com.ss.android.common.bus.ActionCallback;
import com.ss.android.common.bus.EventBus;
import com.ss.android.common.event.EventLogger;
import com.ss.android.common.ui.view.SwipeOverlayFrameLayout;
import com.ss.android.newmedia.AbstractAppData;
import com.ss.android.topic.list.BaseListFragment;
import com.ss.android.ugc.R;
import com.ss.android.wenda.model.Answer;
import com.ss.android.wenda.model.response.MutableAnswerFoldResponse;
import com.ss.android.wenda.model.response.OtherQuestionResponse;
import com.ss.android.wenda.settings.AnswerAdapter;
import com.ss.android.wenda.settings.OtherAnswerLoader;
import com.ss.android.wenda.settings.OtherBrowRequest;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 问答折叠页
 */
public final class AnswerFoldListFragment extends BaseListFragment implements ViewPager.OnPageChangeListener,
		com.bytedance.retrofit2.Callback<OtherQuestionResponse>, DetailTitleBar.OnChildViewClickCallback, Answer.AnswerListener {
	/**
	 * Set in onCreate from getActivity(). It is package-private because SearchIconClickListener
	 * reads it directly.
	 */
	Activity activity;
	private DetailTitleBar titleBar;
	private SwipeOverlayFrameLayout swipeContainer;
	private String qid;
	private String extJson;
	private String apiParam;
	private AnswerAdapter answerAdapter;
	/**
	 * 当前夜间模式
	 */
	private boolean nightMode = false;
	private NoDataView emptyView;
	private View rootView;

	@Override
	protected final BaseAdapter createAdapter() {
		// Depends on qid, extJson and apiParam already being read in onCreate. The adapter is also
		// registered as a lifecycle monitor and as the list's recycler listener, so it is told
		// when rows go to the scrap heap.
		answerAdapter = new AnswerAdapter(qid, 2, extJson, apiParam);
		registerLifeCycleMonitor(answerAdapter);
		listView.setRecyclerListener(answerAdapter);
		return answerAdapter;
	}

	/* 以下为 Lifecycle 相关方法 */

	/**
	 * 创建
	 */
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		activity = getActivity();
		Intent intent = activity.getIntent();
		if (intent != null) {
			extJson = intent.getStringExtra("gd_ext_json");
			apiParam = intent.getStringExtra("api_param");
			// The raw api_param extra is only input here; the stored apiParam is the result of
			// answerListApiParam with the "question_fold" tag.
			apiParam = AppHelpers.answerListApiParam(apiParam, null, "question_fold");
			qid = intent.getStringExtra("qid");
		}
		// A missing intent leaves qid null, so that case also finishes the activity.
		// super.onCreate still runs afterwards, so the fragment lifecycle continues.
		if (AppHelpers.isEmpty(qid)) {
			activity.finish();
		}
		super.onCreate(savedInstanceState);
	}

	/**
	 * 创建 View
	 */
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = super.onCreateView(inflater, container, savedInstanceState);
		DetailStyleApplier.setBackgroundColor(rootView);
		DetailStyleApplier.setBackgroundColor(listView);

		// 滑动返回布局
		swipeContainer = (SwipeOverlayFrameLayout) activity.findViewById(R.id.fragment_container);
		// Swiping right on the activity's fragment_container closes the screen.
		AppHelpers.swipeRightToClose(getActivity(), swipeContainer);

		// Undone in onDestroy. Answer change notifications arrive in onAnswerChanged.
		Answer.registerListener(this);
		return rootView;
	}

	@Override
	public final void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// DetailTitleBar
		titleBar = ((FoldAnswerListActivity) activity).titleBar;
		// Only onBackClicked acts on these title bar callbacks; the other handlers below are
		// empty.
		titleBar.setOnChildViewClickCallback(AnswerFoldListFragment.this);
		titleBar.setMoreBtnVisibility(false);
		// 搜索栏
		if (AppHelpers.wendaShowSearch()) {
			FoldAnswerListActivity foldActivity = (FoldAnswerListActivity) activity;
			// The search icon is shown only when AppHelpers.wendaShowSearch() allows it.
			SearchIconClickListener searchListener = new SearchIconClickListener(AnswerFoldListFragment.this);
			foldActivity.titleBar.setSearchIconVisibility(View.VISIBLE);
			foldActivity.titleBar.setSearchClickListener(searchListener);
		}

		// 底部栏样式
		DetailStyleApplier.setBackgroundColor(footer.contentView);

		// args[0] is the deleted answer's id. Only the first matching item is removed. If that
		// empties the list, the activity finishes; otherwise the rows are redrawn. Example: items
		// [a1, a2]; deleting a1 leaves one row and redraws; deleting a2 next leaves a count of 0
		// and closes the screen.
		answerDeletedCallback = new ActionCallback() {
			@Override
			public final Object onCallback(Object... args) {
				if (args != null && args.length >= 0) {
					if (!isDestroyed() && getActivity() != null) {
						final String id = args[0].toString();
						boolean removed = false;
						// The iterator's remove is used so the list can be changed during the loop
						// without a ConcurrentModificationException.
						Iterator<Answer> iterator = answerAdapter.items.iterator();
						while (iterator.hasNext()) {
							if (AppHelpers.equal(id, iterator.next().getAnswerId())) {
								iterator.remove();
								removed = true;
								break;
							}
						}
						if (removed) {
							if (answerAdapter.getCount() == 0) {
								getActivity().finish();
							} else {
								answerAdapter.notifyDataSetChanged();
							}
						}
					}
				}
				return null;
			}
		};

		// Each of these three registrations has a matching unregister in onDestroy.
		EventBus.register(AbstractAppData.typeDeleteAnswer, answerDeletedCallback);
		EventBus.register(AbstractAppData.typeFontSizeChange, refreshCallback);
		EventBus.register(AbstractAppData.typeDiggBuryChange, diggCallback);
		// This snapshot is what onResume compares against to detect a change.
		nightMode = AppData.getInstance3().isGuardPassed();
	}

	@Override
	public final void onResume() {
		super.onResume();
		// Colors are re-applied only when isGuardPassed differs from the last snapshot. Setting
		// the adapter again makes the list rebuild its rows with the new resources.
		if (nightMode != AppData.getInstance3().isGuardPassed()) {
			nightMode = AppData.getInstance3().isGuardPassed();
			if (listView != null) {
				listView.setAdapter(footerAdapter);
			}
			if (rootView != null) {
				rootView.setBackgroundColor(getResources().getColor(R.color.ssxinmian3));
			}
			if (titleBar != null) {
				titleBar.applyNightMode();
			}
			if (footer != null) {
				footerView.setBackgroundColor(getResources().getColor(R.color.ssxinmian4));
				int lint;
				((TextView) footerView.findViewById(R.id.ss_retry)).setTextColor(getResources().getColor(
						AppHelpers.themedRes(R.color.list_footer_text)));
				((TextView) footerView.findViewById(R.id.ss_text)).setTextColor(getResources().getColor(
						AppHelpers.themedRes(R.color.list_footer_text)));
				// One themed divider resource is used for both the top and bottom footer dividers.
				lint = AppHelpers.themedRes(R.color.comment_line);
				if (footer.footerTopDivider != null) {
					footer.footerTopDivider.setBackgroundResource(lint);
				}
				if (footer.footerBottomDivider != null) {
					footer.footerBottomDivider.setBackgroundResource(lint);
				}
			}
		}
	}

	// Overrides

	@Override
	protected final int getLayoutId() {
		return R.layout.answer_list_fragment;
	}

	@Override
	protected final boolean canPullToRefresh() {
		// Pull-to-refresh is off, so data arrives only through refreshData and the loader.
		return false;
	}

	@Override
	protected final DataProvider createDataLoader() {
		// The loader gets the same enter_from JSON that refreshData sends.
		return new OtherAnswerLoader(qid, apiParam, buildEnterFromJson());
	}

	@Override
	public final void onResponse(SsResponse<OtherQuestionResponse> response) {
		// A null response is ignored. A null body shows the retry view. Otherwise the body's
		// fields are copied into a MutableAnswerFoldResponse and passed to the loader. UI changes
		// happen only while the view is still valid.
		if (response != null) {
			OtherQuestionResponse resultBody = response.body();
			if (resultBody == null) {
				if (isViewValid()) {
					showNoData();
				}
				return;
			}
			if (isViewValid()) {
				DataProvider loader = (OtherAnswerLoader) getDataLoader();
				MutableAnswerFoldResponse data = new MutableAnswerFoldResponse();
				data.errorCode = resultBody.errorCode;
				data.errorTips = resultBody.errorTips;
				data.answers = resultBody.answers;
				data.total = resultBody.total;
				data.hasMore = resultBody.hasMore;

				loader.setResponse(data);
				hideNoDataView();
				hideLoadingView();
			}
		}
	}

	@Override
	public final void onFailure(Throwable t) {
		// Any request failure shows the no-network view, which has a retry button.
		if (isViewValid()) {
			showNoData();
		}
	}

	@Override
	protected final void onListScrolled(AbsListView view, int firstVisiableItem, int visibleItemCount, int totalItemCount) {
		super.onListScrolled(view, firstVisiableItem, visibleItemCount, totalItemCount);
		// Each scroll callback logs a question/loadmore_fold event.
		if (!AppHelpers.isEmpty("loadmore_fold")) {
			EventLogger.onEvent(getActivity(), "question", "loadmore_fold");
		}
	}

	/**
	 * The ViewPager page callbacks do nothing.
	 */
	@Override
	public final void onPageScrolled(int intCurrentPosition, float arg1, int arg2) {

	}

	@Override
	public final void onPageSelected(int intPosition) {

	}

	@Override
	public final void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public final void refreshData() {
		// api_param is added only when it is non-empty. The request calls back into this
		// fragment's onResponse or onFailure.
		Map<String, String> params = new HashMap<String, String>();
		params.put("qid", String.valueOf(qid));
		if (!AppHelpers.isEmpty(apiParam)) {
			params.put("api_param", apiParam);
		}
		params.put("gd_ext_json", buildEnterFromJson());
		new OtherBrowRequest(params, this).load();
	}

	@Override
	public final void showNoData() {
		// The empty view is built once, with the no-network image, text and a retry button wired
		// to mRetryListener. Later calls reuse it and only show it again.
		if (emptyView == null) {
			emptyView = AppHelpers.createNoDataView(getActivity(), rootView, NoDataImageFactory
					.withImage(NoDataViewFactory.ImgType.NOT_NETWORK), NoDataTextFactory
					.withText(getString(R.string.not_network_tip)), NoDataButtonOption
					.withButton(new RetryButtonItem(getString(R.string.label_retry), mRetryListener)));
		}
		hideLoadingView();
		emptyView.applyActionStyle();
		emptyView.setVisibility(View.VISIBLE);
	}

	@Override
	public final void hideNoDataView() {
		DimensUtils.setViewVisibility(emptyView, View.GONE);
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
		// Mirrors the registrations in onCreateView and onViewCreated, so no callback keeps
		// pointing at the destroyed fragment.
		Answer.unregisterListener(this);
		EventBus.unregister(AbstractAppData.typeDeleteAnswer, answerDeletedCallback);
		EventBus.unregister(AbstractAppData.typeFontSizeChange, refreshCallback);
		EventBus.unregister(AbstractAppData.typeDiggBuryChange, diggCallback);
	}

	// Implementions

	@Override
	public final void onBackClicked() {
		// The title bar's back button uses the activity's normal back handling.
		getActivity().onBackPressed();
	}

	@Override
	public final void onCloseWebpageClicked() {
	}

	@Override
	public final void onAddressEditClicked(View view) {
	}

	@Override
	public final void onMoreClicked() {
	}

	@Override
	public final void onWechatShareClicked() {
	}

	@Override
	public final void onWxTimelineShareClicked() {
	}

	@Override
	public final void onQqShareClicked() {
	}

	@Override
	public final void onInfoBackClicked() {
	}

	/**
	 * Null until onViewCreated assigns it.
	 */
	private ActionCallback answerDeletedCallback;

	/**
	 * args[0] is the answer id and args[1] is an Integer action: 1 diggs, and any other value
	 * buries. Only the first matching answer changes. notifyAnswerChanged fires even when nothing
	 * matched, and it reaches onAnswerChanged, which redraws the list.
	 */
	private ActionCallback diggCallback = new ActionCallback() {
		@Override
		public Object onCallback(Object... args) {
			final String aid = args[0].toString();
			final int action = (Integer) args[1];
			for (Answer answer : answerAdapter.items) {
				if (AppHelpers.equal(aid, answer.getAnswerId())) {
					if (action == 1) {
						answer.diggAnswer();
					} else {
						answer.buryAnswer();
					}
					break;
				}
			}
			Answer.notifyAnswerChanged(aid);
			return null;
		}
	};

	/**
	 * Fired on font size change. It redraws the rows so they pick up the new text size, unless the
	 * fragment is destroyed or the adapter is not created yet.
	 */
	private ActionCallback refreshCallback = new ActionCallback() {

		@Override
		public Object onCallback(Object... args) {
			if (!isDestroyed() && answerAdapter != null) {
				answerAdapter.notifyDataSetChanged();
			}
			return null;
		}
	};

	@Override
	public final void onAnswerChanged() {
		answerAdapter.notifyDataSetChanged();
	}

	/**
	 * 点击 重试按钮的listener
	 */
	private View.OnClickListener mRetryListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Sends the request first, then hides the empty page. The result returns later through
			// onResponse or onFailure.
			refreshData();
			hideNoDataView();
		}
	};

	/**
	 * A new builder is made on each call, so every caller gets the same enter_from value,
	 * click_answer_fold, as a JSON string.
	 */
	private static String buildEnterFromJson() {
		EnterParamsBuilder builder = new EnterParamsBuilder();
		builder.put("enter_from", "click_answer_fold");
		return builder.params.toString();
	}

}
