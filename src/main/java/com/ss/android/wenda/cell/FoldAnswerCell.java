/*
 * Binds a Question to the parts of the folded-answers footer, choosing by the bound view's id. The
 * container opens the folded answer list. The label shows a count followed by a text. The reason
 * row shows a fold reason and links to it. The divider gets its colour. If the data is not a
 * Question, the views are left unchanged.
 */
package com.ss.android.wenda.cell;

import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import com.ss.android.common.util.AppHelpers;

import com.ss.android.common.event.EventLogger;
import com.ss.android.ugc.R;
import com.ss.android.ui.Presenter;
import com.ss.android.ui.util.ViewFinder;
import com.ss.android.wenda.answer.list.FoldAnswerListActivity;
import com.ss.android.wenda.model.Question;
import com.ss.android.wenda.settings.WendaConfig;

public final class FoldAnswerCell extends Presenter {
    /**
     * categoryName and enterFrom are passed through to FoldAnswerListActivity when the container
     * is tapped.
     */
    String categoryName;
    String enterFrom;

    public FoldAnswerCell(String category, String enterFrom) {
        categoryName = category;
        this.enterFrom = enterFrom;
    }

    @Override
    public final void bind(Object data) {
        if (!(data instanceof Question)) {
            return;
        }

        final Question question = (Question) data;
        Resources resources = getView().getResources();
        switch (getView().getId()) {
            case R.id.folder_answer_tv_container:
                // The listener captures this question, so a tap opens its folded list. The path
                // passed along is enterFrom joined with the question prefix by
                // AppHelpers.joinPrefix.
                getFinder().setVisibility(View.VISIBLE).setClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        EventLogger.onEvent(v.getContext(), "question", "fold");
                        String path = AppHelpers.joinPrefix(enterFrom, "question");
                        FoldAnswerListActivity.start(v.getContext(), question.mQid, categoryName, path);
                    }
                });
                break;
            case R.id.folder_answer_tv:
                WendaConfig config = WendaConfig.getInstance();
                // The count is placed directly in front of the configured suffix. When the config
                // has no JSON, or the key is missing, the built-in suffix is used instead.
                String foldText = question.mNormalAnswerCount + (config.json == null ? "个回答被折叠"
                        : config.json.optString("list_more_answer_count_text", "个回答被折叠"));
                getFinder().setVisibility(View.VISIBLE).setText(foldText);
                break;

            case R.id.fold_reason_layout:
                // A null reason or an empty title hides the row. Otherwise the text view gets the
                // title and a listener bound to this question.
                if (question.mAnswerFoldReason == null || AppHelpers.isEmpty(question.mAnswerFoldReason.mTitle)) {
                    getFinder().setVisibility(View.GONE);
                } else {
                    TextView tvFoldReason = (TextView) getFinder().findView(R.id.fold_reason_tv);
                    tvFoldReason.setText(question.mAnswerFoldReason.mTitle);
                    tvFoldReason.setOnClickListener(new FoldReasonClickListener(question));
                }
                break;
            case R.id.fold_reason_top_divider:
                ViewFinder dividerFinder = getFinder();
                int dividerColor = resources.getColor(R.color.ssxinxian1);
                // The divider colour is applied only when the finder actually holds a view.
                if (dividerFinder.current != null) {
                    dividerFinder.current.setBackgroundColor(dividerColor);
                }
                break;
        }
    }
}
