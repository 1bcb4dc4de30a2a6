/*
 * Shows one question with its answers in a list. A single question request fills the header and
 * the first answer page, and the base list's data loader then pages in further answers. Once no
 * pages remain, an entry for folded answers is added as the first list footer. Intent extras read
 * in onCreate feed the adapter, the loader and every request, and the question and response fields
 * are shared by header binding, empty-state handling and the fold view. Event bus listeners for
 * answer deletion, digg/bury and font size are registered in onViewCreated and unregistered in
 * onDestroy, and title bar callbacks handle back, share and follow.
 */
package com.ss.android.wenda.answer.list;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.common.utility.UIUtils;
import com.bytedance.frameworks.base.service.ServiceProvider;
import com.bytedance.retrofit2.Callback;
import com.bytedance.retrofit2.SsResponse;
import com.ss.android.account.AccountManager2;
import com.ss.android.account.v2.AccountLoginService;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.feature.detail2.config.DetailStyleApplier;
import com.ss.android.article.base.feature.detail2.config.DetailStyleConfig;
import com.ss.android.article.base.feature.detail2.widget.DetailTitleBar;
import com.ss.android.article.base.feature.detail2.widget.tagview.TagLayout;
import com.ss.android.article.base.ui.NoDataViewFactory;
import com.ss.android.article.base.ui.NoDataButtonOption;
import com.ss.android.article.base.ui.NoDataImageFactory;
import com.ss.android.article.base.ui.NoDataTextFactory;
import com.ss.android.article.base.ui.NoDataView;
import com.ss.android.article.base.ui.RetryButtonItem;
import com.ss.android.article.base.utils.EnterParamsBuilder;
import com.ss.android.article.common.provider.DataProvider;
import com.ss.android.article.common.model.ActionResponse;
import com.ss.android.common.bus.ActionCallback;
import com.ss.android.common.bus.EventBus;
import com.ss.android.common.event.EventLogger;
import com.ss.android.common.util.json.JsonArticleParser;
import com.ss.android.newmedia.AbstractAppData;
import com.ss.android.topic.list.BaseListFragment;
import com.ss.android.ugc.R;
import com.ss.android.ui.CardBinder;
import com.ss.android.wenda.cell.FoldAnswerCell;
import com.ss.android.wenda.cell.QuestionHeaderBinder;
import com.ss.android.wenda.cell.QuestionThumbAdapter;
import com.ss.android.wenda.model.Answer;
import com.ss.android.wenda.model.Question;
import com.ss.android.wenda.model.response.AnswerListResponse;
import com.ss.android.wenda.model.response.QuestionResponse;
import com.ss.android.wenda.settings.AnswerAdapter;
import com.ss.android.wenda.settings.QuestionAnswerLoader;
import com.ss.android.wenda.settings.QuestionBrowRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 回答列表页面
 */

public final class AnswerListFragment extends BaseListFragment<AnswerListResponse, Answer> implements Callback<QuestionResponse>, DetailTitleBar.OnChildViewClickCallback, DetailTitleBar.OnFollowQuestionListener, Answer.AnswerListener {
    /**
     * Not created here: onViewCreated takes it from the hosting AnswerListActivity and registers
     * this fragment for its click and follow callbacks.
     */
    private DetailTitleBar titleBar;

    /**
     * Last question response with a body; it stays null until onResponse gets one, and
     * updateEmptyState, showFoldView and the header layout listener do nothing while it is null.
     */
    private QuestionResponse questionResponse;
    /**
     * Created lazily by showNoData, with a retry button wired to retryClickListener.
     */
    private NoDataView networkErrorView;
    /**
     * Created lazily by onResponse when the response carries error code 67686, and hidden again
     * once a question is bound.
     */
    private NoDataView deletedView;
    /**
     * List header inflated by updateEmptyState when there are no answers at all; onResume inflates
     * it again so it picks up a changed theme.
     */
    private View noAnswerView;
    /**
     * Created once by bindQuestionHeader and reused for every later bind of the question to the
     * header view.
     */
    private CardBinder questionBinder;
    /**
     * Created once by bindFoldView against the fold view that exists at that moment.
     */
    private CardBinder foldBinder;
    private View questionHeaderView;
    /**
     * Inflated lazily. It is shown by inserting it at index 0 of footerAdapter.footerViews and
     * hidden by removing it from that list, not by changing its visibility.
     */
    private View foldView;
    /**
     * Only looked up when the fold view is shown at the top, that is, when the first page has no
     * visible answers but folded ones exist.
     */
    private View foldDividerLine;

    /**
     * Header height seen in the last global layout pass. A change triggers updateEmptyState
     * because the no-answer view's height is worked out from the header height.
     */
    private int lastHeaderHeight = 0;
    /**
     * Set on any non-null response, even if the view is gone by then; onDestroy logs
     * back_no_content when it never became true.
     */
    private boolean contentLoaded = false;
    /**
     * Night-mode value recorded at creation and updated in onResume, so the theme is re-applied
     * only when the value has changed since it was last seen.
     */
    private boolean nightMode = false;
    private Activity activity;
    private QuestionActionDialog shareDialog;
    private QuestionShareListener shareHelper;
    private ViewGroup rootView;
    private Resources resources;

    private AnswerAdapter answerAdapter;

    /**
     * Question from the latest response; null until a response with a question arrives. The delete
     * listener decrements its folded-answer count in place.
     */
    Question question;

    /**
     * Question id from the intent's qid extra; sent with every request and used as a fallback
     * answer id in buildExtJson.
     */
    private String questionId;
    private String extJson;
    private String apiParam;
    private String enterFrom;

    /**
     * Builds the adapter from the intent-derived fields and registers it for lifecycle events and
     * as the list's recycler listener, so it sees views being recycled.
     */
    @Override
    protected final BaseAdapter createAdapter() {
        this.answerAdapter = new AnswerAdapter(this.questionId, 1, this.extJson, this.apiParam);
        registerLifeCycleMonitor(this.answerAdapter);
        this.listView.setRecyclerListener(this.answerAdapter);
        return this.answerAdapter;
    }

    /**
     * Reads all intent extras before super.onCreate runs, so the fields used by createAdapter and
     * createDataLoader are already set.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        this.activity = getActivity();
        Intent intent = this.activity.getIntent();
        if (intent != null) {
            this.extJson = intent.getStringExtra("gd_ext_json");

            this.apiParam = intent.getStringExtra("api_param");
            // The enter_from inside the ext json takes priority; the intent's own enter_from extra
            // is only used when this is empty.
            this.enterFrom = JsonArticleParser.optString(this.extJson, "enter_from");
            // log_pb is only parsed; a malformed value is ignored
            if (extJson != null) {
                try {
                    JSONObject json = new JSONObject(extJson);
                    String logPbStr = json.optString("log_pb");
                    if (logPbStr != null) {
                        JSONObject logPb = new JSONObject(logPbStr);
                    }
                } catch (JSONException ignored) {
                }
            }
            if (AppHelpers.isEmpty(this.enterFrom)) {
                this.enterFrom = intent.getStringExtra("enter_from");
            }

            if (extJson != null) {
                try {
                    JSONObject json = new JSONObject(extJson);
                    String logPbStr = json.optString("log_pb");
                    JSONObject logPb = null;
                    if (logPbStr != null) {
                        logPb = new JSONObject(logPbStr);
                    }
                } catch (JSONException ignored) {
                }
            }
            // Runs after the enter_from fallback, so the api param is rebuilt with the final
            // enter_from value.
            this.apiParam = AppHelpers.answerListApiParam(this.apiParam, this.enterFrom, "question");
            this.questionId = intent.getStringExtra("qid");
        }

        try {
            Long.valueOf(this.questionId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // An empty qid finishes the host activity, but the rest of onCreate, including
        // super.onCreate, still runs.
        if (AppHelpers.isEmpty(this.questionId)) {
            this.activity.finish();
        }

        AppData.getInstance();
        this.resources = getResources();
        // Current value of AppData.isGuardPassed(), which onResume compares against to detect a
        // night-mode change.
        this.nightMode = AppData.isGuardPassed();
        super.onCreate(savedInstanceState);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root comes from the base class and is kept as the parent for the no-data and deleted
        // views.
        this.rootView = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);
        AppHelpers.showSoftInput(getActivity(), this.rootView);

        // Registers for onAnswerChanged, which the digg listener triggers through
        // Answer.notifyAnswerChanged; onDestroy unregisters it.
        Answer.registerListener(this);

        return this.rootView;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A font size change runs refreshListener, which rebinds the header and redraws the
        // answers.
        EventBus.register(AbstractAppData.typeFontSizeChange, this.refreshListener);
        // The cast ties this fragment to AnswerListActivity as host; any other host activity
        // throws a ClassCastException here.
        this.titleBar = ((AnswerListActivity) this.activity).titleBar;
        this.titleBar.setOnChildViewClickCallback(this);
        this.titleBar.setWdlogoShow(true);
        this.titleBar.setOnFollowQuestionListener(this);
        // args[0] carries the deleted answer's id. The listener removes the first loaded answer
        // with that id; if none matches, it adjusts the folded-answer count instead.
        this.answerDeletedListener = new ActionCallback() {
            @Override
            public final Object onCallback(Object... args) {
                if (args != null && args.length >= 0 && !AnswerListFragment.this.isDestroyed()) {
                    String deleteId = args[0].toString();
                    // Removes the answer straight from the adapter's backing list, so
                    // notifyDataSetChanged must follow for the list to update.
                    List<Answer> answers = AnswerListFragment.this.answerAdapter.items;
                    Iterator iterator = answers.iterator();
                    boolean deleteTag = false;
                    while (iterator.hasNext()) {
                        Answer answer = (Answer) iterator.next();
                        if (AppHelpers.equal(deleteId, answer.getAnswerId())) {
                            iterator.remove();
                            deleteTag = true;
                            break;
                        }
                    }
                    // The count is only touched when every page has been loaded. For example, a
                    // count of 1 drops to 0 and removes the fold entry, while 3 drops to 2 and
                    // rebinds it.
                    if (deleteTag) {
                        AnswerListFragment.this.answerAdapter.notifyDataSetChanged();
                        return null;
                    } else if (AnswerListFragment.this.question != null && AnswerListFragment.this.foldView != null
                            && !AnswerListFragment.this.getDataLoader().hasMore) {
                        // not in the visible list, so a folded answer was deleted
                        AnswerListFragment.this.question.mNormalAnswerCount--;
                        if (AnswerListFragment.this.question.mNormalAnswerCount == 0) {
                            AnswerListFragment.this.removeFoldView();
                            return null;
                        } else {
                            // bindFoldView makes sure the binder exists before it is used, since
                            // this can run before showFoldView has created it.
                            AnswerListFragment.this.bindFoldView();
                            AnswerListFragment.this.foldBinder.bind(AnswerListFragment.this.question);
                            return null;
                        }
                    }
                }
                return null;
            }
        };
        // The deletion listener is created above, so it has to be registered after that
        // assignment; onDestroy removes it together with the other two listeners.
        EventBus.register(AbstractAppData.typeDeleteAnswer, this.answerDeletedListener);
        EventBus.register(AbstractAppData.typeDiggBuryChange, this.diggListener);
    }

    /**
     * The theme is re-applied only when the night-mode value changed while the fragment was away,
     * and only if it is not destroyed.
     */
    @Override
    public final void onResume() {
        super.onResume();
        if (this.nightMode != AppData.isGuardPassed()) {
            this.nightMode = AppData.isGuardPassed();
            if (!isDestroyed()) {
                boolean isNightMode = AppData.isGuardPassed();
                if (this.titleBar != null) {
                    this.titleBar.applyNightMode();
                }
                if (this.foldDividerLine != null) {
                    this.foldDividerLine.setBackgroundColor(this.resources.getColor(R.color.ssxinxian1));
                }
                if (this.foldBinder != null && this.question != null) {
                    this.foldBinder.bind(this.question);
                }
                if (this.foldView == null && this.listView != null) {
                    // The fold view is inflated even when it is not shown, so that its colors
                    // below are already current when showFoldView later inserts it.
                    this.foldView = AppHelpers.inflate(this.listView, R.layout.answer_list_bottom_layout);
                }

                if (this.foldView != null) {
                    this.foldView.findViewById(R.id.folder_answer_tv_container).setBackgroundDrawable(this.getResources().getDrawable(R.drawable
                            .mian4));
                    this.foldView.findViewById(R.id.fold_reason_layout).setBackgroundColor(this.getResources().getColor(R.color.ssxinmian4));
                    ((TextView) this.foldView.findViewById(R.id.folder_answer_tv)).setTextColor(this.getResources().getColor(R.color.ssxinzi3));
                    ((TextView) this.foldView.findViewById(R.id.fold_reason_tv)).setTextColor(this.getResources().getColor(R.color.ssxinzi5));
                }
                // Rebinding the header applies its themed background again.
                this.bindQuestionHeader();
                if (this.questionHeaderView != null) {
                    ((TagLayout) this.questionHeaderView.findViewById(R.id.tag_layout)).refreshTheme();
                }
                if (this.listView != null) {
                    // Setting the same adapter again makes the list drop its item views and create
                    // them anew with the new colors.
                    this.listView.setAdapter(this.footerAdapter);
                }
                if (this.rootView != null) {
                    this.rootView.setBackgroundColor(this.getResources().getColor(R.color.ssxinmian3));
                }
                // The no-answer header is swapped for a newly inflated copy so its layout picks up
                // the current theme.
                if (this.noAnswerView != null) {
                    this.footerAdapter.removeHeaderView(this.noAnswerView);
                    this.noAnswerView = LayoutInflater.from(this.getActivity()).inflate(R.layout.no_answer_layout, this.listView, false);
                    this.footerAdapter.addHeaderView(this.noAnswerView);
                }

                // Re-colors the base class's load-more footer and its dividers with the themed
                // resources.
                if (this.footer != null) {
                    this.footerView.setBackgroundColor(this.resources.getColor(R.color.ssxinmian4));
                    ((TextView) this.footerView.findViewById(R.id.ss_retry)).setTextColor(this.getResources().getColor(AppHelpers.themedRes(R.color
                            .list_footer_text)));
                    ((TextView) this.footerView.findViewById(R.id.ss_text)).setTextColor(this.getResources().getColor(AppHelpers.themedRes(R.color
                            .list_footer_text)));
                    int lineLid = AppHelpers.themedRes(R.color.comment_line);
                    if (this.footer.footerTopDivider != null) {
                        this.footer.footerTopDivider.setBackgroundResource(lineLid);
                    }
                    if (this.footer.footerBottomDivider != null) {
                        this.footer.footerBottomDivider.setBackgroundResource(lineLid);
                    }
                }
            }
        }
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.answer_list_fragment;
    }

    /**
     * The loader receives the question id, the api param and a newly built ext json, so paged
     * requests carry the same entry parameters as refreshData.
     */
    @Override
    protected final DataProvider createDataLoader() {
        return new QuestionAnswerLoader(this.questionId, this.apiParam, this.buildExtJson());
    }

    /**
     * Handles a failed question request, and is also called by onResponse when a response has no
     * body. It logs enter_api_fail and shows the network error view only while the view is still
     * valid.
     */
    @Override
    public final void onFailure(Throwable error) {
        StringBuilder sb = new StringBuilder().append("onErrorResponse, error = ");
        sb.append(error != null ? error.getMessage() : "unknown");
        this.logEvent("enter_api_fail");
        if (this.isViewValid()) {
            this.showNoData();
        }
    }

    /**
     * A null response is ignored completely. A response without a body is treated as a failure,
     * and one with a body becomes the first answer page.
     */
    @Override
    public final void onResponse(SsResponse<QuestionResponse> response) {
        if (response != null) {
            QuestionResponse question = response.body();
            contentLoaded = true;
            if (this.isViewValid()) {
                if (question == null) {
                    this.onFailure((Throwable) null);
                } else {
                    // This error code shows the deleted view, but handling continues. If the
                    // response still has a question, the deleted view is hidden again further
                    // down.
                    if (question.errorCode == 67686) {
                        if (this.deletedView == null) {
                            this.deletedView = AppHelpers.createNoDataView(this.getActivity(), this.rootView, NoDataImageFactory.withImage(NoDataViewFactory.ImgType
                                    .DELETE_ARTICLE), NoDataTextFactory
                                    .withText(getString(R.string.info_article_deleted)), null);
                        }

                        this.removeFoldView();

                        this.deletedView.applyActionStyle();
                        this.deletedView.setVisibility(View.VISIBLE);
                    }

                    this.questionResponse = question;
                    this.question = question.question;

                    if (this.question != null) {
                        this.titleBar.setFollowQuestionBtnShow(false);
                        this.answerAdapter.response = question.extra;
                        // enter_0 is logged when there are no nice and no folded answers, and
                        // enter_0_fold when there are only folded ones.
                        if (this.question.mNiceAnswerCount <= 0) {
                            if (this.question.mNormalAnswerCount <= 0) {
                                this.logEvent("enter_0");
                            } else {
                                this.logEvent("enter_0_fold");
                            }
                        }
                        if (this.question != null && this.question.mShareData != null) {
                            // The share data is marked with the question id as its source before
                            // any share dialog uses it.
                            this.question.mShareData.mShareSource = this.question.mQid;
                        }
                        DataProvider dataLoader = this.getDataLoader();

                        // Copies the first page out of the question response so the data loader
                        // holds it as if it had fetched it itself; later pages then continue from
                        // it.
                        AnswerListResponse response1 = new AnswerListResponse();
                        response1.errorCode = question.errorCode;
                        response1.errorTips = question.errorTips;
                        response1.hasMore = question.hasMore;
                        response1.total = question.total;
                        response1.answers = question.answers;
                        dataLoader.setResponse(response1);
                        if (this.answerAdapter != null && this.questionResponse.question != null) {
                            // The adapter shows the total of both kinds, for example 5 nice plus 2
                            // folded gives 7.
                            this.answerAdapter.answerCount = this.questionResponse.question.mNiceAnswerCount + this.questionResponse.question.mNormalAnswerCount;
                        }
                        UIUtils.setViewVisibility(this.deletedView, View.GONE);
                        this.hideNoDataView();
                        // The fold entry is removed first and only added back below when the list
                        // is complete and not empty.
                        this.removeFoldView();
                        this.bindQuestionHeader();
                        // With more pages the fold entry stays out until onLoadFinished. With no
                        // more pages and items present it goes to the bottom. With no items it
                        // stays removed, and updateEmptyState decides once the header has been
                        // laid out.
                        if (this.questionResponse.hasMore) {
                            this.hideNoAnswerView();
                        } else if (this.answerAdapter.getCount() > 0) {
                            this.hideNoAnswerView();
                            showFoldView(false);
                            return;
                        }
                        this.removeFoldView();
                    }
                }
            }
        }
    }

    /**
     * Adds nothing to the base behaviour; the view check has no work after it.
     */
    @Override
    public final void onLoadStart(boolean firstLoad, boolean isScrollLoad) {
        super.onLoadStart(firstLoad, isScrollLoad);
        if (!isViewValid()) {
            return;
        }
    }

    /**
     * After the last page the load-more footer is hidden and the fold entry is placed below the
     * answers.
     */
    @Override
    public final void onLoadFinished(boolean isOk, boolean isScrollLoad) {
        super.onLoadFinished(isOk, isScrollLoad);
        if (!this.isViewValid()) {
            return;
        }
        if (!this.getDataLoader().hasMore) {
            this.footer.hide();
            showFoldView(false);
        }
    }

    /**
     * Logs loadmore on every scroll callback the base class passes on, not once per page.
     */
    @Override
    protected final void onListScrolled(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.onListScrolled(view, firstVisibleItem, visibleItemCount, totalItemCount);
        this.logEvent("loadmore");
    }

    /**
     * Requests the question and its first answer page directly, bypassing the data loader; the
     * result comes back through onResponse or onFailure of this fragment. qid is always sent,
     * while enter_from and api_param are sent only when they are non-empty.
     */
    @Override
    public final void refreshData() {
        Map<String, String> params = new HashMap<>();
        params.put("qid", String.valueOf(this.questionId));
        if (!AppHelpers.isEmpty(this.enterFrom)) {
            params.put("enter_from", this.enterFrom);
        }
        if (!AppHelpers.isEmpty(this.apiParam)) {
            params.put("api_param", this.apiParam);
        }
        params.put("gd_ext_json", this.buildExtJson());
        new QuestionBrowRequest(params, this).load();
    }

    /**
     * Creates the network error view on first use and removes the fold entry, so the entry never
     * shows next to the error.
     */
    @Override
    public final void showNoData() {
        if (this.networkErrorView == null) {
            this.networkErrorView = AppHelpers.createNoDataView(this.getActivity(), this.rootView, NoDataImageFactory.withImage(NoDataViewFactory.ImgType
                    .NOT_NETWORK), NoDataTextFactory.withText(getString(R.string.not_network_tip)), NoDataButtonOption
                    .withButton(new RetryButtonItem(getString(R.string.label_retry), this.retryClickListener)));
        }

        this.removeFoldView();

        this.networkErrorView.applyActionStyle();
        this.networkErrorView.setVisibility(View.VISIBLE);
    }

    @Override
    public final void hideNoDataView() {
        super.hideNoDataView();
        UIUtils.setViewVisibility(this.networkErrorView, View.GONE);
    }

    /**
     * Always false, so pull-to-refresh is off and data is loaded again only through retry.
     */
    @Override
    protected final boolean canPullToRefresh() {
        return false;
    }

    /**
     * Starts a new request and hides the error view straight away, before the result arrives.
     */
    private View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
            AnswerListFragment.this.refreshData();
            AnswerListFragment.this.hideNoDataView();
        }
    };

    /**
     * Decides, from the first page only, between three layouts: the no-answer header, the fold
     * entry at the top, or the fold entry below the answers. It needs a response and a question
     * and does nothing without them.
     */
    final void updateEmptyState() {
        if (this.questionResponse != null && this.question != null) {
            boolean hasAnswer = false;
            if (this.questionResponse.answers != null && this.questionResponse.answers.size() > 0) {
                hasAnswer = true;
            }
            if (!hasAnswer) {
                if (this.question.mNormalAnswerCount <= 0) {
                    this.removeFoldView();
                    if (this.noAnswerView == null) {
                        this.noAnswerView = LayoutInflater.from
                                (this.getActivity()).inflate(R.layout.no_answer_layout, this.listView, false);
                    }
                    ViewGroup.LayoutParams lp = this.noAnswerView.getLayoutParams();
                    // The no-answer view fills the screen below the header and title bar, minus 40
                    // px, but is never shorter than 240 dp. For example, a 1920 px screen with a
                    // 600 px header and a 150 px title bar gives 1130 px; at density 3 the minimum
                    // is 720 px, so 1130 px is used.
                    int askBtnHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 240, this.getActivity().getResources()
                            .getDisplayMetrics());
                    lp.height = Math.max(UIUtils.getScreenHeight(this.getActivity()) - this.questionHeaderView.getHeight() - this.titleBar.getHeight
                            () - 40, askBtnHeight);
                    this.noAnswerView.setLayoutParams(lp);
                    // addHeaderView skips a view that is already a header, so the no-answer header
                    // is added only once however often this branch runs.
                    this.footerAdapter.addHeaderView(this.noAnswerView);
                } else {
                    // No visible answers but folded ones exist, so the fold entry is shown at the
                    // top with its divider.
                    this.hideNoAnswerView();
                    showFoldView(true);
                }
            } else {
                // Visible answers exist, so the fold entry is shown below them only if there are
                // folded answers.
                this.hideNoAnswerView();
                if (this.question.mNormalAnswerCount <= 0) {
                    this.removeFoldView();
                } else {
                    showFoldView(false);
                }
            }
        }
    }

    /**
     * Does nothing before a question is known. On first use it inflates the header, adds it to the
     * list and attaches a layout listener; every call then rebinds the question to the header.
     */
    private void bindQuestionHeader() {
        if (this.question != null) {
            if (this.questionHeaderView == null) {
                this.questionHeaderView = AppHelpers.inflate(this.listView, R.layout.answer_list_question_header_layout);
                this.footerAdapter.addHeaderView(this.questionHeaderView);
                this.questionHeaderView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public final void onGlobalLayout() {
                        int headerHeight = AnswerListFragment.this.questionHeaderView.getHeight();
                        // Reacts only after a response has arrived and only when the height has
                        // really changed, so the layout pass that updateEmptyState itself causes
                        // does not run it again.
                        if (AnswerListFragment.this.questionResponse != null && AnswerListFragment.this.lastHeaderHeight != headerHeight) {
                            AnswerListFragment.this.lastHeaderHeight = headerHeight;
                            updateEmptyState();
                        }
                    }
                });

            }
            // Sets the themed background on the header, with the given color as fallback.
            DetailStyleApplier.setBackgroundColorWithFallback(this.questionHeaderView, this.activity.getResources().getColor(R.color.ssxinmian4));

            if (this.questionBinder == null) {
                this.questionBinder = new CardBinder(this.questionHeaderView).addPresenter(R.id.question_title, new QuestionHeaderBinder())
                        .addPresenter(R.id.question_desc, new QuestionHeaderBinder())
                        .addPresenter(R.id.question_thumb_container, new QuestionThumbAdapter())
                        .addPresenter(R.id.tag_layout, new QuestionHeaderBinder())
                        .addPresenter(R.id.bottom_view, new QuestionHeaderBinder());
            }
            this.questionBinder.bind(this.question);
        }
    }

    /**
     * Requires foldView to exist already. The binder is built once, and each of the four child
     * views gets its own FoldAnswerCell configured with the ext json and api param.
     */
    private void bindFoldView() {
        if (this.foldBinder == null) {

            this.foldBinder = new CardBinder(this.foldView).addPresenter(R.id.folder_answer_tv, new FoldAnswerCell(this.extJson, this.apiParam))
                    .addPresenter(R.id.fold_reason_layout, new FoldAnswerCell(this.extJson, this.apiParam))
                    .addPresenter(R.id.fold_reason_top_divider, new FoldAnswerCell(this.extJson, this.apiParam))
                    .addPresenter(R.id.folder_answer_tv_container, new FoldAnswerCell(this.extJson, this.apiParam));
        }
    }

    /**
     * The question's answer count changed (an answer was written): the list's count and the folded
     * answers' entry show it again.
     */
    final void refreshAnswerCount() {
        // Recomputes the adapter's total from nice plus folded answers and redraws the list.
        if (this.question != null && this.answerAdapter != null) {
            this.answerAdapter.answerCount = this.question.mNiceAnswerCount + this.question.mNormalAnswerCount;
            this.answerAdapter.notifyDataSetChanged();
        }
        // The fold entry is added below the answers whenever folded answers exist, even if it was
        // not shown before.
        if (this.question != null && this.question.mNormalAnswerCount > 0) {
            showFoldView(false);
        }
    }

    private void hideNoAnswerView() {
        this.footerAdapter.removeHeaderView(this.noAnswerView);
    }

    /**
     * Removes the fold entry from the footer list directly, and notifies the adapter only when it
     * was actually in the list.
     */
    private void removeFoldView() {
        if (this.foldView != null) {
            if (this.footerAdapter.footerViews.remove(this.foldView)) {
                this.footerAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Does nothing before the first response. The entry goes in at index 0 so it comes before the
     * base footer, and the contains check keeps it from being added twice. isTop makes the top
     * divider visible; nothing here hides it again.
     */
    private void showFoldView(boolean isTop) {
        if (this.questionResponse != null) {
            if (this.foldView == null) {
                this.foldView = AppHelpers.inflate(this.listView, R.layout.answer_list_bottom_layout);
            }
            if (isTop) {
                this.foldDividerLine = this.foldView.findViewById(R.id.fold_layout_top_divider_line);
                UIUtils.setViewVisibility(this.foldDividerLine, View.VISIBLE);
            }
            if (!this.footerAdapter.footerViews.contains(this.foldView)) {
                this.footerAdapter.footerViews.add(0, this.foldView);
                this.footerAdapter.notifyDataSetChanged();
            }
            UIUtils.setViewVisibility(this.foldView, View.VISIBLE);
            this.bindFoldView();
            this.foldBinder.bind(this.question);
            if (this.foldView != null) {
                DetailStyleApplier.setBackgroundDrawable(this.foldView.findViewById(R.id.folder_answer_tv_container));
                DetailStyleApplier.setBackgroundColor(this.foldView.findViewById(R.id.fold_reason_layout));
            }
        }
    }

    /**
     * Unregisters every listener registered in onCreateView and onViewCreated, then logs back, and
     * also back_no_content if no response ever arrived.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        Answer.unregisterListener(this);
        EventBus.unregister(AbstractAppData.typeDeleteAnswer, this.answerDeletedListener);
        EventBus.unregister(AbstractAppData.typeFontSizeChange, this.refreshListener);
        EventBus.unregister(AbstractAppData.typeDiggBuryChange, this.diggListener);
        this.logEvent("back");
        if (!contentLoaded) {
            this.logEvent("back_no_content");
        }
    }

    /**
     * Empty labels are dropped; every other event is logged under the question category.
     */
    private void logEvent(String label) {
        if (AppHelpers.isEmpty(label)) {
            return;
        }
        EventLogger.onEvent(this.getActivity(), "question", label);
    }

    /**
     * args[0] is the answer id and args[1] an Integer style, where 1 means digg and any other
     * value means bury. Only the first loaded answer with that id is updated.
     */
    private ActionCallback diggListener = new ActionCallback() {
        @Override
        public final Object onCallback(Object... args) {
            String ansId = args[0].toString();
            int style = ((Integer) args[1]).intValue();
            List<Answer> items = AnswerListFragment.this.answerAdapter.items;
            Iterator iterator = items.iterator();
            while (true) {
                if (!iterator.hasNext()) {
                    break;
                }
                Answer answer = (Answer) iterator.next();
                if (AppHelpers.equal(ansId, answer.getAnswerId())) {
                    if (style == 1) {
                        answer.diggAnswer();
                    } else {
                        answer.buryAnswer();
                    }
                    break;
                }
            }

            // Sent even when no loaded answer matched, so registered listeners, including this
            // fragment's onAnswerChanged, redraw anyway.
            Answer.notifyAnswerChanged(ansId);
            return null;
        }
    };

    /**
     * Leaves through the activity's own back handling instead of finishing it directly.
     */
    @Override
    public final void onBackClicked() {
        this.getActivity().onBackPressed();
    }

    /**
     * Does nothing until a response with a question has arrived; each click creates a new share
     * helper and dialog for the current question.
     */
    @Override
    public final void onMoreClicked() {
        if (this.questionResponse != null && this.questionResponse.question != null) {
            EventLogger.onEvent(this.getActivity(), "question", "share_button");
            this.shareHelper = new QuestionShareListener(this.getActivity(), this.question, "question");
            this.shareDialog = new QuestionActionDialog(this.getActivity(), this.shareHelper);
            this.shareDialog.show();
        }
    }

    /**
     * Empty because the title bar interface requires it; this page takes no action for it.
     */
    @Override
    public final void onCloseWebpageClicked() {

    }

    @Override
    public final void onAddressEditClicked(View view) {

    }

    @Override
    public final void onInfoBackClicked() {

    }

    @Override
    public final void onWechatShareClicked() {

    }

    @Override
    public final void onQqShareClicked() {

    }

    @Override
    public final void onWxTimelineShareClicked() {

    }

    /**
     * Without a login the login flow starts and nothing else happens. Otherwise the button's
     * selected state decides the call: selected sends 0 to unfollow, unselected sends 1 to follow.
     * Only a zero error code changes the button's state.
     */
    @Override
    public final void onFollowQuestionClicked(final View view) {
        if (!AccountManager2.getInstance().isLogin) {
            ServiceProvider.getService(AccountLoginService.class).startLogin(this.activity);
        } else {
            if (view.isSelected()) {
                AppHelpers.followQuestion(this.questionId, 0, new Callback<com.ss.android.article.common.model.ActionResponse>() {
                    @Override
                    public final void onResponse(SsResponse<com.ss.android.article.common.model.ActionResponse> response) {
                        if (response != null) {
                            ActionResponse result = response.body();
                            if (AnswerListFragment.this.isViewValid()) {
                                if (result.mErrorCode != 0) {
                                    AppHelpers.showToast(AnswerListFragment.this.activity, result.mErrorTips);
                                } else {
                                    titleBar.setFollowQuestionBtnSeleted(false);
                                    AppHelpers.showToast(AnswerListFragment.this.activity, "取消关注");
                                }
                            }
                        }
                    }

                    @Override
                    public final void onFailure(Throwable t) {
                        AppHelpers.showToast(AnswerListFragment.this.activity, "操作失败");
                    }
                }, this.apiParam);
            } else {
                AppHelpers.followQuestion(this.questionId, 1, new Callback<com.ss.android.article.common.model.ActionResponse>() {
                    @Override
                    public final void onResponse(SsResponse<com.ss.android.article.common.model.ActionResponse> response) {
                        if (response != null) {
                            ActionResponse result = response.body();
                            if (AnswerListFragment.this.isViewValid()) {
                                if (result.mErrorCode != 0) {
                                    AppHelpers.showToast(AnswerListFragment.this.activity, result.mErrorTips);
                                } else {
                                    titleBar.setFollowQuestionBtnSeleted(true);
                                    AppHelpers.showToast(AnswerListFragment.this.activity, "关注成功");
                                }
                            }
                        }
                    }

                    @Override
                    public final void onFailure(Throwable t) {
                        AppHelpers.showToast(AnswerListFragment.this.activity, "操作失败");
                    }
                }, this.apiParam);
            }
        }
    }

    /**
     * Called when Answer notifies its listeners; the whole list is redrawn, since the changed
     * answer is not identified here.
     */
    @Override
    public final void onAnswerChanged() {
        this.answerAdapter.notifyDataSetChanged();
    }

    /**
     * Builds the ext json sent with requests. For example, {"enter_from":"feed","ansid":"a1"}
     * becomes enter_from=click_answer, parent_enterfrom=feed and enterfrom_answerid=a1. Without an
     * ansid the question id is used, and with an empty ext json only enter_from is set.
     */
    private String buildExtJson() {
        EnterParamsBuilder builder = new EnterParamsBuilder();
        builder.put("enter_from", "click_answer");
        if (!AppHelpers.isEmpty(this.extJson)) {
            String oldEnterFrom = JsonArticleParser.optString(this.extJson, "enter_from");
            if (!AppHelpers.isEmpty(oldEnterFrom)) {
                builder.put("parent_enterfrom", oldEnterFrom);
            }
            String fromAnswerId = JsonArticleParser.optString(this.extJson, "ansid");
            if (!AppHelpers.isEmpty(fromAnswerId)) {
                builder.put("enterfrom_answerid", fromAnswerId);
            } else {
                builder.put("enterfrom_answerid", this.questionId);
            }
            String logPb = JsonArticleParser.optString(this.extJson, "log_pb");
            if (!AppHelpers.isEmpty(logPb)) {
                builder.put("log_pb", logPb);
            }
        }
        return builder.params.toString();
    }

    /**
     * Registered for font size changes. Skipped after destruction; otherwise it rebinds the header
     * and redraws the answers at the new size.
     */
    private ActionCallback refreshListener = new ActionCallback() {
        @Override
        public final Object onCallback(Object... args) {
            if (!AnswerListFragment.this.isDestroyed()) {
                AnswerListFragment.this.bindQuestionHeader();
                if (AnswerListFragment.this.answerAdapter != null) {
                    AnswerListFragment.this.answerAdapter.notifyDataSetChanged();
                }
            }
            return null;
        }
    };

    /**
     * Assigned in onViewCreated, so it is null before the view exists; onDestroy unregisters
     * whatever value it holds.
     */
    private ActionCallback answerDeletedListener;

}
